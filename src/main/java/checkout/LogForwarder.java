/*
 * Passes each prefix and message unchanged to writeLog on the controller's error handler.
 */
package checkout;

public final class LogForwarder {
    public final PosController controller;

    public LogForwarder(PosController controller) {
        this.controller = controller;
    }

    public void log(String prefix, String message) {
        controller.errorHandler.writeLog(prefix, message);
    }
}
