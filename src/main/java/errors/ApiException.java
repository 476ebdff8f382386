/*
 * Server refusal carrying the server's own message text.
 */
package errors;

import app.error.MessageException;

public final class ApiException extends MessageException {
    public ApiException(String message) {
        super(message);
    }
}
