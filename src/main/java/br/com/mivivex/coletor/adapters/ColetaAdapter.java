/*
 * Binds collected items from a paged Room source to rows and routes selection through one
 * lifecycle Observer. The DIFF callback lets each new page list update only the rows whose item
 * changed. The same observer serves both row taps and alterarQuantidadeItemUltimoItem, so the two
 * behave alike.
 */
package br.com.mivivex.coletor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.coletor.R;
import br.com.mivivex.coletor.database.ItemEntity;

/**
 * Paged strip of collected items, newest first. A tap on a row hands the item to the observer.
 */
public class ColetaAdapter extends PagedListAdapter<ItemEntity, ColetaAdapter.ViewHolder> {

    private static final DiffUtil.ItemCallback<ItemEntity> DIFF = new DiffUtil.ItemCallback<ItemEntity>() {
        @Override
        public boolean areItemsTheSame(@NonNull ItemEntity oldItem, @NonNull ItemEntity newItem) {
            // Rows are matched by database id, so an edited item keeps its row.
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull ItemEntity oldItem, @NonNull ItemEntity newItem) {
            // A matched row is rebound only when its quantity differs, for example a count going
            // from 1 to 2.
            return oldItem.getQuantidade() == newItem.getQuantidade();
        }
    };

    private final Observer<ItemEntity> observer;

    public ColetaAdapter(Observer<ItemEntity> observer) {
        super(DIFF);
        this.observer = observer;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coleta, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemEntity item = getItem(position);
        // Shows the value, then the count: 789 with quantity 2 reads as 789 (2).
        holder.textViewColeta.setText(String.format("%s (%d)", item.getValor(), item.getQuantidade()));
        // Set on every bind because holders are reused; the lambda captures the item now at this
        // position.
        holder.itemView.setOnClickListener(v -> observer.onChanged(item));
    }

    /**
     * Opens the newest item, as a tap on it would.
     */
    public void alterarQuantidadeItemUltimoItem() {
        if (getItemCount() > 0) {
            observer.onChanged(getItem(0));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewColeta;

        ViewHolder(View view) {
            super(view);
            textViewColeta = view.findViewById(R.id.textViewColeta);
        }
    }
}
