package app.error;

/**
 * Occasion which the system failed to perform a
 * certain task that should not failed.
 */
public final class InternalErrorException extends MessageException {

    /**
     * Same fixed user-facing text for every internal failure, with no constructor argument.
     */
    public InternalErrorException() {
        super("Ocorreu um erro interno. Por favor, tente mais tarde ou entre em contato com o suporte.");
    }
}
