/*
 * Starts the payment for the given sale on a background thread, then updates the sale stored in
 * PaymentStore with this sale's document and receipt-print flag.
 */
package pagamentos;

import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class SaveSaleThread extends Thread {

    public final DomainModelIntpos intpos;
    public final MultiplosPagamentosActivity activity;

    public SaveSaleThread(final MultiplosPagamentosActivity activity, final DomainModelIntpos intpos) {
        super();
        this.activity = activity;
        this.intpos = intpos;
    }

    @Override
    public final void run() {
        super.run();
        activity.transactionFlow.startPayment(this.intpos);
        // The sale is read again after startPayment so that whatever it stored is kept; if no sale
        // is saved, this is null and the next line throws.
        DomainModelIntpos saved = activity.paymentStore.getVenda();
        saved.setDocumentoPessoa(intpos.getDocumentoPessoa());
        saved.imprimirComprovanteVenda = intpos.imprimirComprovanteVenda;
        // Print confirmation is always switched off, whatever either copy held.
        saved.solicitarConfirmacaoImpressaoComprovanteVenda = false;
        activity.paymentStore.saveVenda(saved);
    }
}
