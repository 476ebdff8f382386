/*
 * Immutable pairing of a certificate stream and its password, fixed at construction; the stream is
 * neither read nor closed here.
 */
package br.com.mivivex.core.domain.model;

import java.io.InputStream;

public class DomainModelCertificado {
	private final InputStream crt;
	private final String password;

	public DomainModelCertificado(InputStream crt, String password) {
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
