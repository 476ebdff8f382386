/*
 * Immutable holder that pairs a value of any type with a title and description; the constructor
 * takes data first, then title, then description.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public class Item<T> {
    private final String title;
    private final String description;
    private final T data;

    public Item(T data, String title, String description) {
        this.data = data;
        this.title = title;
        this.description = description;
    }

    public T getData() {
        return data;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
