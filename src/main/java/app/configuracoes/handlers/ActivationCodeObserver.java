/*
 * Receives the outcome of an activation request as an Observer notification and reacts on the UI
 * thread. A null value means success and any other value is the failure. On success the activity's
 * pending codigoAtivacao is written to the app's private preferences and the activity's
 * dialogShowed flag and pending code are cleared. On failure an error dialog shows the exception
 * message, and the same clearing waits for the user. In both cases the progress dialog passed to
 * the constructor is dismissed first.
 */
package app.configuracoes.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;

public final class ActivationCodeObserver implements Observer {
    public final ConfiguracoesActivity activity;
    public final AlertDialog dialog;

    public ActivationCodeObserver(ConfiguracoesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void handleResult(Exception error) {
        // ActivationViewModel calls update from its worker thread, so all dialog and
        // activity-state work is posted to the UI thread.
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            if (error != null) {
                AlertDialog generalErrorDialog = new AlertDialog.Builder(activity)
                        .setTitle("Erro")
                        .setMessage(error.getMessage())
                        .setPositiveButton("OK", (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            // On error, dialogShowed and codigoAtivacao are reset only after the
                            // user taps OK.
                            activity.dialogShowed = false;
                            activity.codigoAtivacao = null;
                        })
                        .create();
                generalErrorDialog.show();
            } else {
                // The write has to come before the clearing below, because it reads the code from
                // the activity; apply() saves in the background.
                SharedPreferences.Editor editorSp = activity.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE).edit();
                editorSp.putString("codigoAtivacao", activity.codigoAtivacao);
                editorSp.apply();
                activity.dialogShowed = false;
                activity.codigoAtivacao = null;
            }
        });
    }

    @Override
    public void update(Object o) {
        // A null notification reaches handleResult as null and counts as success; a value that is
        // not an Exception throws ClassCastException here.
        handleResult((Exception) o);
    }
}
