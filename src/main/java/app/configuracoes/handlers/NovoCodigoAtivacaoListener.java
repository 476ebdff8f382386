/*
 * Opens the screen for requesting a new activation code from the settings activity and expects a
 * result back.
 */
package app.configuracoes.handlers;

import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;
import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;

public final class NovoCodigoAtivacaoListener implements View.OnClickListener {
    public final ConfiguracoesActivity activity;

    public NovoCodigoAtivacaoListener(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SolicitarNovoCodigoAtivacaoActivity.class);
        // The result returns to the settings activity's onActivityResult with request code 407,
        // which tells it apart from other screens started for a result.
        activity.startActivityForResult(intent, 407);
    }
}
