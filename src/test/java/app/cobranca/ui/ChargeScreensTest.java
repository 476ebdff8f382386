/*
 * Robolectric tests that drive real activities over the application's preferences and stores.
 * Charges are seeded as JSON in shared preferences, and screens are built with buildActivity.
 * Results of started activities are fed back with receiveResult. Work posted to the main looper
 * runs only when a test idles it, so assertions on toasts, dialogs or stored state follow an idle.
 * The top task is set before each test, and the terminal is stopped after it.
 */
package app.cobranca.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.factory.SettingsViewModelFactory;
import app.home.HomeScreenTest;
import app.home.HomeViewModel;
import app.storage.OperationStore;
import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;
import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;
import br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity;
import br.com.mivivex.core.domain.model.DomainModelComanda;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelItemComanda;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

import com.google.gson.Gson;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pagamentos.PaymentItem;
import pagamentos.PaymentStore;

/** Charge queue, split payment and scanned-code list, on the application's own wiring. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChargeScreensTest {

    /**
     * Application context, used both to seed preferences and to build the stores the screens read.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void topTask() {
        // as on a device: a selection is reported after layout, not from setSelection itself
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A single running task whose top activity is CobrancasActivity, for code that asks
        // ActivityManager which screen is in front.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(ctx, CobrancasActivity.class);
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @After
    public void stopTerminal() throws Exception {
        // Uses the home screen tests' teardown, so every test ends with the terminal stopped.
        HomeScreenTest.stopTerminal();
    }

    /**
     * Builds a pending CRT charge keyed by its table name: hash and identification are both mesa.
     * The total 1000 is in cents, as the split payment test shows 10,00 less 1,50 paid as 8,50.
     */
    static DomainModelIntpos charge(String mesa, String endereco, String item, long synced) {
        DomainModelIntpos op = new DomainModelIntpos();
        op.setHash(mesa);
        op.setIdentificacao(mesa);
        op.setHeader("CRT");
        op.setValorTotal("1000");
        op.naoExecutar = true;
        op.comanda = new DomainModelComanda();
        op.comanda.identificador = mesa;
        op.comanda.endereco = endereco;
        DomainModelItemComanda i = new DomainModelItemComanda();
        i.titulo = item;
        op.comanda.itens = new ArrayList<>(Collections.singletonList(i));
        op.setDataSincronizacao(new Date(synced));
        return op;
    }

    /**
     * Identifications in the adapter's current order, after search and filter.
     */
    static List<String> shown(CobrancasActivity a) {
        List<String> ids = new ArrayList<>();
        for (DomainModelIntpos op : a.cobrancasAdapter.items) ids.add(op.getIdentificacao());
        return ids;
    }

    @Test
    public void queueIsSearchedAndFilteredAndAChargeStartsInTheSlot() {
        Gson gson = new Gson();
        // Its comanda is dropped so the search must cope with a charge that has none.
        DomainModelIntpos balcao = charge("Balcao", "", "", 500_000);
        balcao.comanda = null;
        // Stored under the queue's preference name, with the identification as key.
        ctx.getSharedPreferences("mivivex::operacoes_pendentes", 0).edit()
                .putString("Mesa 1", gson.toJson(charge("Mesa 1", "Rua B", "Pizza", 1_000_000)))
                .putString("Mesa 2", gson.toJson(charge("Mesa 2", "Rua A", "Suco", 2_000_000)))
                .putString("Balcao", gson.toJson(balcao)).commit();
        CobrancasActivity a = Robolectric.buildActivity(CobrancasActivity.class).setup().get();
        SearchView search = a.findViewById(R.id.searchViewCobrancas);

        // Matching ignores case and covers item titles: PIZZA finds only Mesa 1.
        search.setQuery("PIZZA", false);
        assertEquals(List.of("Mesa 1"), shown(a));
        // Addresses match too: rua a finds Rua A, the address of Mesa 2.
        search.setQuery("rua a", false);
        assertEquals(List.of("Mesa 2"), shown(a));
        search.setQuery("", false);
        // An empty query lists all three, Mesa 2 first, Balcao included though it has no comanda.
        assertEquals(List.of("Mesa 2", "Mesa 1", "Balcao"), shown(a));

        int mesa2 = a.spinnerAdapter.getPosition("Mesa 2");
        a.spinnerFiltro.setSelection(mesa2);
        // Called by hand so the filter applies now rather than on a later layout pass.
        a.spinnerFiltro.getOnItemSelectedListener().onItemSelected(a.spinnerFiltro, null, mesa2, mesa2);
        assertEquals(List.of("Mesa 2"), shown(a));
        search.setQuery("pizza", false);
        // Filter and search combine: Pizza belongs to Mesa 1, outside the Mesa 2 filter, so
        // nothing shows.
        assertEquals(List.of(), shown(a));
        search.setQuery("", false);
        // Clearing the query keeps the spinner filter.
        assertEquals(List.of("Mesa 2"), shown(a));

        // the last transaction cannot be read: the refund button says so, the screen stays
        SmartPOS down = (SmartPOS) Proxy.newProxyInstance(SmartPOS.class.getClassLoader(), new Class<?>[]{SmartPOS.class},
                (p, m, x) -> { throw new POSException("Serviço indisponível", "1"); });
        // Every SmartPOS method throws POSException, so the fetch fails. run is called on this
        // thread, and its result reaches ReverseClickListener through TransactionObserver.
        new LastTransactionFetcher(new CobrancasViewModel(null, null, down, null), new TransactionObserver(new ReverseClickListener(a))).run();
        // Drains the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transação não encontrada", ShadowToast.getTextOfLatestToast());

        // Selecting the first shown charge, Mesa 2 under the filter, asks for confirmation in a
        // dialog.
        a.onChanged(a.cobrancasAdapter.items.get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming closes the queue screen once the charge is placed in the store.
        assertTrue(a.isFinishing());
        // The current-operation slot now holds the chosen charge with status RECEBIDA_POS.
        DomainModelIntpos slot = ((OperationStore) a.viewModel.dataSource).getCurrentOperation();
        assertEquals("Mesa 2", slot.getIdentificacao());
        assertEquals(DomainModelStatusOperacao.RECEBIDA_POS, slot.getStatusOperacao());
    }

    @Test
    public void splitPaymentListsApprovedAmountsAndCapsTypedOnesAtTheBalance() {
        PaymentStore store = new PaymentStore(ctx);
        store.saveVenda(charge("Mesa 1", "", "Pizza", 1_000_000));
        PaymentItem pix = new PaymentItem(DomainModelTipoTransacao.PIX, 1.5);
        // The status 3 item survives when the screen opens; the status 2 item does not, as the
        // assertions below show.
        pix.status = 3;
        PaymentItem sent = new PaymentItem(DomainModelTipoTransacao.CARTAO_DEBITO_AVISTA, 2);
        sent.status = 2;
        store.saveItems(new ArrayList<>(List.of(pix, sent)));

        MultiplosPagamentosActivity a = Robolectric.buildActivity(MultiplosPagamentosActivity.class).setup().get();
        // the card payment was never approved by the terminal, so it is dropped
        assertEquals(1, store.getItems().size());
        assertEquals(1, a.processedContainer.getChildCount());
        TextView desc = a.processedContainer.getChildAt(0).findViewById(R.id.textViewDescricaoPagamentoProcessado);
        TextView valor = a.processedContainer.getChildAt(0).findViewById(R.id.textViewValorPagamentoProcessado);
        assertEquals("Pix", desc.getText().toString());
        assertEquals("1,50", valor.getText().toString());
        // The balance is the 10,00 total less the 1,50 Pix: 8,50.
        assertEquals("8,50", a.saldoText.getText().toString());

        ((EditText) a.findViewById(R.id.campoDebito)).setText("99999");
        // Typing 99999 is capped at the 8,50 balance; the dot in the pattern stands for whatever
        // space the currency format puts after R$.
        assertTrue(a.debitField.getText().toString().matches("R\\$.8,50"));
        // The parsed debit follows the capped text, not the typed digits.
        assertEquals(8.5, a.debit, 0);

        PaymentItem voucher = new PaymentItem(DomainModelTipoTransacao.VOUCHER, 1);
        voucher.status = 2;
        // The voucher is added while the screen is open, with status 2 like the dropped card
        // payment.
        store.saveItems(new ArrayList<>(List.of(store.getItems().get(0), voucher)));
        // Opens the document screen; its result comes back with a cpfcnpj extra.
        a.findViewById(R.id.buttonInformarDocumentoPessoa).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cpfcnpj", "11144477735"));
        // the document answer leaves the payment that still awaits the terminal alone
        assertEquals(2, store.getItems().size());
        // The eleven digits come back formatted with dots and a dash.
        assertEquals("111.444.777-35", a.documentoText.getText().toString());

        // a long press on a paid row asks to remove it, and nothing else
        View row = a.processedContainer.getChildAt(0);
        // Drains pending work so the dialog count below starts from a settled state.
        shadowOf(Looper.getMainLooper()).idle();
        int dialogs = ShadowDialog.getShownDialogs().size();
        long t = SystemClock.uptimeMillis();
        // A held press: down, then idle past the tap and long-press timeouts plus 100 ms, then up.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one new dialog means the long press opened only the removal prompt.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the Pix goes; the voucher still awaiting the terminal stays, and no paid row
        // remains.
        assertEquals(1, store.getItems().size());
        assertEquals(0, a.processedContainer.getChildCount());
    }

    @Test
    public void scannedCodesGoBackAsCodeCountLinesOfTheCurrentOperation() {
        // Seeds one scanned code, read once, as JSON in the scanners preferences.
        ctx.getSharedPreferences("scanners", 0).edit().putString("789", "{\"code\":\"789\",\"count\":1}").commit();
        ScannerActivity s = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        s.findViewById(R.id.buttonLerBarra).performClick();
        Intent reader = shadowOf(s).getNextStartedActivity();
        assertTrue(reader.getBooleanExtra("coletaUnica", false));
        shadowOf(s).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("codigo", "789"));
        // After a code comes back, another single read opens at once, so the screen keeps reading.
        assertTrue(shadowOf(s).getNextStartedActivity().getBooleanExtra("coletaUnica", false));
        s.findViewById(R.id.buttonEnviarItens).performClick();
        Intent result = shadowOf(s).getResultIntent();
        // Only a flag travels in the intent; the codes are read from preferences below.
        assertTrue(result.getBooleanExtra("finalizado", false));

        HomeViewModel home = new SettingsViewModelFactory(ctx).create(HomeViewModel.class);
        OperationStore ops = (OperationStore) home.repository;
        DomainModelIntpos op = charge("SRV", "", "", 1_000_000);
        op.setHeader("SRV");
        // Gives a SRV operation the received status through the store, ready for the activity
        // result to complete it.
        ops.updateStatus(op, DomainModelStatusOperacao.RECEBIDA_POS);
        // Feeds the scanner's result to the home view model under request code 400.
        home.handleActivityResult(400, Activity.RESULT_OK, result);
        DomainModelIntpos done = ops.gson.fromJson(ops.stateStore.getString("mivivex::operacao_response_ui", null), DomainModelIntpos.class);
        assertEquals(DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE, done.getStatusOperacao());
        assertEquals("789,2", done.getComprovante());
        assertEquals("1", done.getQuantidadeLinhasComprovante());
        // The scanned list is emptied once the response is built.
        assertTrue(ctx.getSharedPreferences("scanners", 0).getAll().isEmpty());
    }

    @Test
    public void fiveTapsOnTheHeaderAskTheHomologationCodeAndOnlyTodaysCodeShowsTheDirectActions() {
        CobrancasActivity a = Robolectric.buildActivity(CobrancasActivity.class).setup().get();
        // Four taps on the header start nothing.
        for (int i = 0; i < 4; i++) a.findViewById(R.id.header).performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        a.findViewById(R.id.header).performClick();
        IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        // The fifth tap asks for a value through SolicitacaoAvulsaActivity under request code 405.
        assertEquals(405, ask.requestCode);
        assertEquals(SolicitacaoAvulsaActivity.class.getName(), ask.intent.getComponent().getClassName());

        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH), dayMonth = day * 100 + now.get(Calendar.MONTH) + 1;
        // Today's code is day times (day*100 + month), last four digits: with day 15 and month 3,
        // 15 * 1503 = 22545 gives 2545.
        String code = String.format("%04d", day * dayMonth % 10000);
        // A wrong value, the code with a digit appended, keeps the direct actions hidden.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("valor", code + "0"));
        assertEquals(View.GONE, a.findViewById(R.id.containerHomologacao).getVisibility());
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("valor", code));
        assertEquals(View.VISIBLE, a.findViewById(R.id.containerHomologacao).getVisibility());
        a.findViewById(R.id.buttonCobrancaAvulsa).performClick();
        IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, pay.requestCode);
        // The direct charge button starts a payment under request code 1000 with operation type
        // PAGAMENTO.
        assertEquals("PAGAMENTO", pay.intent.getStringExtra("REQUEST_KEY_TIPO_OPERACAO"));
    }
}
