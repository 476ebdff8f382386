/*
 * Holds an identifier, an address and an untyped list of items.
 */
package br.com.mivivex.core.domain.model;

import java.util.List;

public class DomainModelComanda {
	public String identificador, endereco;
	public List itens;
}
