package br.com.mivivex.connecttef.adapters.server;

import fi.iki.elonen.o_2;

/**
 * Carries a message together with an o_2 status for whoever catches it.
 */
public class ServerException extends Exception {
    private final String mensagem;
    private final o_2 status;

    public ServerException(String mensagem, o_2 status) {
        this.mensagem = mensagem;
        this.status = status;
    }

    public o_2 getStatus() {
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
