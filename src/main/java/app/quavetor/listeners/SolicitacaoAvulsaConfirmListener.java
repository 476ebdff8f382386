/*
 * Returns the typed text, untrimmed, to the calling screen as the valor extra with RESULT_OK and
 * closes the activity.
 */
package app.quavetor.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;

public final class SolicitacaoAvulsaConfirmListener implements View.OnClickListener {
    public final SolicitacaoAvulsaActivity activity;

    public SolicitacaoAvulsaConfirmListener(SolicitacaoAvulsaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String result = activity.input.getText().toString();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("valor", result);
        // The result has to be set before finish so that the caller's onActivityResult receives
        // it.
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
