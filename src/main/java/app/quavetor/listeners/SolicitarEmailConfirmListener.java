/*
 * Returns the typed email, with surrounding whitespace removed, to the caller as the email extra
 * with RESULT_OK and closes the screen.
 */
package app.quavetor.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarEmailActivity;

public final class SolicitarEmailConfirmListener implements View.OnClickListener {
    public final SolicitarEmailActivity activity;

    public SolicitarEmailConfirmListener(SolicitarEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Trimming here matches the trimmed text that the watcher validated.
        String result = activity.input.getText().toString().trim();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("email", result);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
