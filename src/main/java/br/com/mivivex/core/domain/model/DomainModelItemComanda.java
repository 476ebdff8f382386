/*
 * Plain holder of two public Strings, titulo and descricao, with no accessors.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelItemComanda {
    public String titulo;

    public String descricao;
}
