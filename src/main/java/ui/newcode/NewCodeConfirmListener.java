/*
 * On click, puts the new code in the result Intent under "codigoAtivacao" with RESULT_OK and
 * finishes. The confirmation field is not read here, because the watchers show the button only
 * when both fields match.
 */
package ui.newcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;

public final class NewCodeConfirmListener implements View.OnClickListener {
   public final SolicitarNovoCodigoAtivacaoActivity activity;

   public NewCodeConfirmListener(SolicitarNovoCodigoAtivacaoActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      String code = this.activity.newCodeInput.getText().toString();
      Intent intent = new Intent();
      intent.putExtra("codigoAtivacao", code);
      this.activity.setResult(Activity.RESULT_OK, intent);
      this.activity.finish();
   }
}
