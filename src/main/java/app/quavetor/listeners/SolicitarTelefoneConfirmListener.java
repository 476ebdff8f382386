/*
 * Returns the typed phone number to the caller as the telefone extra with RESULT_OK and closes the
 * screen.
 */
package app.quavetor.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.validation.TextUtils;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity;

public final class SolicitarTelefoneConfirmListener implements View.OnClickListener {
    public final SolicitarTelefoneActivity activity;

    public SolicitarTelefoneConfirmListener(SolicitarTelefoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text passes through TextUtils.digitsOnly before it is returned, instead of the
        // masked form shown in the field.
        String result = TextUtils.digitsOnly(activity.input.getText().toString());
        Intent returnIntent = new Intent();
        returnIntent.putExtra("telefone", result);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
