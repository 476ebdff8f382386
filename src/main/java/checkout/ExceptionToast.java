/*
 * Runnable posted to the UI thread that shows the exception's message in a short toast. InitThread
 * uses it when starting SmartPOS communication fails with an error other than POSException.
 */
package checkout;

import android.app.Activity;
import android.widget.Toast;

public final class ExceptionToast implements Runnable {
    public final Activity activity;
    public final Exception exception;

    public ExceptionToast(Activity activity, Exception exception) {
        this.activity = activity;
        this.exception = exception;
    }

    @Override
    public void run() {
        Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
