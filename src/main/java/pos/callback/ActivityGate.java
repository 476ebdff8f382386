/*
 * Checks which app is in front, then launches or posts callbacks.
 */
package pos.callback;

public interface ActivityGate {
    boolean isTopActivityAllowed();

    boolean isPaymentAppForeground();

    void launchTefOrCallback();

    void runCallbackOnUiThread();
}
