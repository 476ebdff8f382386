/*
 * Click listener that hands a tap to the new-code screen's own onBackPressed, so the button
 * behaves like the system back key.
 */
package ui.newcode;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;

public final class NewCodeBackListener implements View.OnClickListener {
   public final SolicitarNovoCodigoAtivacaoActivity activity;

   public NewCodeBackListener(SolicitarNovoCodigoAtivacaoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onBackPressed();
   }
}
