/*
 * Runs the library's SmartPOS facade end to end from a plain Caixa activity, which stands in for
 * the caller and keeps each result it receives. Before each test, Caixa is registered with the
 * shadow package manager, started through a Host and waited on. After each test, the Host is
 * closed and GetNetHolder.adapter is cleared. Tests press keys whose resource ids are v plus the
 * key, wait for the screen or result they expect, and parse the returned Transacao from its JSON
 * extra. Some tests swap in a subclass of GetNetAdapter to control linking, authorisation and
 * activation.
 */
package br.com.belveto.android.smartpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.Keyboard;
import br.com.belveto.android.componentes.KeyboardAlph;
import br.com.belveto.android.componentes.button.ButtonRound;
import br.com.belveto.android.componentes.progressbar.ProgressbarIndeterminate;
import br.com.belveto.android.componentes.textinputlayout.TextInputUsuario;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.android.smartpos.domain.ui.parcelas.ParcelasActivity;
import br.com.belveto.android.smartpos.domain.ui.smartpos.SmartPOSActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitacaoAvulsa.SolicitacaoAvulsaActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitarcodigo.SolicitarCodigoActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitarforma.SolicitarFormaPagamentoActivity;
import br.com.belveto.android.smartpos.domain.ui.terminais.VinculacaoActivity;
import br.com.belveto.android.smartpos.domain.ui.valor.SolicitarValorActivity;
import br.com.belveto.contrato.smartpos.app.TerminaisUserCase;
import br.com.belveto.contrato.smartpos.domain.exceptions.AtivacaoPendenteException;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.FormaPagamento;
import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.sdk.getnet.GetNetAdapter;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import pos.GetNetHolder;
import start.Host;

/** The library's screens as a point-of-sale screen calls them through the facade, on the app's own GetNet adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SmartPOSTest {

    /** A caller of the facade, as HomeActivity is; keeps the result handed back to it. */
    public static class Caixa extends Activity {
        /**
         * Null until a result arrives. resultado() sets it back to null, so each call waits for a
         * new result.
         */
        Integer resultado;
        Intent dados;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            resultado = resultCode;
            dados = data;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    Host host;
    Caixa caixa;

    @Before
    public void abrirCaixa() throws Exception {
        GetNetHolder.adapter = null; // a fresh process: the adapter is made for this Application
        // Registers Caixa with the shadow package manager so the start below resolves to it.
        ActivityInfo info = new ActivityInfo();
        info.name = Caixa.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        host = new Host();
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(new Intent(app, Caixa.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // host.run must report Caixa on top within 5000 ms before Caixa is used as the caller.
        assertTrue(host.run(5000, () -> host.top() instanceof Caixa));
        caixa = (Caixa) host.top();
    }

    @After
    public void fecharCaixa() {
        // Closing the host and clearing the adapter keeps an adapter replaced in a test from
        // reaching whatever runs next.
        host.close();
        GetNetHolder.adapter = null;
    }

    Intent resultado(int esperado) throws InterruptedException {
        // Waits up to 20000 ms for a result and asserts its code, then clears resultado so the
        // next call cannot pick up this one. dados is returned as it is.
        assertTrue(host.run(20000, () -> caixa.resultado != null));
        assertEquals(esperado, (int) caixa.resultado);
        caixa.resultado = null;
        return caixa.dados;
    }

    Activity tela(Class<? extends Activity> tipo) throws InterruptedException {
        // Waits until the top activity is of the given type, then returns it for view lookups.
        assertTrue(host.run(5000, () -> tipo.isInstance(host.top())));
        return host.top();
    }

    void digitar(String teclas, int confirmar) {
        // Each character names a key: "123" clicks v1, v2 and v3, then the confirm view. An empty
        // string only confirms.
        for (char c : teclas.toCharArray())
            host.top().findViewById(app.getResources().getIdentifier("v" + c, "id", app.getPackageName())).performClick();
        // The caller passes the confirm id, because each screen has its own button, or passes a
        // key such as vdelNumber instead.
        host.top().findViewById(confirmar).performClick();
    }

    @Test
    public void pagamentoPedeOQueFaltaEOEstornoDevolveAVenda() throws Exception {
        // A Transacao with only a reference: the value, method and instalments are all left to the
        // screens.
        new SmartPOS().pagamento(caixa, new Transacao("ref-1"));
        // no value, method nor instalments: each is asked on its own screen, then the payment app approves
        tela(SolicitarValorActivity.class);
        // Keys count as cents: 12345 becomes 123.45, which is checked on the returned sale.
        digitar("12345", R.id.buttonConfirmar);
        RecyclerView formas = tela(SolicitarFormaPagamentoActivity.class).findViewById(R.id.recyclerView);
        // The list fills after the screen opens, so the test waits for its five rows before
        // clicking.
        assertTrue(host.run(5000, () -> formas.getChildCount() == 5));
        // Row index 2 is the method that yields CREDITO_PARCELADO in the asserts below.
        formas.getChildAt(2).performClick();
        tela(ParcelasActivity.class);
        // a count typed and erased is refused, and the method is asked again
        digitar("3", br.com.belveto.android.componentes.R.id.vdelNumber);
        digitar("", R.id.buttonConfirmar);
        // A new method screen is started, so its RecyclerView is looked up afresh instead of
        // reusing formas.
        RecyclerView outra = tela(SolicitarFormaPagamentoActivity.class).findViewById(R.id.recyclerView);
        assertTrue(host.run(5000, () -> outra.getChildCount() == 5));
        outra.getChildAt(2).performClick();
        tela(ParcelasActivity.class);
        digitar("3", R.id.buttonConfirmar);

        // The sale comes back as JSON under RESPONSE_KEY_TRANSACAO.
        Transacao venda = new Gson().fromJson(resultado(Activity.RESULT_OK).getStringExtra("RESPONSE_KEY_TRANSACAO"), Transacao.class);
        assertEquals(123.45, venda.getValor(), 0);
        assertEquals(FormaPagamento.CREDITO_PARCELADO, venda.getFormaPagamento());
        assertEquals(3, (int) venda.getParcelas());
        assertFalse(venda.isTaxarCliente());
        // The caller's reference is carried into transactionId.
        assertEquals("ref-1", venda.getTransactionId());
        // The sale's NSU matches the adapter's last approved transaction.
        assertEquals(venda.getNsu(), GetNetHolder.adapter.getLastApprovedTransaction(null).getNsu());

        new SmartPOS().estorno(caixa, venda);
        Transacao estorno = new Gson().fromJson(resultado(Activity.RESULT_OK).getStringExtra("RESPONSE_KEY_TRANSACAO"), Transacao.class);
        // The refund points at the sale through nsuOrigem and keeps its transactionCode. It then
        // becomes the adapter's last approved transaction.
        assertEquals(venda.getNsu(), estorno.getNsuOrigem());
        assertEquals(venda.getTransactionCode(), estorno.getTransactionCode());
        assertEquals(estorno.getNsu(), GetNetHolder.adapter.getLastApprovedTransaction(null).getNsu());
    }

    @Test
    public void impressaoGravaAPaginaESegundaViaPedeAoAppDePagamento() throws Exception {
        ImpressaoRequest pedido = new ImpressaoRequest();
        // Two lines of text and no image paths give a single printed item.
        pedido.setTexto("CUPOM\nTOTAL R$ 10,00");
        pedido.setPaths(new ArrayList<>());
        new SmartPOS().impressao(caixa, pedido);
        // The message counts items from 1 and ends in a newline.
        assertEquals("O item 1 foi impresso com sucesso\n", resultado(Activity.RESULT_OK).getStringExtra("mensagem"));
        // The printed page is also written to printed/1.png in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "printed/1.png").length() > 0);

        // For the second copy, only a RESULT_OK result is checked.
        new SmartPOS().imprimirSegundaViaCartaoCliente(caixa, true);
        resultado(Activity.RESULT_OK);
    }

    @Test
    public void entradaLivreDevolveOTextoMascarado() throws Exception {
        new SmartPOS().solicitarCPFCNPJ(caixa);
        tela(SolicitacaoAvulsaActivity.class);
        // Eleven digits typed on the free entry come back with the CPF mask.
        digitar("52998224725", R.id.buttonConfirmarSolicitacaoAvulsa);
        assertEquals("529.982.247-25", resultado(Activity.RESULT_OK).getStringExtra("RESPONSE_KEY_VALOR"));

        // with a total the entry is an instalment count: none typed is below the minimum
        caixa.startActivityForResult(new Intent(caixa, SmartPOSActivity.class)
                .putExtra("REQUEST_KEY_TIPO_OPERACAO", "SOLICITACAO_AVULSA").putExtra("REQUEST_KEY_VALOR", 100.0), 1060);
        // SmartPOSActivity is started directly with an operation type and a total of 100.0, which
        // the facade call above did not pass.
        tela(SolicitacaoAvulsaActivity.class);
        digitar("", R.id.buttonConfirmarSolicitacaoAvulsa);
        // Confirming with no count typed cancels with a message about the minimum, instead of
        // returning an empty value.
        assertTrue(resultado(Activity.RESULT_CANCELED).getStringExtra("mensagem").contains("menor do que o mínimo"));
    }

    @Test
    public void vinculacaoMostraOQrCodeDoTerminal() throws Exception {
        // Written and read across threads, so concurrent types are used. They also serve as
        // effectively final holders for the lambdas.
        List<Observer<String>> pedidos = new CopyOnWriteArrayList<>();
        AtomicBoolean entregue = new AtomicBoolean();
        // Only terminaisUserCase is overridden: obterQrCode records its observer instead of
        // answering, so the test decides when the code arrives.
        GetNetHolder.adapter = new GetNetAdapter(app) {
            @Override
            public TerminaisUserCase terminaisUserCase() {
                return new TerminaisUserCase() {
                    public void listarTerminais(Observer<List<Item<String>>> observer) {}
                    public void obterQrCode(Observer<String> observer) { pedidos.add(observer); }
                    public void atualizarTerminais() {}
                };
            }
        };
        caixa.startActivity(new Intent(caixa, VinculacaoActivity.class));
        ImageView qrcode = tela(VinculacaoActivity.class).findViewById(R.id.qrcodeView);
        // Waits until the screen has asked for the code.
        assertTrue(host.run(5000, () -> !pedidos.isEmpty()));
        // the code comes later, on a thread of the use case
        new Thread(() -> {
            // The screen must still set the image when the observer is called from a background
            // thread.
            pedidos.get(0).update("terminal-1");
            entregue.set(true);
        }).start();
        // Passes once the answer has been given and the ImageView holds a drawable.
        assertTrue(host.run(5000, () -> entregue.get() && qrcode.getDrawable() != null));
    }

    @Test
    public void entradaRecusaEstabelecimentoEAtivaOTerminalPendente() throws Exception {
        List<String> ativacoes = new ArrayList<>();
        // GetNet authorises every CNPJ and is always active: a device that is neither
        GetNetHolder.adapter = new GetNetAdapter(app) {
            @Override
            public boolean cnpjAutorizado(String cnpj) {
                // Refusing every CNPJ makes a payment stop at the authorisation check.
                return false;
            }

            @Override
            public void iniciarComunicacao(Observer<String> observer) throws POSException {
                // Throws while no activation code has been recorded, so communication needs
                // ativarTerminal to run first.
                if (ativacoes.isEmpty()) throw new AtivacaoPendenteException();
            }

            @Override
            public void ativarTerminal(String codigo, Observer<String> observer) {
                // Records the code and calls no observer. The test checks the list afterwards.
                ativacoes.add(codigo);
            }
        };
        new SmartPOS().pagamento(caixa, new Transacao("ref-2"));
        // An establishment that is refused cancels the payment with this message.
        assertEquals("Estabelecimento não autorizado", resultado(Activity.RESULT_CANCELED).getStringExtra("mensagem"));

        // The reprint meets the pending activation first and asks for a code.
        new SmartPOS().imprimirSegundaViaCartaoLoja(caixa, true);
        tela(SolicitarCodigoActivity.class);
        digitar("123456", R.id.buttonConfirmar);
        // once activated, the requested reprint runs and its result comes back
        assertEquals("O item 1 foi impresso com sucesso\n", resultado(Activity.RESULT_OK).getStringExtra("mensagem"));
        // Exactly one activation took place, with the typed code.
        assertEquals(List.of("123456"), ativacoes);
    }

    @Test
    public void componentesSeguemOQueOsScreensDefinem() {
        // colours set after the view is made reach it, and a colour keeps the text set before it
        ButtonRound botao = new ButtonRound(caixa);
        botao.setText("Vincular Terminal");
        // The text set before the colour must survive setColorEnabled.
        botao.setColorEnabled("#000000");
        assertEquals("Vincular Terminal", botao.getText().toString());
        ProgressbarIndeterminate progresso = new ProgressbarIndeterminate(caixa);
        progresso.setStartColor("#FF000001");
        // The start colour becomes the first gradient colour inside the rotating indeterminate
        // drawable.
        assertEquals(0xFF000001, ((GradientDrawable) ((RotateDrawable) progresso.getIndeterminateDrawable()).getDrawable()).getColors()[0]);
        KeyboardAlph letras = new KeyboardAlph(caixa);
        letras.setTextColor("#FF000002");
        // The text colour reaches the keys; va is read here.
        assertEquals(0xFF000002, ((TextView) letras.findViewById(br.com.belveto.android.componentes.R.id.va)).getCurrentTextColor());
        // a card number is cleared as the other types are
        Keyboard teclado = new Keyboard(caixa);
        teclado.setKeyboardType(Keyboard.KeyboardType.CREDIT_CARD);
        List<String> valores = new ArrayList<>();
        // valueListener receives every change, including the ones from clear().
        teclado.setValueListener(valores::add);
        teclado.clear();
        teclado.findViewById(br.com.belveto.android.componentes.R.id.v4).performClick();
        teclado.clear();
        // clear() reports an empty value both before and after typing, so the credit-card type
        // clears too.
        assertEquals(List.of("", "4", ""), valores);
        // the e-mail mode asks for a text keyboard made for addresses
        TextInputUsuario usuario = new TextInputUsuario(caixa);
        usuario.setLoginType(TextInputUsuario.LoginType.EMAIL);
        // EMAIL sets the text class and the address variation together.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, usuario.getTextInputEditText().getInputType());
    }
}
