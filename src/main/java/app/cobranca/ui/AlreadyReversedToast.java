/*
 * Runnable, posted with runOnUiThread, that shows a short toast on the owner's activity when the
 * last transaction cannot be reversed again.
 */
package app.cobranca.ui;

import android.widget.Toast;

public final class AlreadyReversedToast implements Runnable {

    public final TransactionObserver owner;

    public AlreadyReversedToast(TransactionObserver owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Toast.makeText(this.owner.listener.activity, "Transação ja estornada", Toast.LENGTH_SHORT).show();
    }
}
