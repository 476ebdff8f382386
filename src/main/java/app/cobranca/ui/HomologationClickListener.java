/*
 * Counts taps in the activity's selecaoAtual field. On every fifth tap it resets the count and
 * opens SolicitacaoAvulsaActivity to ask for a homologation code.
 */
package app.cobranca.ui;

import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;

public final class HomologationClickListener implements View.OnClickListener {

    public final CobrancasActivity activity;

    public HomologationClickListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The counter lives on the activity and nothing resets it between slow taps, so four taps
        // now and one much later still open the prompt.
        this.activity.selecaoAtual = this.activity.selecaoAtual + 1;

        // Five taps open the homologation code prompt.
        if (this.activity.selecaoAtual >= 5) {
            this.activity.selecaoAtual = 0;

            Intent intent = new Intent(this.activity, SolicitacaoAvulsaActivity.class);
            intent.putExtra("mensagem", "Informe o código de homologação");
            // Request code 405 identifies this result when it is delivered to the activity's
            // onActivityResult.
            this.activity.startActivityForResult(intent, 405);
        }
    }
}
