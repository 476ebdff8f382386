package ui.newcode;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;

/**
 * Revalidates on each change, reading both fields from the activity rather than from the changed
 * text. It puts any error on the confirmation field and shows activateButton only when validation
 * passes.
 */
public final class NewCodeConfirmWatcher implements TextWatcher {
   public final SolicitarNovoCodigoAtivacaoActivity activity;

   public NewCodeConfirmWatcher(SolicitarNovoCodigoAtivacaoActivity activity) {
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
      // With new "123456", a confirmation of "12345" fails here, "123457" fails the equality test,
      // and "123456" shows the button. A matching confirmation of six or more characters also
      // implies a valid new code.
      if (confirmation.length() < 6) {
         this.activity.confirmCodeInput.setError("Precisa ter 6 caracteres");
         this.activity.activateButton.setVisibility(View.GONE);
         return;
      }
      if (!confirmation.equals(newCode)) {
         this.activity.confirmCodeInput.setError("C\u00f3digos diferentes");
         this.activity.activateButton.setVisibility(View.GONE);
         return;
      }
      this.activity.activateButton.setVisibility(View.VISIBLE);
   }
}
