/*
 * Decides what to do with the last approved transaction delivered by LastTransactionFetcher. A
 * null value shows a not-found toast. A transaction whose origin NSU is blank is sent back to the
 * terminal activity as a reversal request carrying its original details. Any other transaction
 * shows an already-reversed toast. onChanged runs on the fetcher's background thread, so both
 * toasts are posted with runOnUiThread, while the reversal activity is started directly with
 * request code 1000.
 */
package app.cobranca.ui;

import android.content.Intent;

import androidx.lifecycle.Observer;

import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.android.smartpos.domain.ui.smartpos.SmartPOSActivity;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import app.validation.TextUtils;

public final class TransactionObserver implements Observer {
    /**
     * Also gives the toasts access to the activity, through this field.
     */
    public final ReverseClickListener listener;

    public TransactionObserver(ReverseClickListener reverseClickListener) {
        this.listener = reverseClickListener;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Transacao transacao = (Transacao) obj;
        if (transacao == null) {
            this.listener.activity.runOnUiThread(new NotFoundToast(this));
            return;
        }
        // Only a transaction without an origin NSU can still be reversed.
        if (TextUtils.isBlank(transacao.getNsuOrigem())) {
            // The request repeats the original sale's details: reference, amount, installments,
            // fee flag, fiscal coupon, card data, NSU, date and time, with the operation type set
            // to ESTORNO.
            Intent intent = new Intent(this.listener.activity, SmartPOSActivity.class);
            intent.putExtra("REQUEST_KEY_REFERENCIA", transacao.getReferencia());
            intent.putExtra("REQUEST_KEY_VALOR", transacao.getValor());
            intent.putExtra("REQUEST_KEY_PARCELAS", transacao.getParcelas());
            intent.putExtra("REQUEST_KEY_TAXAR_CLIENTE", transacao.isTaxarCliente());
            intent.putExtra("REQUEST_KEY_NUMERO_CUPOM_FISCAL", transacao.getNumeroCuponFiscal());
            // The payment method's name and description are added only when present; otherwise
            // those extras are left unset.
            if (transacao.getFormaPagamento() != null) {
                intent.putExtra("REQUEST_KEY_FORMA_PAGAMENTO", transacao.getFormaPagamento().name());
                intent.putExtra("REQUEST_KEY_DESCRICAO_TRANSACAO", transacao.getFormaPagamento().getDescricao());
            }
            intent.putExtra("REQUEST_KEY_TRANSACTION_CODE", transacao.getTransactionCode());
            intent.putExtra("RESPONSE_KEY_TRANSACTION_ID", transacao.getTransactionId());
            intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.ESTORNO.name());
            intent.putExtra("REQUEST_KEY_IMPRIMIR_COMPROVANTE", true);
            intent.putExtra("REQUEST_KEY_HOLDER", transacao.getHolder());
            intent.putExtra("REQUEST_KEY_CARD_BRAND", transacao.getCardBrand());
            if (transacao.getAutorizationCode() != null) {
                intent.putExtra("REQUEST_KEY_AUTHORIZATION_CODE", transacao.getAutorizationCode());
            }
            // Installment limits and per-installment values are sent only when positive. A zero or
            // negative value is treated as unset and its key is left out; for example,
            // getMinParcela() returning 0 adds no REQUEST_KEY_MIN_PARCELA.
            if (transacao.getMinParcela() > 0) {
                intent.putExtra("REQUEST_KEY_MIN_PARCELA", transacao.getMinParcela());
            }
            if (transacao.getMaxparcela() > 0) {
                intent.putExtra("REQUEST_KEY_MAX_PARCELA", transacao.getMaxparcela());
            }
            if (transacao.getValMinParc() > 0.0) {
                intent.putExtra("REQUEST_KEY_VALOR_MIN_PARCELA", transacao.getValMinParc());
            }
            if (transacao.getValMaxParc() > 0.0) {
                intent.putExtra("REQUEST_KEY_VALOR_MAX_PARCELA", transacao.getValMaxParc());
            }
            intent.putExtra("REQUEST_KEY_ESTABELECIMENTO", transacao.getCnpj());
            intent.putExtra("uuidTerminal", transacao.getUuidTerminal());
            intent.putExtra("REQUEST_KEY_NSU", transacao.getNsu());
            intent.putExtra("REQUEST_KEY_DATA", transacao.getDate());
            intent.putExtra("REQUEST_KEY_HORA", transacao.getTime());
            this.listener.activity.startActivityForResult(intent, 1000);
            return;
        }
        this.listener.activity.runOnUiThread(new AlreadyReversedToast(this));
    }
}
