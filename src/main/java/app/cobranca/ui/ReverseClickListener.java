/*
 * Starts a reversal attempt. Each tap creates a single-thread executor that fetches the last
 * approved transaction off the UI thread and hands it to a TransactionObserver, which decides
 * whether to launch the reversal.
 */
package app.cobranca.ui;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReverseClickListener implements View.OnClickListener {

    public final CobrancasActivity activity;

    public ReverseClickListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CobrancasViewModel viewModel = this.activity.viewModel;
        TransactionObserver observer = new TransactionObserver(this);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new LastTransactionFetcher(viewModel, observer));
        // shutdown lets the submitted fetch finish and then releases the thread, so the executor
        // created for each tap does not linger.
        executor.shutdown();
    }
}
