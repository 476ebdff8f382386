package br.com.mivivex.connecttef.adapters.server;

import fi.iki.elonen.NanoHTTPD.Response.IStatus;

/**
 * Carries a message together with an IStatus status for whoever catches it.
 */
public class ServerException extends Exception {
    private final String mensagem;
    private final IStatus status;

    public ServerException(String mensagem, IStatus status) {
        this.mensagem = mensagem;
        this.status = status;
    }

    public IStatus getStatus() {
        return status;
    }

    /**
     * Returns the stored message, because the superclass message is never set.
     */
    @Override
    public String getMessage() {
        return mensagem;
    }
}
