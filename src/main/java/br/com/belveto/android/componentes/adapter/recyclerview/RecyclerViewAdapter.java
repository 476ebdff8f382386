package br.com.belveto.android.componentes.adapter.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.R;
import br.com.belveto.android.componentes.adapter.ItemAdapter;

import java.util.List;

/**
 * Adapter customizado para {@link RecyclerView} que exibe itens com título, subtítulo e ação.
 * Utiliza {@link ItemAdapter} como modelo de dados e {@link Observer} para tratar interações.
 *
 * @param <T> Tipo do dado associado aos itens.
 */
public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewViewHolder<T>>
{
    /**
     * The list is kept by reference, not copied; changes to it must be followed by the matching
     * notify call so the rows match getItemCount.
     */
    private final List<ItemAdapter<T>> items;
    private final Observer<T> consumer;

    /**
     * consumer is shared by every row and receives the tapped item's data.
     */
    public RecyclerViewAdapter(List<ItemAdapter<T>> items, Observer<T> consumer)
    {
        this.items = items;
        this.consumer = consumer;
    }

    @NonNull @Override
    public RecyclerViewViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_menu_item_home, parent, false);

        return new RecyclerViewViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewViewHolder<T> holder, int position)
    {
        holder.bind(items.get(position), consumer);
    }

    @Override
    public int getItemCount()
    {
        // Read on each call, so it reflects the current list size.
        return items.size();
    }
}
