package checkout;

public final class RetryThread extends Thread {
    public final AuthFailureNotifier retryTask;

    public RetryThread(AuthFailureNotifier retryTask) {
        this.retryTask = retryTask;
    }

    /**
     * Runs off the UI thread and waits 30 s before retrying sign-in. Each further failure starts
     * another retry, with no limit.
     */
    @Override
    public void run() {
        super.run();
        try {
            Thread.sleep(30000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        final AuthFailureNotifier task = retryTask;
        task.terminal.signInAndNotify(task.app, task.observer);
    }
}
