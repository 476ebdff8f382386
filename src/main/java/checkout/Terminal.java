package checkout;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.encoding.Base64Encoder;
import app.storage.OperationStore;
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

import tef.guard.TefActivityLauncher;

/**
 * The constructor wires every module, then starts InitThread as its last step.
 */
public final class Terminal implements ModuleApplication {

    public static final int DEFAULT_CODE = 0;
    public final DomainModule domain;
    public final PosController external;
    public final OperationSyncManager connection;
    public AlertDialog loadingDialog;

    public Terminal(Context context, String terminalId) {
        this.domain = new DomainModule(context, terminalId);
        final Base64Encoder base64Encoder = domain.getEncoder();
        final TefActivityLauncher activityLauncher = domain.getActivityLauncher();
        this.external = new PosController(context, base64Encoder, activityLauncher);
        external.onAppClosed(domain.getActivityLauncher());
        domain.setSettings(external.getOperationStore());
        final OperationStore operationStore = external.getOperationStore();
        // domainModule() returns domain, so store, store2 and store3 are the same activityLauncher.
        final TefActivityLauncher store = ((DomainModule) domainModule()).getActivityLauncher();
        final Controller controller = new Controller(operationStore, store);
        // Receives this during construction. It reads domain.operationContext only when a stamp is
        // built, and operationContext is set by domain.initialize below.
        final SignedStamp signedStamp = new SignedStamp(this, terminalId);
        final ServerController serverController = new ServerController(signedStamp, controller);
        final FileLogger fileLogger = external.getErrorHandler();
        final OperationStore operationStore2 = external.getOperationStore();
        final TefActivityLauncher store2 = domain.getActivityLauncher();
        final ControllerAdapter controllerAdapter = new ControllerAdapter(fileLogger, operationStore2, store2);
        final ServerAdapter serverAdapter = new ServerAdapter(serverController, controllerAdapter);
        final FileLogger fileLogger2 = external.getErrorHandler();
        final OperationStore operationStore3 = external.getOperationStore();
        final TransactionFlow transactionFlow = external.newTransactionFlow();
        final TefActivityLauncher store3 = ((DomainModule) domainModule()).getActivityLauncher();
        this.connection = new OperationSyncManager(transactionFlow, operationStore3, fileLogger2, store3);
        // Must come after connection is assigned, because it passes connection on.
        domain.initialize(context, external, serverAdapter, connection);
        // Started last, so every field the thread reads is already assigned.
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
        // An existing anonymous user skips the network call and notifies at once. Otherwise a new
        // anonymous sign-in runs.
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
            // InitThread has already waited for this activity to be non-null.
            final Activity activity = domain.activityLauncher.activity;
            activity.runOnUiThread(new AuthFailureNotifier(this, task, activity, app, observer));
        }
    }
}
