/*
 * Builds the intents that launch SmartPOSActivity for each POS operation, with every parameter
 * stored as a string-keyed extra and the operation stored as the enum name under
 * REQUEST_KEY_TIPO_OPERACAO. Payment and refund share one builder that copies the transaction's
 * fields and differ only in that operation type. The two receipt reprint builders set a flag
 * naming which copy to print, along with the reprint boolean. The print builder forwards text, the
 * wait flag, an optional terminal id and zero, one or many file paths.
 */
package br.com.belveto.android.smartpos.infra.mappers;

import android.app.Activity;
import android.content.Intent;

import br.com.belveto.android.smartpos.app.POSMapper;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.android.smartpos.domain.ui.smartpos.SmartPOSActivity;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

import java.util.ArrayList;

public class POSMapperImpl implements POSMapper {
    @Override
    public Intent toIntentEstorno(Activity activity, Transacao transacao) {
        return getIntent(activity, transacao, TipoOperacaoPOS.ESTORNO);
    }

    @Override
    public Intent toIntentSegundaViaCartaoCliente(Activity activity, boolean reimpressao) {
        Intent intent = new Intent(activity, SmartPOSActivity.class);
        intent.putExtra("REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE", true);
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.IMPRESSAO.name());
        intent.putExtra("REQUEST_KEY_REIMPRESSAO", reimpressao);
        return intent;
    }

    @Override
    public Intent toIntentSegundaViaCartaoLoja(Activity activity, boolean reimpressao) {
        Intent intent = new Intent(activity, SmartPOSActivity.class);
        intent.putExtra("REQUEST_KEY_SEGUNDA_VIA_CARTAO_LOJA", true);
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.IMPRESSAO.name());
        intent.putExtra("REQUEST_KEY_REIMPRESSAO", reimpressao);
        return intent;
    }

    @Override
    public Intent toIntentPagamento(Activity activity, Transacao transacao) {
        return getIntent(activity, transacao, TipoOperacaoPOS.PAGAMENTO);
    }

    private static Intent getIntent(Activity activity, Transacao transacao, TipoOperacaoPOS tipoOperacao) {
        Intent intent = new Intent(activity, SmartPOSActivity.class);
        // Most fields are copied even when null or zero; only the fields checked below are left
        // out when absent.
        intent.putExtra("REQUEST_KEY_IMPRIMIR_VIA_CLIENTE", transacao.imprimirViaCliente);
        intent.putExtra("REQUEST_KEY_IMPRIMIR_VIA_LOJA", transacao.imprimirViaLoja);
        intent.putExtra("REQUEST_KEY_REFERENCIA", transacao.getReferencia());
        intent.putExtra("REQUEST_KEY_VALOR", transacao.getValor());
        intent.putExtra("REQUEST_KEY_PARCELAS", transacao.getParcelas());
        intent.putExtra("REQUEST_KEY_TAXAR_CLIENTE", transacao.isTaxarCliente());
        intent.putExtra("REQUEST_KEY_NUMERO_CUPOM_FISCAL", transacao.getNumeroCuponFiscal());
        // The payment method is sent as its enum name plus its description, and both are skipped
        // when it is null so it is never dereferenced.
        if (transacao.getFormaPagamento() != null) {
            intent.putExtra("REQUEST_KEY_FORMA_PAGAMENTO", transacao.getFormaPagamento().name());
            intent.putExtra("REQUEST_KEY_DESCRICAO_TRANSACAO", transacao.getFormaPagamento().getDescricao());
        }
        intent.putExtra("REQUEST_KEY_TRANSACTION_CODE", transacao.getTransactionCode());
        intent.putExtra("RESPONSE_KEY_TRANSACTION_ID", transacao.getTransactionId());
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", tipoOperacao.name());
        intent.putExtra("REQUEST_KEY_IMPRIMIR_COMPROVANTE", transacao.isPrintData());
        intent.putExtra("REQUEST_KEY_HOLDER", transacao.getHolder());
        intent.putExtra("REQUEST_KEY_CARD_BRAND", transacao.getCardBrand());

        if (transacao.getAutorizationCode() != null)
            intent.putExtra("REQUEST_KEY_AUTHORIZATION_CODE", transacao.getAutorizationCode());

        // Installment count and value limits are sent only when positive, so a zero leaves the key
        // out entirely; for example, minParcela 0 and maxParcela 12 send only
        // REQUEST_KEY_MAX_PARCELA with 12.
        if (transacao.getMinParcela() > 0)
            intent.putExtra("REQUEST_KEY_MIN_PARCELA", transacao.getMinParcela());

        if (transacao.getMaxparcela() > 0)
            intent.putExtra("REQUEST_KEY_MAX_PARCELA", transacao.getMaxparcela());

        if (transacao.getValMinParc() > 0D)
            intent.putExtra("REQUEST_KEY_VALOR_MIN_PARCELA", transacao.getValMinParc());

        if (transacao.getValMaxParc() > 0D)
            intent.putExtra("REQUEST_KEY_VALOR_MAX_PARCELA", transacao.getValMaxParc());

        intent.putExtra("REQUEST_KEY_ESTABELECIMENTO", transacao.getCnpj());
        intent.putExtra("uuidTerminal", transacao.getUuidTerminal());
        intent.putExtra("REQUEST_KEY_NSU", transacao.getNsu());
        intent.putExtra("REQUEST_KEY_DATA", transacao.getDate());
        intent.putExtra("REQUEST_KEY_HORA", transacao.getTime());
        return intent;
    }

    @Override
    public Intent toIntentColeta(Activity activity, boolean cpfCnpjObrigatorio) {
        return new Intent(activity, SmartPOSActivity.class);
    }

    @Override
    public Intent toIntentImpressao(Activity activity, ImpressaoRequest request, String uuidTerminal) {
        Intent intent = new Intent(activity, SmartPOSActivity.class);
        intent.putExtra("REQUEST_KEY_TEXT", request.getTexto());
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.IMPRESSAO.name());
        intent.putExtra("aguardarDadosImpressao", request.isAguardarDadosImpressao());

        // Set only when given, so the request-only impressao call in the adapter sends no
        // uuidTerminal.
        if (uuidTerminal != null)
            intent.putExtra("uuidTerminal", uuidTerminal);

        // getPaths() is dereferenced here, so a request reaching this point needs a non-null path
        // list.
        int size = request.getPaths().size();

        // Zero paths add nothing. Exactly one goes as a single string under REQUEST_KEY_PATH,
        // while two or more go as a list under REQUEST_KEY_ARRAY_PATH; for example, ["a.pdf"]
        // yields the single extra and ["a.pdf","b.pdf"] yields the list.
        if (size > 0) {
            if (size == 1) {
                intent.putExtra("REQUEST_KEY_PATH", request.getPaths().get(0));
            } else {
                // The copy into a new ArrayList is needed because putStringArrayListExtra takes an
                // ArrayList, whatever List type getPaths() returns.
                intent.putStringArrayListExtra("REQUEST_KEY_ARRAY_PATH", new ArrayList<>(request.getPaths()));
            }
        }

        return intent;
    }
}
