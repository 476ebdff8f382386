/*
 * Immutable pairing of a certificate input stream and its password; the stream is stored here but
 * never read or closed.
 */
package br.com.mivivex.core.domain.model;

import java.io.InputStream;

public class ClientApiModelCRT {
	private final InputStream crt;
	private final String password;

	public ClientApiModelCRT(InputStream crt, String password) {
		this.crt = crt;
		this.password = password;
	}

	public InputStream getCrt() {
		return crt;
	}

	public String getPassword() {
		return password;
	}
}
