/*
 * Thread that, once started, calls reverseTransaction on the activity's transactionFlow for the
 * given sale, off the thread that started it.
 */
package pagamentos;

import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class ProcessSaleThread extends Thread {

    public final DomainModelIntpos intpos;
    public final MultiplosPagamentosActivity activity;

    public ProcessSaleThread(final MultiplosPagamentosActivity activity, final DomainModelIntpos intpos) {
        super();
        this.activity = activity;
        this.intpos = intpos;
    }

    @Override
    public final void run() {
        // Thread.run does nothing here because no Runnable was passed to the constructor.
        super.run();
        activity.transactionFlow.reverseTransaction(this.intpos);
    }
}
