package app.cobranca.ui;

import android.content.Intent;

import androidx.lifecycle.Observer;

import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.android.smartpos.domain.ui.smartpos.SmartPOSActivity;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import app.validation.TextUtils;

public final class TransactionObserver implements Observer {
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
            Intent infrastructure = new Intent(this.listener.activity, SmartPOSActivity.class);
            infrastructure.putExtra("REQUEST_KEY_REFERENCIA", transacao.getReferencia());
            infrastructure.putExtra("REQUEST_KEY_VALOR", transacao.getValor());
            infrastructure.putExtra("REQUEST_KEY_PARCELAS", transacao.getParcelas());
            infrastructure.putExtra("REQUEST_KEY_TAXAR_CLIENTE", transacao.isTaxarCliente());
            infrastructure.putExtra("REQUEST_KEY_NUMERO_CUPOM_FISCAL", transacao.getNumeroCuponFiscal());
            if (transacao.getFormaPagamento() != null) {
                infrastructure.putExtra("REQUEST_KEY_FORMA_PAGAMENTO", transacao.getFormaPagamento().name());
                infrastructure.putExtra("REQUEST_KEY_DESCRICAO_TRANSACAO", transacao.getFormaPagamento().getDescricao());
            }
            infrastructure.putExtra("REQUEST_KEY_TRANSACTION_CODE", transacao.getTransactionCode());
            infrastructure.putExtra("RESPONSE_KEY_TRANSACTION_ID", transacao.getTransactionId());
            infrastructure.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.ESTORNO.name());
            infrastructure.putExtra("REQUEST_KEY_IMPRIMIR_COMPROVANTE", true);
            infrastructure.putExtra("REQUEST_KEY_HOLDER", transacao.getHolder());
            infrastructure.putExtra("REQUEST_KEY_CARD_BRAND", transacao.getCardBrand());
            if (transacao.getAutorizationCode() != null) {
                infrastructure.putExtra("REQUEST_KEY_AUTHORIZATION_CODE", transacao.getAutorizationCode());
            }
            if (transacao.getMinParcela() > 0) {
                infrastructure.putExtra("REQUEST_KEY_MIN_PARCELA", transacao.getMinParcela());
            }
            if (transacao.getMaxparcela() > 0) {
                infrastructure.putExtra("REQUEST_KEY_MAX_PARCELA", transacao.getMaxparcela());
            }
            if (transacao.getValMinParc() > 0.0) {
                infrastructure.putExtra("REQUEST_KEY_VALOR_MIN_PARCELA", transacao.getValMinParc());
            }
            if (transacao.getValMaxParc() > 0.0) {
                infrastructure.putExtra("REQUEST_KEY_VALOR_MAX_PARCELA", transacao.getValMaxParc());
            }
            infrastructure.putExtra("REQUEST_KEY_ESTABELECIMENTO", transacao.getCnpj());
            infrastructure.putExtra("uuidTerminal", transacao.getUuidTerminal());
            infrastructure.putExtra("REQUEST_KEY_NSU", transacao.getNsu());
            infrastructure.putExtra("REQUEST_KEY_DATA", transacao.getDate());
            infrastructure.putExtra("REQUEST_KEY_HORA", transacao.getTime());
            this.listener.activity.startActivityForResult(infrastructure, 1000);
            return;
        }
        this.listener.activity.runOnUiThread(new AlreadyReversedToast(this));
    }
}
