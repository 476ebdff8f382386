/*
 * Passes a fixed message and NanoHTTPD's UNAUTHORIZED status (401) to ServerException.
 */
package br.com.mivivex.connecttef.adapters.server;

import fi.iki.elonen.NanoHTTPD;

public class AcessoNaoAutorizadoException extends ServerException {

    public AcessoNaoAutorizadoException() {
        super("Acesso não autorizado", NanoHTTPD.Response.Status.UNAUTHORIZED);
    }

}
