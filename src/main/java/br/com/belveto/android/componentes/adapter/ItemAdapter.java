package br.com.belveto.android.componentes.adapter;

/**
 * Representa um item de menu usado em {@link br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewAdapter}.
 * Permite associar qualquer tipo de dado ({@code T}) a um título e descrição.
 * <p>
 * Esse objeto pode ser usado com adapters para exibição em listas ou menus interativos.
 *
 * @param <T> Tipo do dado associado ao item de menu.
 *
 * @see br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewAdapter
 * @see br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewViewHolder
 */
public class ItemAdapter<T>
{
    /**
     * Dado genérico associado ao item.
     */
    private final T data;

    /**
     * Título do item.
     */
    private final String title;

    /**
     * Descrição do item.
     */
    private final String description;

    /**
     * Construtor principal do item.
     *
     * @param data Objeto de dados associado ao item.
     * @param title Título do item a ser exibido.
     * @param description Descrição adicional do item.
     */
    public ItemAdapter(T data, String title, String description)
    {
        // Values are stored as given, with no null checks, and the fields are final, so an item
        // never changes after construction.
        this.data = data;
        this.title = title;
        this.description = description;
    }

    /**
     * Retorna o objeto de dados associado ao item.
     *
     * @return Objeto do tipo {@code T}.
     */
    public T getData()
    {
        // This is the value passed to the click Observer when the row is tapped.
        return data;
    }

    /**
     * Retorna a descrição do item.
     *
     * @return Texto da descrição.
     */
    public String getDescription()
    {
        // May be null, since the constructor accepts anything; the ViewHolder passes it to setText
        // as is.
        return description;
    }

    /**
     * Retorna o título do item.
     *
     * @return Texto do título.
     */
    public String getTitle()
    {
        return title;
    }
}
