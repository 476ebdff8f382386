/*
 * Composition root of the terminal. The constructor wires DomainModule and PosController and
 * builds the server chain from Controller through ServerAdapter, plus the OperationSyncManager. It
 * completes DomainModule.initialize and then starts InitThread for the rest of start-up.
 * signInAndNotify drives anonymous Firebase sign-in. On success, or when an anonymous user already
 * exists, the observer gets the app; on failure, AuthFailureNotifier toasts and schedules a retry.
 * loadingDialog is shared with InitThread and FirebaseLoginObserver.
 */
package checkout;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.sync.OperationSyncManager;

import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.mivivex.connecttef.adapters.domain.Controller;
import br.com.mivivex.connecttef.adapters.server.ControllerAdapter;
import br.com.mivivex.connecttef.adapters.server.ServerAdapter;
import br.com.mivivex.core.app.injector.ModuleApplication;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import modules.DomainModuleSpec;
import modules.ModuleExternal;

import controller.ServerController;

public final class Terminal implements ModuleApplication {

    public static final int DEFAULT_CODE = 0;
    public final DomainModule domain;
    public final PosController external;
    public final OperationSyncManager connection;
    public AlertDialog loadingDialog;

    public Terminal(Context context, String terminalId) {
        this.domain = new DomainModule(context, terminalId);
        this.external = new PosController(context, domain.getEncoder(), domain.getActivityLauncher());
        external.onAppClosed(domain.getActivityLauncher());
        domain.setSettings(external.getOperationStore());
        final Controller controller = new Controller(external.getOperationStore(), domain.getActivityLauncher());
        // Receives this during construction. It reads domain.operationContext only when a stamp is
        // built, and operationContext is set by domain.initialize below.
        final SignedStamp signedStamp = new SignedStamp(this, terminalId);
        final ServerController serverController = new ServerController(signedStamp, controller);
        final ControllerAdapter controllerAdapter = new ControllerAdapter(external.getErrorHandler(), external.getOperationStore(), domain.getActivityLauncher());
        final ServerAdapter serverAdapter = new ServerAdapter(serverController, controllerAdapter);
        // Must exist before initialize, which receives it, and before InitThread, whose observer
        // later sets its database references.
        this.connection = new OperationSyncManager(external.newTransactionFlow(), external.getOperationStore(), external.getErrorHandler(), domain.getActivityLauncher());
        domain.initialize(context, external, serverAdapter, connection);
        // Started last, once every final field is assigned, because the thread reads domain,
        // external and connection.
        new InitThread(this, context, serverAdapter).start();
    }

    @Override
    public DomainModuleSpec domainModule() {
        return domain;
    }

    @Override
    public ModuleExternal moduleExternal() {
        return external;
    }

    public void signInAndNotify(FirebaseApp app, Observer observer) {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(app);
        // No user, or a non-anonymous user, leads to a new anonymous sign-in. Only an existing
        // anonymous user is reported straight away. The completion listener runs on the main
        // thread.
        if (firebaseAuth.getCurrentUser() == null || !firebaseAuth.getCurrentUser().isAnonymous()) {
            FirebaseAuth.getInstance(app).signInAnonymously().addOnCompleteListener(task -> onSignInComplete(app, observer, task));
        } else {
            observer.update(app);
        }
    }

    public void onSignInComplete(FirebaseApp app, Observer observer, Task task) {
        if (task.isSuccessful()) {
            observer.update(app);
        } else {
            // The activity is present by now because InitThread waited for it before any sign-in.
            final Activity activity = domain.activityLauncher.activity;
            activity.runOnUiThread(new AuthFailureNotifier(this, task, activity, app, observer));
        }
    }
}
