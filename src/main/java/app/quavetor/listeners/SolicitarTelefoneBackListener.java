/*
 * Sends clicks on the attached view to the activity's onBackPressed, so the button leaves the
 * screen the way the system back key does.
 */
package app.quavetor.listeners;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity;

public final class SolicitarTelefoneBackListener implements View.OnClickListener {
    public final SolicitarTelefoneActivity activity;

    public SolicitarTelefoneBackListener(SolicitarTelefoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
