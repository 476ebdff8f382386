/*
 * Runs on the UI thread after a failed Firebase sign-in. It shows a short toast, with the task's
 * exception message when there is one, then starts a RetryThread that repeats signInAndNotify with
 * the same app and observer. Each failure schedules one retry, so failed attempts keep looping
 * until sign-in succeeds.
 */
package checkout;

import android.app.Activity;
import android.widget.Toast;

import br.com.belveto.contrato.smartpos.domain.model.Observer;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public final class AuthFailureNotifier implements Runnable {
    public final Terminal terminal;
    public final Task task;
    public final Activity activity;
    public final FirebaseApp app;
    public final Observer observer;

    public AuthFailureNotifier(Terminal terminal, Task task, Activity activity, FirebaseApp app, Observer observer) {
        this.terminal = terminal;
        this.task = task;
        this.activity = activity;
        this.app = app;
        this.observer = observer;
    }

    @Override
    public void run() {
        final Exception e = task.getException();
        (e != null ? Toast.makeText(activity, String.format("Falha na autenticação: %s", e.getMessage()), Toast.LENGTH_SHORT) : Toast.makeText(activity, "Falha na autenticação", Toast.LENGTH_SHORT)).show();
        new RetryThread(this).start();
    }
}
