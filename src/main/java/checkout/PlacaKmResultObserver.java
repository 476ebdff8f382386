/*
 * Handles the result of the placa/km screen when it was opened from the multiple-payments
 * activity. It copies the returned placa and km extras into the operation, then resumes the flow
 * by calling next with null.
 */
package checkout;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class PlacaKmResultObserver implements Observer {
    public final DomainModelIntpos intpos;
    public final Observer next;

    public PlacaKmResultObserver(DomainModelIntpos intpos, Observer next) {
        this.intpos = intpos;
        this.next = next;
    }

    @Override
    public void onChanged(Object o) {
        ActivityResult result = (ActivityResult) o;

        final String placa;
        final String km;

        if (result.getData() == null || result.getData().getExtras() == null) {
            placa = null;
            km = null;
        } else {
            placa = result.getData().getStringExtra("placa");
            km = result.getData().getStringExtra("km");
        }

        // Both fields are overwritten even when the result has no data, so any earlier placa and
        // km become null.
        intpos.placa = placa;
        intpos.km = km;

        next.onChanged(null);

    }
}
