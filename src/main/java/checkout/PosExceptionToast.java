/*
 * Runnable posted to the UI thread when starting SmartPOS communication throws a POSException. It
 * shows the exception's message in a short toast, while InitThread logs the exception separately
 * and retries after ten seconds.
 */
package checkout;

import android.app.Activity;
import android.widget.Toast;

import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;

public final class PosExceptionToast implements Runnable {
    public final Activity activity;
    public final POSException exception;

    public PosExceptionToast(Activity activity, POSException exception) {
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public void run() {
        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
