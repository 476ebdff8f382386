/*
 * Operations a point-of-sale backend offers to an Android screen: payment, refund, receipt
 * printing, store and customer second copies, data and barcode capture, a free-form request, and
 * CPF/CNPJ collection. Every method takes the calling Activity and returns void, so no result can
 * come back through these signatures.
 */
package br.com.belveto.android.smartpos.app;

import android.app.Activity;

import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

public interface POS {

    void pagamento(Activity activity, Transacao transacao);

    void estorno(Activity activity, Transacao transacao);

    void impressao(Activity activity, ImpressaoRequest impressaoRequest);

    /**
     * This overload prints for the given terminal rather than from an ImpressaoRequest.
     */
    void impressao(Activity activity, String uuidTerminal);

    void imprimirSegundaViaCartaoCliente(Activity activity, boolean reimpressao);

    void imprimirSegundaViaCartaoLoja(Activity activity, boolean reimpressao);

    void coletarDados(Activity activity);

    void lerCodigoBarra(Activity activity);

    void solicitacaoAvulsa(Activity activity, String titulo, String descricao);

    /**
     * The same boolean flag is what POSMapper.toIntentColeta receives.
     */
    void coleta(Activity activity, boolean cpfCnpjObrigatorio);

    void solicitarCPFCNPJ(Activity activity);

}
