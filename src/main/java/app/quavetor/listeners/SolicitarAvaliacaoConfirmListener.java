/*
 * Returns the activity's current rating to the caller under the avaliacao extra with RESULT_OK,
 * then closes the screen.
 */
package app.quavetor.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarAvaliacaoActivity;

public final class SolicitarAvaliacaoConfirmListener implements View.OnClickListener {
    public final SolicitarAvaliacaoActivity activity;

    public SolicitarAvaliacaoConfirmListener(SolicitarAvaliacaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent returnIntent = new Intent();
        // Whatever value rating holds at the moment of the click is sent.
        returnIntent.putExtra("avaliacao", activity.rating);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
