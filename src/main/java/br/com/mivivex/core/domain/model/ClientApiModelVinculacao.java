/*
 * Immutable binding of a terminal to a QR code string and a timer string. The timer is kept as
 * text and never parsed here.
 */
package br.com.mivivex.core.domain.model;

public class ClientApiModelVinculacao {
	private final ClientApiModelTerminal terminal;
	private final String qrCode, timer;

	public ClientApiModelVinculacao(ClientApiModelTerminal terminal, String qrCode, String timer) {
		this.terminal = terminal;
		this.qrCode = qrCode;
		this.timer = timer;
	}

	public String getQrCode() {
		return qrCode;
	}

	public ClientApiModelTerminal getTerminal() {
		return terminal;
	}

	public String getTimer() {
		return timer;
	}
}
