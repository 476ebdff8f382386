/*
 * Implements the POS operations by launching activities for result from the caller's activity, so
 * outcomes arrive in that activity's onActivityResult. Payment, refund, printing, receipt reprints
 * and collection hand intent building to the injected mapper and use SmartPOSActivity's request
 * code. Data collection and barcode reading open ColetorActivity directly. Ad-hoc requests and the
 * CPF/CNPJ prompt build a SmartPOSActivity intent here but use SolicitacaoAvulsaActivity's request
 * code, which sets their results apart from other SmartPOSActivity launches.
 */
package br.com.belveto.android.smartpos.infra.adapters;

import android.app.Activity;
import android.content.Intent;

import br.com.belveto.android.smartpos.app.POS;
import br.com.belveto.android.smartpos.app.POSMapper;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.android.smartpos.domain.ui.coletor.ColetorActivity;
import br.com.belveto.android.smartpos.domain.ui.smartpos.SmartPOSActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitacaoAvulsa.SolicitacaoAvulsaActivity;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

import java.util.ArrayList;

public class POSAdapter implements POS {
    /**
     * Builds the intents for operations that carry transaction or print data; the adapter only
     * launches them.
     */
    private final POSMapper mapper;

    public POSAdapter(POSMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void pagamento(Activity activity, Transacao transacao) {
        activity.startActivityForResult(mapper.toIntentPagamento(activity, transacao), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void estorno(Activity activity, Transacao transacao) {
        activity.startActivityForResult(mapper.toIntentEstorno(activity, transacao), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void impressao(Activity activity, ImpressaoRequest request) {
        // A null terminal id makes the mapper leave out the uuidTerminal extra.
        activity.startActivityForResult(mapper.toIntentImpressao(activity, request, null), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void impressao(Activity activity, String uuidTerminal) {
        // A fresh request with an empty path list gives the mapper a path count of zero, so no
        // path extra is added and only the terminal id and the request's defaults are sent.
        ImpressaoRequest request = new ImpressaoRequest();
        request.setPaths(new ArrayList<>());

        activity.startActivityForResult(mapper.toIntentImpressao(activity, request, uuidTerminal), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void imprimirSegundaViaCartaoCliente(Activity activity, boolean reimpressao) {
        activity.startActivityForResult(mapper.toIntentSegundaViaCartaoCliente(activity, reimpressao), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void imprimirSegundaViaCartaoLoja(Activity activity, boolean reimpressao) {
        activity.startActivityForResult(mapper.toIntentSegundaViaCartaoLoja(activity, reimpressao), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void coletarDados(Activity activity) {
        Intent intent = new Intent(activity, ColetorActivity.class);
        // This flag is all that separates data collection from plain barcode reading below; both
        // use ColetorActivity.REQUEST_CODE, so the request code alone does not tell their results
        // apart.
        intent.putExtra("REQUEST_KEY_COLETOR_DADOS", true);
        activity.startActivityForResult(intent, ColetorActivity.REQUEST_CODE);
    }

    @Override
    public void lerCodigoBarra(Activity activity) {
        Intent intent = new Intent(activity, ColetorActivity.class);
        activity.startActivityForResult(intent, ColetorActivity.REQUEST_CODE);
    }

    @Override
    public void solicitacaoAvulsa(Activity activity, String titulo, String descricao) {
        // The target is SmartPOSActivity, with the operation type extra marking the request as
        // SOLICITACAO_AVULSA.
        Intent intent = new Intent(activity, SmartPOSActivity.class);
        intent.putExtra(SolicitacaoAvulsaActivity.REQUEST_KEY_TITULO, titulo);
        intent.putExtra("REQUEST_KEY_DESCRICAO", descricao);
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.SOLICITACAO_AVULSA.name());
        activity.startActivityForResult(intent, SolicitacaoAvulsaActivity.REQUEST_CODE);
    }

    @Override
    public void coleta(Activity activity, boolean cpfCnpjObrigatorio) {
        activity.startActivityForResult(mapper.toIntentColeta(activity, cpfCnpjObrigatorio), SmartPOSActivity.REQUEST_CODE);
    }

    @Override
    public void solicitarCPFCNPJ(Activity activity) {
        Intent intent = new Intent(activity, SmartPOSActivity.class);
        // Same launch as solicitacaoAvulsa, with a fixed title and description plus a keyboard
        // type extra.
        intent.putExtra(SolicitacaoAvulsaActivity.REQUEST_KEY_TITULO, "CPF/CNPJ");
        intent.putExtra("REQUEST_KEY_DESCRICAO", "Informe o CPF/CNPJ");
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.SOLICITACAO_AVULSA.name());
        intent.putExtra("REQUEST_KEY_KEYBOARD_TYPE", "REQUEST_KEY_TYPE_CPF_CNJP");
        activity.startActivityForResult(intent, SolicitacaoAvulsaActivity.REQUEST_CODE);
    }
}
