/*
 * Receives a command's execution id, NSU and message; implementations may throw MessageException.
 */
package pos.callback;

import app.error.MessageException;

public interface CommandCallback {
    public void onResult(String idExecucao, String nsu, String mensagem) throws MessageException;
}
