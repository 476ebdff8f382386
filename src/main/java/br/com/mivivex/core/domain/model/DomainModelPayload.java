/*
 * Pairs a data String with an assinatura String. Both are set once in the constructor, and neither
 * has a setter, so neither changes afterward.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelPayload {
    private String data;

    private final String assinatura;

    public DomainModelPayload(String data, String assinatura) {
        this.data = data;
        this.assinatura = assinatura;
    }

    public String getAssinatura() {
        return assinatura;
    }

    public String getData() {
        return data;
    }
}
