/*
 * Fixed-message ServerException with HTTP 500, returned by the server when request handling fails
 * unexpectedly.
 */
package br.com.mivivex.connecttef.adapters.server;

import fi.iki.elonen.NanoHTTPD;

public class ErroInternoException extends ServerException {
    public ErroInternoException() {
        super("Ocorreu um erro interno. Por favor, tente mais tarde ou entre em contato com o suporte.", NanoHTTPD.Response.Status.INTERNAL_ERROR);
    }
}
