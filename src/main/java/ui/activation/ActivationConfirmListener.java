/*
 * On click, returns the typed code to the activity that started this screen. It puts the code in
 * the result Intent under "codigoAtivacao" with RESULT_OK and then finishes.
 */
package ui.activation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitarativacao.SolicitarCodigoAtivacaoActivity;

public final class ActivationConfirmListener implements View.OnClickListener {
   public final SolicitarCodigoAtivacaoActivity activity;

   public ActivationConfirmListener(SolicitarCodigoAtivacaoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      String code = this.activity.codeInput.getText().toString();
      Intent intent = new Intent();
      intent.putExtra("codigoAtivacao", code);
      // The result has to be set before finish() so that it reaches the caller.
      this.activity.setResult(Activity.RESULT_OK, intent);
      this.activity.finish();
   }
}
