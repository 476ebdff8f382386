package br.com.belveto.android.componentes.adapter.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.R;
import br.com.belveto.android.componentes.adapter.ItemAdapter;

/**
 * ViewHolder customizado para itens de RecyclerView que exibe título, subtítulo
 * e responde a cliques usando um {@link Observer}.
 *
 * Responsável por localizar as views do item e conectar os dados ao {@link ItemAdapter}.
 *
 * @param <T> Tipo de dado associado ao item.
 */
public class RecyclerViewViewHolder<T> extends RecyclerView.ViewHolder
{
    private final TextView titleTextView;
    private final TextView descriptionTextView;

    public RecyclerViewViewHolder(View view)
    {
        super(view);
        // The row layout must contain these ids; otherwise findViewById returns null and bind
        // fails on setText.
        titleTextView = view.findViewById(R.id.textViewTitulo);
        descriptionTextView = view.findViewById(R.id.textViewSubtitulo);
    }

    public void bind(ItemAdapter<T> item, Observer<T> observer)
    {
        // Set again on every bind because holders are recycled; the lambda captures this item, so
        // a tap reports the data bound last.
        itemView.setOnClickListener(view -> observer.onChanged(item.getData()));
        titleTextView.setText(item.getTitle());
        descriptionTextView.setText(item.getDescription());
    }
}
