/*
 * Click listener that sends a tap on the attached view to the settings activity's onBackPressed,
 * so the button behaves like the system back key.
 */
package app.configuracoes.handlers;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;

public final class ConfiguracoesBackButtonListener implements View.OnClickListener {
    public final ConfiguracoesActivity activity;

    public ConfiguracoesBackButtonListener(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
