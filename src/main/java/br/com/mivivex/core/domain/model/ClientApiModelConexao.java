/*
 * Immutable link between a terminal serial number, a manager serial number and the terminal's
 * details. All three are set once in the constructor and read only through getters.
 */
package br.com.mivivex.core.domain.model;

public class ClientApiModelConexao {
	private final String numeroSerieTerminal;
	private final String numeroSerieGerenciador;
	private final ClientApiModelTerminal Terminal;

	/**
	 * No argument is checked; null values are stored as given and returned by the getters.
	 */
	public ClientApiModelConexao(String numeroSerieTerminal, String numeroSerieGerenciador, ClientApiModelTerminal Terminal) {
		this.numeroSerieTerminal = numeroSerieTerminal;
		this.numeroSerieGerenciador = numeroSerieGerenciador;
		this.Terminal = Terminal;
	}

	public String getNumeroSerieGerenciador() {
		return numeroSerieGerenciador;
	}

	public String getNumeroSerieTerminal() {
		return numeroSerieTerminal;
	}

	public ClientApiModelTerminal getTerminal() {
		return Terminal;
	}
}
