/*
 * Opens the sign-in screen from the settings activity when the attached view is clicked, using a
 * slide animation.
 */
package app.configuracoes.handlers;

import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;
import br.com.mivivex.connecttef.adapters.presentation.login.SignInActivity;

public final class ConfiguracoesSignInListener implements View.OnClickListener {
    public final ConfiguracoesActivity activity;

    public ConfiguracoesSignInListener(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SignInActivity.class);
        activity.startActivity(intent);
        // Called right after startActivity so the new screen slides in from the right while
        // settings slides out to the left.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
