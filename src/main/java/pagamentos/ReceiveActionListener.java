/*
 * Makes the keyboard's Done action click the btnReceber button, as if the user had tapped it.
 */
package pagamentos;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;

public final class ReceiveActionListener implements TextView.OnEditorActionListener {

    public final MultiplosPagamentosActivity activity;

    public ReceiveActionListener(final MultiplosPagamentosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.findViewById(R.id.btnReceber).performClick();
        }
        // True is returned for every action, marking it as handled, so the TextView's own
        // handling, such as hiding the keyboard on Done, is skipped.
        return true;
    }
}
