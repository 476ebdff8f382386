/*
 * Immutable wrapper around a single token String, fixed at construction.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelVinculacaoResponse {
    private final String token;

    public DomainModelVinculacaoResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
