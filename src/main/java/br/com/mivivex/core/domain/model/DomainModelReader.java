/*
 * Wraps one immutable data String, fixed at construction and returned unchanged by getData.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelReader {
    private final String data;

    public DomainModelReader(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
