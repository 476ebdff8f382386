/*
 * Moves a worker-thread result onto the main thread, where starting activities and showing dialogs
 * must run, and decides there between leaving the screen and reporting the failure.
 */
package actions;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.mivivex.connecttef.ConnectTEFActivity;
import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;

/**
 * Result of the device CNPJ check, called from a worker thread: null opens HomeActivity, an
 * Exception is shown and the screen stays.
 */
public final class ActivityCallback implements Observer {
    public final ConnectTEFActivity activity;

    public ActivityCallback(ConnectTEFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Object arg) {
        activity.runOnUiThread(() -> {
            if (arg == null) {
                activity.startActivity(new Intent(activity, HomeActivity.class));
                // Finishing takes this screen off the back stack, so back from HomeActivity does
                // not return here.
                activity.finish();
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Erro");
            // Any non-null argument is cast to Exception, so another type throws
            // ClassCastException on the UI thread.
            builder.setMessage(((Exception) arg).getMessage());
            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            builder.show();
        });
    }
}
