/*
 * Sends clicks on the attached view to the activity's onBackPressed, so the button leaves the
 * screen the way the system back key does.
 */
package app.quavetor.listeners;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;

public final class SolicitacaoAvulsaBackListener implements View.OnClickListener {
    public final SolicitacaoAvulsaActivity activity;

    public SolicitacaoAvulsaBackListener(SolicitacaoAvulsaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
