package actions;

/**
 * Ends the process; the blocked state stays in the preferences for the next start.
 */
public final class RestartAppRunnable implements Runnable {
    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
