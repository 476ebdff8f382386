/*
 * Mutable holder of a manager's serial number, QR code and list of terminals, set through setters
 * and read through getters.
 */
package br.com.mivivex.core.domain.model;

import java.util.List;

public class ClientApiModelGerenciador {
	private String numeroSerie, qrCode;
	private List<ClientApiModelTerminal> terminais;

	public String getNumeroSerie() {
		return numeroSerie;
	}

	public String getQrCode() {
		return qrCode;
	}

	/**
	 * Returns the stored list itself, which is null until setTerminais is called. Changes the
	 * caller makes to it show in this object.
	 */
	public List<ClientApiModelTerminal> getTerminais() {
		return terminais;
	}

	public void setNumeroSerie(String numeroSerie) {
		this.numeroSerie = numeroSerie;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public void setTerminais(List<ClientApiModelTerminal> terminais) {
		this.terminais = terminais;
	}
}
