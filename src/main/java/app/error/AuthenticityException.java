package app.error;

/**
 * Thrown when the authenticity of some information
 * could not be verified.
 */
public final class AuthenticityException extends MessageException {

    /**
     * The message is fixed, so every instance carries the same user-facing text.
     */
    public AuthenticityException() {
        super("Não foi possível verificar a autenticidade de algumas informações!");
    }
}
