/*
 * Click listener that forwards a tap to the activity's onBackPressed, so the button behaves like
 * the system back key.
 */
package app.cobranca.ui;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;

public final class BackClickListener implements View.OnClickListener {

    public final CobrancasActivity activity;

    public BackClickListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {

        this.activity.onBackPressed();
    }
}
