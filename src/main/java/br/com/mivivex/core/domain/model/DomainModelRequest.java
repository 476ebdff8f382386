/*
 * With no constructor or setters, both getters return null unless something fills the private
 * fields reflectively.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelRequest {
    private String data;
    private String ns;

    public String getData() {
        return data;
    }

    public String getNs() {
        return ns;
    }
}
