package actions;

/**
 * Ends the process after the preferences were cleared, so the next start asks for activation.
 */
public final class ResetAppRunnable implements Runnable {
    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
