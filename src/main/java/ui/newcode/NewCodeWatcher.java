/*
 * Mirror of the confirmation watcher for the new-code field. Each change rereads both fields and
 * sets any error on the new-code field. Whichever field changed last decides the button's
 * visibility.
 */
package ui.newcode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;

public final class NewCodeWatcher implements TextWatcher {
   public final SolicitarNovoCodigoAtivacaoActivity activity;

   public NewCodeWatcher(SolicitarNovoCodigoAtivacaoActivity activity) {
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
      String confirmation = this.activity.confirmCodeInput.getText().toString();
      String newCode = this.activity.newCodeInput.getText().toString();
      // Longer codes pass this test. For example, new "1234567" with an equal confirmation shows
      // the button, while new "123456" against confirmation "654321" asks for confirmation.
      if (newCode.length() < 6) {
         this.activity.newCodeInput.setError("Precisa ter 6 caracteres");
         this.activity.activateButton.setVisibility(View.GONE);
         return;
      }
      if (!newCode.equals(confirmation)) {
         this.activity.newCodeInput.setError("Confirme o novo c\u00f3digo");
         this.activity.activateButton.setVisibility(View.GONE);
         return;
      }
      this.activity.activateButton.setVisibility(View.VISIBLE);
   }
}
