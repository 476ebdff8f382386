/*
 * Passes a fixed message and NanoHTTPD's BAD_REQUEST status (400) to ServerException.
 */
package br.com.mivivex.connecttef.adapters.server;

import fi.iki.elonen.NanoHTTPD;

public class BadRequestException extends ServerException {

    public BadRequestException() {
        super("Requisição inválida", NanoHTTPD.Response.Status.BAD_REQUEST);
    }
}
