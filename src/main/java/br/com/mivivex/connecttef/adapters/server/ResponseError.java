/*
 * JSON error body; Gson serializes the private mensagem field as its only key.
 */
package br.com.mivivex.connecttef.adapters.server;

public class ResponseError {


    private final String mensagem;

    public ResponseError(String mensagem) {
        this.mensagem = mensagem;
    }
}
