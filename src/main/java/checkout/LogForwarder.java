package checkout;

public final class LogForwarder {
    public final PosController moduleHolder;

    public LogForwarder(PosController moduleHolder) {
        this.moduleHolder = moduleHolder;
    }

    /**
     * Forwards to the PosController's shared error handler.
     */
    public void log(String prefix, String message) {
        moduleHolder.errorHandler.writeLog(prefix, message);
    }
}
