/*
 * Entry point that forwards every POS operation to a concrete POS, which POSFactory.create()
 * chooses once at construction. Each override passes its arguments through unchanged and returns
 * nothing, so the outcome of any call depends wholly on the implementation the factory returned.
 * Nothing is stored here except that delegate.
 */
package br.com.belveto.android.smartpos;

import android.app.Activity;

import br.com.belveto.android.smartpos.app.POS;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.android.smartpos.infra.factory.POSFactory;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

public class SmartPOS implements POS {

    /**
     * Final and assigned only in the constructor, so a SmartPOS instance keeps the same delegate
     * for its whole life.
     */
    private final POS pos;

    /**
     * Each new SmartPOS makes its own factory call, so creating two instances calls create()
     * twice.
     */
    public SmartPOS() {
        pos = POSFactory.create();
    }

    @Override
    public void pagamento(Activity activity, Transacao transacao) {
        pos.pagamento(activity, transacao);
    }

    @Override
    public void estorno(Activity activity, Transacao transacao) {
        pos.estorno(activity, transacao);
    }

    @Override
    public void impressao(Activity activity, ImpressaoRequest impressaoRequest) {
        pos.impressao(activity, impressaoRequest);
    }

    /**
     * This shares its name with the ImpressaoRequest overload, and Java chooses between them by
     * the static type of the second argument, so passing a bare null literal does not compile
     * because the call is ambiguous.
     */
    @Override
    public void impressao(Activity activity, String uuidTerminal) {
        pos.impressao(activity, uuidTerminal);
    }

    @Override
    public void imprimirSegundaViaCartaoCliente(Activity activity, boolean reimpressao) {
        pos.imprimirSegundaViaCartaoCliente(activity, reimpressao);
    }

    @Override
    public void imprimirSegundaViaCartaoLoja(Activity activity, boolean reimpressao) {
        pos.imprimirSegundaViaCartaoLoja(activity, reimpressao);
    }

    @Override
    public void coletarDados(Activity activity) {
        pos.coletarDados(activity);
    }

    @Override
    public void lerCodigoBarra(Activity activity) {
        pos.lerCodigoBarra(activity);
    }

    @Override
    public void solicitacaoAvulsa(Activity activity, String titulo, String descricao) {
        pos.solicitacaoAvulsa(activity, titulo, descricao);
    }

    @Override
    public void coleta(Activity activity, boolean cpfCnpjObrigatorio) {
        pos.coleta(activity, cpfCnpjObrigatorio);
    }

    @Override
    public void solicitarCPFCNPJ(Activity activity) {
        pos.solicitarCPFCNPJ(activity);
    }
}
