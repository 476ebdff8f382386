/*
 * Robolectric tests cover the home status screen and its view model, driving the application
 * Terminal's operation store and checking views, dialogs and stored statuses. The static helpers
 * await, terminalUp and stopTerminal are also used by other test classes to wait on the main
 * looper and shut the terminal down. Before each test a fake task list makes the ActivityManager
 * report HomeActivity as the top activity. op builds minimal requests. result puts a fresh request
 * in the slot before each capture result, so the cases in captureResultsDecideTheCurrentRequest do
 * not depend on each other.
 */
package app.home;

import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.NEGADA_ADIQUIRENTE;
import static br.com.mivivex.core.domain.model.DomainModelStatusOperacao.RECEBIDA_POS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.factory.SettingsViewModelFactory;
import app.storage.OperationStore;
import br.com.mivivex.connecttef.ConnectTEFActivity;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import checkout.Terminal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tef.guard.TefActivityLauncher;

/** The status screen and the results the capture screens hand back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeScreenTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final Terminal terminal = (Terminal) ((Injector) ctx).applicationModule();
    final OperationStore store = terminal.external.getOperationStore();

    @Before
    public void homeOnTop() {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(ctx, HomeActivity.class);
        // Only this single task is reported, with HomeActivity as its top activity.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
    }

    /** Runs the main looper in real time until done holds or millis have passed. */
    public static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        // Each pass first tests done, then the deadline, then advances the main looper by 20 ms
        // and sleeps 20 ms of real time so background threads can progress. A condition already
        // true returns at once. With millis 3000 it gives up after about 3 s of wall clock.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    public static boolean terminalUp() {
        Terminal t = (Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule();
        // Up means the loading dialog has been created and is no longer showing. A null dialog
        // means startup has not begun.
        return t.loadingDialog != null && !t.loadingDialog.isShowing();
    }

    /** Once a screen has handed the terminal its activity: lets it come up, then shuts its servers. */
    public static void stopTerminal() throws InterruptedException {
        Terminal t = (Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule();
        // If no activity was handed to the launcher, the terminal never started and there is
        // nothing to shut.
        if (t.domain.activityLauncher.activity == null) return;
        // Startup must finish before encerrarConexao is called.
        assertTrue(await(20000, HomeScreenTest::terminalUp));
        t.external.server.encerrarConexao();
    }

    /**
     * Hash and identification share the id. Confirmation is off and naoExecutar is set on every
     * request the tests build.
     */
    static DomainModelIntpos op(String id) {
        DomainModelIntpos op = new DomainModelIntpos();
        op.setHash(id);
        op.setIdentificacao(id);
        op.setHeader("CDP");
        op.setAguardarConfirmacao(false);
        op.naoExecutar = true;
        return op;
    }

    /**
     * Returns the view's visibility constant, such as View.GONE or View.VISIBLE.
     */
    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statusScreenFollowsTheSlotAndTheQueueAndSendsABlockedTerminalToTheGate() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        try {
            // the screen hands the terminal its activity, and the terminal starts
            assertTrue(await(20000, HomeScreenTest::terminalUp));
            // The counter starts hidden. It shows "1" once one operation is marked synced.
            assertEquals(View.GONE, shown(home, R.id.textViewContador));
            store.markSynced(List.of(op("M1")));
            assertEquals("1", text(home, R.id.textViewContador));
            assertEquals(View.VISIBLE, shown(home, R.id.textViewContador));
            assertEquals(View.GONE, shown(home, R.id.cancelarOperacaoAndamento));
            // The cancel button stays hidden until 30 s of looper time have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(View.VISIBLE, shown(home, R.id.cancelarOperacaoAndamento));

            // a request in the slot shows as pending; the capture result approves it and offers a reprint
            DomainModelIntpos a = op("A");
            a.reimprimirComprovante = true;
            store.updateStatus(a, RECEBIDA_POS);
            assertTrue(await(3000, () -> shown(home, R.id.includeTransacaoPendente) == View.VISIBLE));
            HomeActivity.observer = null;
            // Request 403 with an email extra: the address must end up as the last execution's
            // comprovante.
            home.onActivityResult(403, Activity.RESULT_OK, new Intent().putExtra("email", "ana@exemplo.com"));
            assertEquals("ana@exemplo.com", store.getLastExecution().getComprovante());
            assertTrue(await(8000, () -> home.dialog != null && home.dialog.isShowing()
                    && shown(home, R.id.includeTransacaoAprovada) == View.VISIBLE));
            assertEquals("Transação autorizada com sucesso!", text(home, R.id.textViewmensagemSucesso));
            // The negative button closes the approval dialog, and the home layout must come back.
            home.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(await(8000, () -> shown(home, R.id.linearLayoutHome) == View.VISIBLE));

            // the operator's cancel declines the next request with its text
            store.updateStatus(op("B"), RECEBIDA_POS);
            assertTrue(await(3000, () -> shown(home, R.id.includeTransacaoPendente) == View.VISIBLE));
            // The cancel button opens a confirmation dialog, and its positive button declines the
            // pending request.
            home.findViewById(R.id.cancelarOperacaoAndamento).performClick();
            home.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(await(3000, () -> shown(home, R.id.includeTransacaoNegada) == View.VISIBLE));
            assertEquals("Operação cancelada pelo usuário", text(home, R.id.mensagem_falha));
            assertEquals(NEGADA_ADIQUIRENTE, store.getLastExecution().getStatusOperacao());

            // a logo once shown stays drawable when its file is gone at the next refresh
            ctx.getSharedPreferences("mivivex::preferencia_app", 0).edit().putString("mivivex::TAG_COR_PRINCIPAL", "#112233").commit();
            File logo = new File(ctx.getFilesDir(), "logo.png");
            try (FileOutputStream out = new FileOutputStream(logo)) {
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            home.updateScreen();
            logo.delete();
            home.updateScreen();
            // The drawable kept after the second refresh must still hold a usable bitmap.
            assertFalse(((BitmapDrawable) home.logoImage.getDrawable()).getBitmap().isRecycled());

            // a blocked licence sends the next refresh to the gate
            ctx.getSharedPreferences("mivivex::preferencia_app", 0).edit().putBoolean("mivivex::acesso_bloqueado", true).commit();
            ((TefActivityLauncher) home.viewModel.activityLauncher).launchTefOrCallback();
            assertEquals(new ComponentName(ctx, ConnectTEFActivity.class), shadowOf(home).getNextStartedActivity().getComponent());
            assertTrue(home.isFinishing());
        } finally {
            c.pause().stop().destroy();
            stopTerminal();
        }
    }

    /**
     * After the cancel dialog is closed with its negative button, an authorized sale that asks for
     * a reprint must open a new dialog.
     */
    @Test
    public void receiptCopyIsOfferedAgainOnceTheCancelDialogHasClosed() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        try {
            home.showCancelDialog(null);
            home.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DomainModelIntpos sale = op("R");
            sale.reimprimirComprovante = true;
            store.updateStatus(sale, AUTORIZADA_ADIQUIRENTE);
            assertTrue(await(8000, () -> home.dialog != null && home.dialog.isShowing()));
        } finally {
            c.pause().stop().destroy();
            stopTerminal();
        }
    }

    /**
     * Counts live threads that have a pollOperationStatus frame anywhere on their stack.
     */
    static long pollingThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(s -> Arrays.stream(s).anyMatch(f -> f.getMethodName().equals("pollOperationStatus"))).count();
    }

    @Test
    public void onePollingThreadAfterAQuickPauseAndResume() throws Exception {
        // Waits for pollers left by earlier tests to end, so the count starts at zero.
        assertTrue(await(8000, () -> pollingThreads() == 0));
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            // A quick pause and resume, then 600 ms of real time, must leave exactly one poller.
            c.pause().resume();
            Thread.sleep(600);
            assertEquals(1, pollingThreads());
        } finally {
            c.pause().stop().destroy();
            stopTerminal();
        }
    }

    /**
     * Each call first puts a fresh request "X" in the slot as received. It returns the current
     * operation if the result left it open, otherwise the last execution.
     */
    DomainModelIntpos result(HomeViewModel home, int request, int code, Intent data) {
        store.updateStatus(op("X"), RECEBIDA_POS);
        home.handleActivityResult(request, code, data);
        DomainModelIntpos open = store.getCurrentOperation();
        return open != null ? open : store.getLastExecution();
    }

    void assertResult(DomainModelStatusOperacao status, String text, DomainModelIntpos op) {
        assertEquals(status, op.getStatusOperacao());
        assertEquals(text, op.getTextoEspecialOperador());
    }

    @Test
    public void captureResultsDecideTheCurrentRequest() {
        // The view model is built through the factory with only a context, with no activity.
        HomeViewModel home = new SettingsViewModelFactory(ctx).create(HomeViewModel.class);
        String cancelled = "Operação canncelada pelo usuário";
        // A result code of -1 is RESULT_OK and 0 is RESULT_CANCELED. Request 405 with no extras is
        // declined with the cancelled text.
        assertResult(NEGADA_ADIQUIRENTE, cancelled, result(home, 405, -1, new Intent()));
        // Request 404 with rating "5" is authorized with "5" as the operator text and "1" receipt
        // line.
        DomainModelIntpos rated = result(home, 404, -1, new Intent().putExtra("avaliacao", "5"));
        assertResult(AUTORIZADA_ADIQUIRENTE, "5", rated);
        assertEquals("1", rated.getQuantidadeLinhasComprovante());
        // A 12-digit phone is declined; the 11-digit one is authorized with the number as the
        // text.
        assertResult(NEGADA_ADIQUIRENTE, cancelled, result(home, 402, -1, new Intent().putExtra("telefone", "119876543210")));
        assertResult(AUTORIZADA_ADIQUIRENTE, "11987654321", result(home, 402, -1, new Intent().putExtra("telefone", "11987654321")));

        // a CPF with valid check digits is a natural person, any other valid document a company
        DomainModelIntpos cpf = result(home, 401, -1, new Intent().putExtra("cpfcnpj", "111.444.777-35"));
        // The punctuation is stripped, so "111.444.777-35" is stored as "11144477735".
        assertResult(AUTORIZADA_ADIQUIRENTE, "11144477735", cpf);
        assertEquals("F", cpf.getTipoPessoa());
        assertEquals("J", result(home, 401, -1, new Intent().putExtra("cpfcnpj", "11222333000181")).getTipoPessoa());
        // The same digits with a wrong last check digit are declined.
        assertResult(NEGADA_ADIQUIRENTE, cancelled, result(home, 401, -1, new Intent().putExtra("cpfcnpj", "11144477736")));

        assertResult(NEGADA_ADIQUIRENTE, "Operação cancelada pelo usuário", result(home, 400, -1, new Intent()));
        // Request 1000 cancelled with no data reports the print as cancelled.
        assertResult(NEGADA_ADIQUIRENTE, "Impressão cancelada pelo usuário", result(home, 1000, 0, null));
        Intent print = new Intent().putExtra("REQUEST_KEY_TIPO_OPERACAO", "IMPRESSAO").putExtra("mensagem", "Sem papel");
        // An OK print result reports success and ignores the mensagem extra. The same intent with
        // a cancel code uses "Sem papel" as the decline text.
        assertResult(AUTORIZADA_ADIQUIRENTE, "Impressão realizada com sucesso", result(home, 1100, -1, print));
        assertResult(NEGADA_ADIQUIRENTE, "Sem papel", result(home, 1100, 0, print));
        // another operation's failure keeps the request open with the message
        assertResult(RECEBIDA_POS, "Falhou", result(home, 1200, 0, new Intent().putExtra("mensagem", "Falhou")));
    }
}
