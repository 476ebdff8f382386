/*
 * Click listener that hands a tap to the activation-code screen's own onBackPressed, so the button
 * behaves like the system back key.
 */
package ui.activation;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitarativacao.SolicitarCodigoAtivacaoActivity;

public final class ActivationBackListener implements View.OnClickListener {
   public final SolicitarCodigoAtivacaoActivity activity;

   public ActivationBackListener(SolicitarCodigoAtivacaoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onBackPressed();
   }
}
