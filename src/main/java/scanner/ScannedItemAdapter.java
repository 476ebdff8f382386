/*
 * RecyclerView adapter over a public list that other code fills. Each row shows a code and its
 * count, and the row's icon reports the item to onRemove.
 */
package scanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.connecttef.R;

import java.util.ArrayList;

public final class ScannedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Observer<ScannedItem> onRemove;
    /**
     * Filled by LoadScannedItemsTask on the UI thread; whoever changes it must call a notify
     * method for the rows to update.
     */
    public final ArrayList<ScannedItem> items = new ArrayList<>();

    public ScannedItemAdapter(Observer<ScannedItem> onRemove) {
        this.onRemove = onRemove;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview_coleta_item, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass serves as the holder.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScannedItem item = this.items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.textViewCodigo)).setText(item.code);
        ((TextView) holder.itemView.findViewById(R.id.textViewQuantidade)).setText(String.valueOf(item.count));
        // The adapter never removes the item itself; onRemove decides.
        holder.itemView.findViewById(R.id.icon).setOnClickListener(view -> this.onRemove.onChanged(item));
    }
}
