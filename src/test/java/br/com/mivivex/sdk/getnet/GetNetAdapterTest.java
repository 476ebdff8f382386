/*
 * Tests the payment-app adapter without the app itself. Instalment options and payment methods
 * come straight from the adapter's use cases. A sale, its refund, a decline and a cancel each
 * start an activity for result, and ShadowActivity returns the reply the payment app would give.
 * Every result reaches the test through a callback that appends to recebidos, so the list's
 * indexes follow the order of the calls. The default time zone is fixed during the transaction
 * test, so the GMT times the app returns convert to known local times.
 */
package br.com.mivivex.sdk.getnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.FormaPagamento;
import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class GetNetAdapterTest {

    /**
     * Collects callback values in arrival order; in the transaction test, index 0 is the approved
     * sale, 1 the refund, 2 the decline's POSException and 3 the cancel's String.
     */
    private final List<Object> recebidos = new ArrayList<>();

    /**
     * Drops ordinary and non-breaking spaces, so currency text compares the same whichever space
     * the formatting puts after R$.
     */
    private static String semEspaco(String s) {
        return s.replaceAll("[\\s\u00a0]", "");
    }

    @Test
    public void parcelasEFormasDePagamento() throws Exception {
        GetNetAdapter adapter = new GetNetAdapter(RuntimeEnvironment.getApplication());
        // The callback gets the options at once. With 100 there are 11 of them, for 2 to 12
        // instalments: index 1 is 3 × 33,33 and index 10 is 12.
        adapter.calcularParcelasUserCase().calcularParcelas(100, recebidos::add);
        List<Item<Integer>> parcelas = (List<Item<Integer>>) recebidos.get(0);
        assertEquals(11, parcelas.size());
        assertEquals(3, (int) parcelas.get(1).getData());
        assertEquals("3XdeR$33,33", semEspaco(parcelas.get(1).getTitle()));
        assertEquals("Total:R$100,00", semEspaco(parcelas.get(1).getDescription()));
        assertEquals(12, (int) parcelas.get(10).getData());

        List<String> formas = new ArrayList<>();
        adapter.formasPagamentoUserCase().listarFormasPagamento(itens -> {
            for (Item<String> item : itens) formas.add(item.getData());
        });
        // The methods come back in this fixed order.
        assertEquals(Arrays.asList("DEBITO", "CREDITO_A_VISTA", "CREDITO_PARCELADO", "PIX", "VOUCHER"), formas);
    }

    @Test
    public void vendaEstornoERecusaPeloAppDePagamento() throws Exception {
        TimeZone padrao = TimeZone.getDefault();
        // With the zone fixed, a GMT stamp of 14:30 reads as 11:30 local, three hours behind; the
        // finally block restores the old default.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
            GetNetAdapter adapter = new GetNetAdapter(RuntimeEnvironment.getApplication());
            adapter.setContexto(controller.get());
            controller.start().resume();
            ShadowActivity tela = shadowOf(controller.get());

            Transacao venda = new Transacao("ref123");
            venda.setValor(1234.5);
            venda.setFormaPagamento(FormaPagamento.CREDITO_PARCELADO);
            venda.setParcelas(3);
            venda.setTaxarCliente(true);
            adapter.executarTransacao(venda, recebidos::add);
            Intent pedido = tela.getNextStartedActivityForResult().intent;
            assertEquals("getnet://pagamento/v3/payment", pedido.getDataString());
            // 1234.5 becomes 123450 cents, zero-padded to twelve digits.
            assertEquals("000000123450", pedido.getStringExtra("amount"));
            assertEquals("3", pedido.getStringExtra("installments"));
            // An instalment credit sale where the customer bears the fee is sent as creditType
            // creditIssuer.
            assertEquals("creditIssuer", pedido.getStringExtra("creditType"));
            assertEquals("ref123", pedido.getStringExtra("callerId"));
            // A result of 0 is an approval, and the nsu, cvNumber and GMT stamp are copied into
            // the returned Transacao.
            tela.receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("result", "0")
                    .putExtra("nsu", "N1").putExtra("cvNumber", "CV1").putExtra("callerId", "ref123")
                    .putExtra("gmtDateTime", "0315143000"));
            // Runs the posted callback, so the approved Transacao is in recebidos before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Transacao aprovada = (Transacao) recebidos.get(0);
            assertEquals("N1", aprovada.getNsu());
            assertEquals("CV1", aprovada.getTransactionCode());
            assertEquals("ref123", aprovada.getTransactionId());
            // The stamp gives only month, day and time (MMddHHmmss), so the date takes the current
            // year: 0315143000 becomes 15-03-year and 11:30:00.
            assertEquals("15-03-" + Calendar.getInstance().get(Calendar.YEAR), aprovada.getDate());
            assertEquals("11:30:00", aprovada.getTime());

            // The refund is built from the approved sale, so its request carries the sale's
            // cvNumber and its original GMT stamp unchanged.
            adapter.estornarTransacao(aprovada, recebidos::add);
            pedido = tela.getNextStartedActivityForResult().intent;
            assertEquals("getnet://pagamento/v1/refund", pedido.getDataString());
            assertEquals("CV1", pedido.getStringExtra("cvNumber"));
            // the sale's own GMT time, as the payment app sent it
            assertEquals("0315143000", pedido.getStringExtra("gmtDateTime"));
            tela.receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("result", "0")
                    .putExtra("nsu", "N2").putExtra("gmtDateTime", "0315113100"));
            shadowOf(Looper.getMainLooper()).idle();
            Transacao estorno = (Transacao) recebidos.get(1);
            // The refund's own nsu is N2, and the sale's N1 is kept as its origin; 0315113100 GMT
            // gives 08:31:00 local.
            assertEquals("N1", estorno.getNsuOrigem());
            assertEquals("N2", estorno.getNsu());
            assertEquals("08:31:00", estorno.getTime());

            adapter.executarTransacao(venda, recebidos::add);
            pedido = tela.getNextStartedActivityForResult().intent;
            // Any result other than 0, here 5, makes the callback get a POSException whose message
            // is resultDetails.
            tela.receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("result", "5")
                    .putExtra("resultDetails", "Saldo insuficiente"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Saldo insuficiente", ((POSException) recebidos.get(2)).getMessage());

            adapter.executarTransacao(venda, recebidos::add);
            // A cancelled activity with no reply data makes the callback get a String instead of a
            // Transacao.
            tela.receiveResult(tela.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(recebidos.get(3) instanceof String);
        } finally {
            TimeZone.setDefault(padrao);
        }
    }
}
