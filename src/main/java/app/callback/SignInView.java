/*
 * Reports a sign-in outcome to a screen: success, or a message.
 */
package app.callback;

public interface SignInView {
    void showSuccess();

    void showError(String message);
}
