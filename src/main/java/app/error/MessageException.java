/*
 * Checked exception base that keeps its message in a public field, which getMessage returns.
 */
package app.error;

public class MessageException extends Exception {

    public final String message;

    public MessageException(String message) {
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
