/*
 * Click listener bound to one charge. A tap hands the captured item to the observer supplied by
 * the adapter, so each row reports its own item.
 */
package app.cobranca.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class DetailClickListener implements View.OnClickListener {

    public final Observer observer;
    public final DomainModelIntpos item;

    public DetailClickListener(Observer observer, DomainModelIntpos item) {
        this.observer = observer;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.observer.onChanged(this.item);
    }
}
