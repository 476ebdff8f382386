package checkout;

import android.content.Context;

import app.encoding.Base64Encoder;
import app.storage.KeyStoreLoader;
import app.storage.OperationStore;
import app.sync.OperationSyncManager;

import br.com.mivivex.connecttef.adapters.server.ServerAdapter;

import modules.DomainModuleSpec;

import controller.FlowService;
import app.payment.flow.OperationContext;
import services.HelperService;
import app.payment.flow.ReceiptBuilder;
import app.payment.flow.TerminalLinker;

import tef.guard.TefActivityLauncher;

/**
 * The constructor builds only the parts that need no PosController. operationContext,
 * terminalLinker and flowService stay null until initialize runs.
 */
public final class DomainModule implements DomainModuleSpec {
    public final Base64Encoder encoder;
    public final TefActivityLauncher activityLauncher;
    public final ReceiptBuilder receiptBuilder;
    public final HelperService helperService;
    public FlowService flowService;
    public TerminalLinker terminalLinker;
    public final String posIdentifier;
    public OperationContext operationContext;

    public Base64Encoder getEncoder() {
        return encoder;
    }

    public TefActivityLauncher getActivityLauncher() {
        return activityLauncher;
    }

    public DomainModule(Context context, String posIdentifier) {
        this.posIdentifier = posIdentifier;
        this.encoder = new Base64Encoder();
        this.activityLauncher = new TefActivityLauncher(context);
        this.receiptBuilder = new ReceiptBuilder(posIdentifier);
        this.helperService = new HelperService();
    }

    public void initialize(final Context context, final PosController external, final ServerAdapter serverAdapter, OperationSyncManager operationSyncManager) {
        // The activity launcher and the receipt builder both report to the same error handler.
        this.activityLauncher.errorHandler = external.errorHandler;
        this.receiptBuilder.errorHandler = external.errorHandler;
        // fails fast when the helper store is missing
        this.helperService.store.getClass();
        this.operationContext = new OperationContext(
                new KeyStoreLoader(context, external.errorHandler), encoder, external.errorHandler);
        this.terminalLinker = new TerminalLinker(external.authManager, external.errorHandler, posIdentifier, operationSyncManager);
        // Each call creates a new TransactionFlow from external.
        this.flowService = new FlowService(external.operationStore, this.activityLauncher, new TransactionFlow(external), this.receiptBuilder, external.errorHandler,
                external.authManager, serverAdapter, operationSyncManager, external.dataStore);
    }

    /**
     * Called before initialize in Terminal, so the activity launcher already has its operation
     * store.
     */
    public void setSettings(OperationStore operationStore) {
        this.activityLauncher.intposSource = operationStore;
    }
}
