/*
 * Background start-up sequence started at the end of Terminal's constructor. It polls each second
 * until the activity launcher has an activity, then shows a non-cancelable loading dialog on the
 * UI thread and waits until it exists. It retries starting SmartPOS communication every ten
 * seconds until that succeeds. Then it builds Firebase options from shared preferences,
 * initializes or reuses the named FirebaseApp and signs in, handing over a FirebaseLoginObserver
 * that later closes the dialog. None of the waits has a limit.
 */
package checkout;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.server.ServerAdapter;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public final class InitThread extends Thread {
    public final Context context;
    public final Terminal terminal;
    public final ServerAdapter serverAdapter;

    public InitThread(Terminal terminal, Context context, ServerAdapter serverAdapter) {
        this.terminal = terminal;
        this.context = context;
        this.serverAdapter = serverAdapter;
    }

    /**
     * Runs on the UI thread. Assigning terminal.loadingDialog is the signal that run polls for.
     */
    public void showLoadingDialog() {
       final AlertDialog.Builder builder = new AlertDialog.Builder(terminal.domain.activityLauncher.activity);
        builder.setCancelable(false);
        final View view = terminal.domain.activityLauncher.activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
       view.findViewById(R.id.progress_circular).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.textViewMensagem)).setText("Inicializando terminal, por favor aguarde alguns instantes.");
        builder.setView(view);
        terminal.loadingDialog = builder.show();
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so Thread.run does nothing here.
        super.run();
        // An interrupt during this wait ends the thread with a RuntimeException.
        while (terminal.domain.activityLauncher.activity == null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
               throw new RuntimeException(e);
            }
        }
        // Cleared first so the next loop waits for the dialog created now, not a leftover one.
        terminal.loadingDialog = null;
        terminal.domain.activityLauncher.activity.runOnUiThread(this::showLoadingDialog);
        while (terminal.loadingDialog == null) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean inited = false;
        // A POSException is toasted and also logged through the error handler. Other exceptions
        // are only toasted and printed. Both cases wait ten seconds before the next attempt.
        while (!inited) {
            try {
                terminal.external.smartPOSDeps.getSmartPOS().iniciarComunicacao();
                inited = true;
            } catch (final POSException e) {
                final Activity activity = terminal.domain.activityLauncher.activity;
                activity.runOnUiThread(new PosExceptionToast(activity, e));
                terminal.external.errorHandler.logException(e);
                e.printStackTrace();
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e2) {
                    throw new RuntimeException(e2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                final Activity activity = terminal.domain.activityLauncher.activity;
                activity.runOnUiThread(new ExceptionToast(activity, e));
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
        final SharedPreferences preferences = context.getSharedPreferences(
                "mivivex::preferencia_app", Context.MODE_PRIVATE);
        final String firebaseKey = preferences.getString("posKey", "");
        final String applicationId = preferences.getString("posId", "");
        final String databaseUrl = preferences.getString("posUrl", "");
        final FirebaseOptions options = new FirebaseOptions.Builder()
                .setApiKey(firebaseKey)
                .setApplicationId(applicationId)
                .setDatabaseUrl(databaseUrl)
                .setProjectId(applicationId)
                .build();
        FirebaseApp app;
        try {
            // initializeApp throws IllegalStateException when an app with this name already
            // exists, for example on a second start-up. The catch then takes the existing
            // instance.
            app = FirebaseApp.initializeApp(context, options, context.getString(R.string.id));
        } catch (Exception e) {
            app = FirebaseApp.getInstance(context.getString(R.string.id));
        }
        // Sign-in completes asynchronously. Success reaches FirebaseLoginObserver, and failure
        // reaches AuthFailureNotifier, which retries later.
        terminal.signInAndNotify(app, new FirebaseLoginObserver(this, preferences));
    }
}
