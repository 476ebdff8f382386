/*
 * Runnable, posted with runOnUiThread, that shows a short toast when no last approved transaction
 * was obtained.
 */
package app.cobranca.ui;

import android.widget.Toast;

public final class NotFoundToast implements Runnable {

    public final TransactionObserver owner;

    public NotFoundToast(TransactionObserver owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Toast.makeText(this.owner.listener.activity, "Transação não encontrada", Toast.LENGTH_SHORT).show();
    }
}
