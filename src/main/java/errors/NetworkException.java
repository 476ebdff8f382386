/*
 * Thrown when the server cannot be reached; the message is fixed.
 */
package errors;

import app.error.MessageException;

public final class NetworkException extends MessageException {
    public NetworkException() {
        super("Sem conexão com o servidor");
    }
}
