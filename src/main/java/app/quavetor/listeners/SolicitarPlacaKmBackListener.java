/*
 * Sends clicks on the attached view to the activity's onBackPressed, so the button leaves the
 * screen the way the system back key does.
 */
package app.quavetor.listeners;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarPlacaKmActivity;

public final class SolicitarPlacaKmBackListener implements View.OnClickListener {
    public final SolicitarPlacaKmActivity activity;

    public SolicitarPlacaKmBackListener(SolicitarPlacaKmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
