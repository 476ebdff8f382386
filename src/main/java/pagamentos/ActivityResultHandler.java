/*
 * Activity-result callback that forwards each ActivityResult to the observer parked in the static
 * MultiplosPagamentosActivity.cpfObserver slot, such as a CpfResultObserver.
 */
package pagamentos;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;

public final class ActivityResultHandler implements ActivityResultCallback {

    @Override
    public final void onActivityResult(final Object value) {
        final ActivityResult activityResult = (ActivityResult) value;
        final Observer observer = MultiplosPagamentosActivity.cpfObserver;
        if (observer != null) {
            observer.onChanged(activityResult);
            // Clearing the static slot makes a parked observer fire only once; when no observer is
            // set, the result is dropped.
            MultiplosPagamentosActivity.cpfObserver = null;
        }
    }
}
