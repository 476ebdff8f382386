/*
 * Immutable description of a terminal: its UUID, network name, serial number, local IP and MAC
 * address. They are fixed by the constructor and exposed only through getters.
 */
package br.com.mivivex.core.domain.model;

public class ClientApiModelTerminal {
	private final String uuidTerminal;
	private final String rede, numeroSerie, ipLocal, macAddress;

	/**
	 * All five arguments are strings, so passing them in the wrong order still compiles.
	 */
	public ClientApiModelTerminal(String uuidTerminal, String rede, String numeroSerie, String ipLocal, String macAddress) {
		this.uuidTerminal = uuidTerminal;
		this.rede = rede;
		this.numeroSerie = numeroSerie;
		this.ipLocal = ipLocal;
		this.macAddress = macAddress;
	}

	public String getIpLocal() {
		return ipLocal;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getNumeroSerie() {
		return numeroSerie;
	}

	public String getRede() {
		return rede;
	}

	public String getUuidTerminal() {
		return uuidTerminal;
	}
}
