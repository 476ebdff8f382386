/*
 * Runnable, run on a background executor, that asks the terminal API for the last approved
 * transaction and passes it to the observer. Any exception is printed and becomes a null delivery.
 */
package app.cobranca.ui;

import androidx.lifecycle.Observer;

import br.com.belveto.contrato.smartpos.domain.model.Transacao;

public final class LastTransactionFetcher implements Runnable {

    public final CobrancasViewModel viewModel;
    public final Observer observer;

    public LastTransactionFetcher(CobrancasViewModel viewModel, TransactionObserver observer) {
        this.viewModel = viewModel;
        this.observer = observer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Called with a null argument. The observer's onChanged runs on this same executor
            // thread, not on the UI thread.
            Transacao transacao = this.viewModel.smartPos.getLastApprovedTransaction(null);
            this.observer.onChanged(transacao);
        } catch (Exception e) {
            // an unreadable last transaction is reported as not found, on the screen's thread
            e.printStackTrace();
            this.observer.onChanged(null);
        }
    }
}
