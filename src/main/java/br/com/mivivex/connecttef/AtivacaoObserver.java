/*
 * Handles an activation result on the UI thread: it hides the terminal configuration container,
 * then either shows an error dialog or saves the document digits and activation code to shared
 * preferences. Both paths clear the activity's activation fields and call verificarPermissoes; on
 * error this waits for OK.
 */
package br.com.mivivex.connecttef;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.belveto.contrato.smartpos.domain.model.Observer;
import app.validation.TextUtils;

public final class AtivacaoObserver implements Observer {

    public final ConnectTEFActivity activity;

    public AtivacaoObserver(ConnectTEFActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(Object arg) {
        // A null argument means success; an argument that is not an Exception makes this cast
        // throw ClassCastException.
        this.handleResult((Exception) arg);
    }

    public final void handleResult(Exception exception) {
        activity.runOnUiThread(() -> {
            activity.findViewById(R.id.containerConfiguracaoTerminal).setVisibility(View.GONE);

            if (exception != null) {
                final var builder = new AlertDialog.Builder(activity);
                // exibir mensagem de erro
                builder.setTitle("Erro");
                builder.setMessage(exception.getMessage());
                builder.setPositiveButton("OK",(dialog, which) -> {
                    dialog.dismiss();

                    activity.ativandoApp = false;
                    activity.cpfcnpj = null;
                    activity.codigoAtivacao = null;

                    activity.verificarPermissoes();
                });
                builder.show();

                // Returning here skips the save, so a failed activation leaves the stored
                // preferences unchanged.
                return;
            }

            // These writes read cpfcnpj and codigoAtivacao, so they must run before those fields
            // are nulled below.
            final var editor = activity.sharedPreferences.edit();
            editor.putString("DOCUMENTO", TextUtils.digitsOnly(activity.cpfcnpj));
            editor.putString("codigoAtivacao", activity.codigoAtivacao);
            editor.apply();

            activity.ativandoApp = false;
            activity.cpfcnpj = null;
            activity.codigoAtivacao = null;

            // continuar processamento
            activity.verificarPermissoes();
        });
    }
}
