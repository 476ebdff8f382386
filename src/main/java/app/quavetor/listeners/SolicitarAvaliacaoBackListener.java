/*
 * Sends clicks on the attached view to the activity's onBackPressed, so the button leaves the
 * screen the way the system back key does.
 */
package app.quavetor.listeners;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarAvaliacaoActivity;

public final class SolicitarAvaliacaoBackListener implements View.OnClickListener {
    public final SolicitarAvaliacaoActivity activity;

    public SolicitarAvaliacaoBackListener(SolicitarAvaliacaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
