/*
 * Waits 30 seconds off the UI thread, then repeats the Firebase sign-in with the app and observer
 * kept by the AuthFailureNotifier that started it. An interrupt during the wait ends the thread
 * with no retry.
 */
package checkout;

public final class RetryThread extends Thread {
    public final AuthFailureNotifier notifier;

    public RetryThread(AuthFailureNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        notifier.terminal.signInAndNotify(notifier.app, notifier.observer);
    }
}
