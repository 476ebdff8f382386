/*
 * Watches the activation-code field and toggles the screen's activateButton on each change. Only
 * onTextChanged acts, and the other two callbacks are empty.
 */
package ui.activation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitarativacao.SolicitarCodigoAtivacaoActivity;

public final class ActivationCodeWatcher implements TextWatcher {
   public final SolicitarCodigoAtivacaoActivity activity;

   public ActivationCodeWatcher(SolicitarCodigoAtivacaoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
   }

   @Override
   public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      // the confirm button is shown only for a six-character code
      if (sequence.toString().length() == 6) {
         // The length is counted in characters, so a pasted seven-character code hides the button
         // again. GONE also frees the button's layout space.
         this.activity.activateButton.setVisibility(View.VISIBLE);
      } else {
         this.activity.activateButton.setVisibility(View.GONE);
      }
   }
}
