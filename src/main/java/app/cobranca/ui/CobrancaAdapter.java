/*
 * RecyclerView adapter that renders a mutable list of pending charges. It inflates one item view
 * per row and binds each non-null entry to a ComandaViewHolder, passing along the shared click
 * observer and the background color. Nothing here notifies the view of changes, so callers that
 * edit items must call the adapter's notify methods themselves.
 */
package app.cobranca.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

import java.util.ArrayList;

public final class CobrancaAdapter extends RecyclerView.Adapter {

    public final Observer clickObserver;
    /**
     * A null entry still counts as a row, but its holder is not rebound, so a recycled holder
     * keeps the content it showed before.
     */
    public final ArrayList<DomainModelIntpos> items = new ArrayList<>();
    public final int backgroundColor;

    public CobrancaAdapter(Observer clickObserver, int backgroundColor) {
        this.clickObserver = clickObserver;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_cobranca, null);
        // The view was inflated with a null parent, so the XML root's layout params are not
        // applied; explicit fill-width, wrap-height params are set here instead.
        v.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.FILL_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        return new ComandaViewHolder(v, this.backgroundColor);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComandaViewHolder viewHolder = (ComandaViewHolder) holder;
        DomainModelIntpos item = this.items.get(position);
        if (item != null) {
            viewHolder.bind(item, this.clickObserver);
        }
    }
}
