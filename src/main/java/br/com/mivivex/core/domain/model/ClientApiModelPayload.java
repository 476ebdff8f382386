/*
 * Wraps a request body as an input stream with its length. The single constructor sets data to
 * null, so getData returns null on every instance.
 */
package br.com.mivivex.core.domain.model;

import java.io.InputStream;

/**
 * Classe para representar o conteudo da requisição
 */
public class ClientApiModelPayload {
	private final InputStream inputStream;
	/**
	 * Boxed from the primitive constructor argument, so it is never null here.
	 */
	private final Long contentLength;
	private final String data;

	public ClientApiModelPayload(InputStream inputStream, long contentLength) {
		this.inputStream = inputStream;
		this.contentLength = contentLength;
		this.data = null;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public String getData() {
		return data;
	}

	public InputStream getInputStream() {
		return inputStream;
	}
}
