/*
 * Starts a new payment on the terminal activity with receipt printing turned on, tagged with a
 * fresh reference. The result returns to the activity under request code 1000, the same code the
 * reversal flow uses.
 */
package app.cobranca.ui;

import android.content.Intent;
import android.view.View;

import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.android.smartpos.domain.ui.smartpos.SmartPOSActivity;
import br.com.mivivex.connecttef.adapters.presentation.cobrancas.CobrancasActivity;

import java.util.UUID;

public final class PaymentClickListener implements View.OnClickListener {

    public final CobrancasActivity activity;

    public PaymentClickListener(CobrancasActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, SmartPOSActivity.class);
        // Takes the first 10 hex characters of a random UUID with its hyphens removed; for
        // example, 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e8.
        intent.putExtra("REQUEST_KEY_REFERENCIA", UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10));
        intent.putExtra("REQUEST_KEY_IMPRIMIR_COMPROVANTE", true);
        intent.putExtra("REQUEST_KEY_TIPO_OPERACAO", TipoOperacaoPOS.PAGAMENTO.name());

        this.activity.startActivityForResult(intent, 1000);
    }
}
