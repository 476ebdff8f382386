/*
 * Sends clicks on the attached view to the activity's onBackPressed, so the button leaves the
 * screen the way the system back key does.
 */
package app.quavetor.listeners;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarEmailActivity;

public final class SolicitarEmailBackListener implements View.OnClickListener {
    public final SolicitarEmailActivity activity;

    public SolicitarEmailBackListener(SolicitarEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
