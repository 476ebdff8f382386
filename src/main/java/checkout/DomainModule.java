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
 * The constructor builds only the parts that need no PosController. gatewayService,
 * transactionService and flowService stay null until initialize runs.
 */
public final class DomainModule implements DomainModuleSpec {
    public final Base64Encoder signer;
    public final TefActivityLauncher preferenceStore;
    public final ReceiptBuilder merchantConfig;
    public final HelperService helperService;
    public FlowService flowService;
    public TerminalLinker transactionService;
    public final String posIdentifier;
    public OperationContext gatewayService;

    public Base64Encoder getSigner() {
        return signer;
    }

    public TefActivityLauncher getPreferenceStore() {
        return preferenceStore;
    }

    public DomainModule(Context context, String posIdentifier) {
        this.posIdentifier = posIdentifier;
        this.signer = new Base64Encoder();
        this.preferenceStore = new TefActivityLauncher(context);
        this.merchantConfig = new ReceiptBuilder(posIdentifier);
        this.helperService = new HelperService();
    }

    public void initialize(final Context context, final PosController external, final ServerAdapter serverAdapter, OperationSyncManager operationSyncManager) {
        // The preference store and the merchant config both report to the same error handler.
        this.preferenceStore.errorHandler = external.errorHandler;
        this.merchantConfig.errorHandler = external.errorHandler;
        // fails fast when the helper store is missing
        this.helperService.store.getClass();
        this.gatewayService = new OperationContext(
                new KeyStoreLoader(context, external.errorHandler), signer, external.errorHandler);
        this.transactionService = new TerminalLinker(external.appPrefs, external.errorHandler, posIdentifier, operationSyncManager);
        // Each call creates a new TransactionFlow from external.
        this.flowService = new FlowService(external.operationStore, this.preferenceStore, new TransactionFlow(external), this.merchantConfig, external.errorHandler,
                external.appPrefs, serverAdapter, operationSyncManager, external.dataStore);
    }

    /**
     * Called before initialize in Terminal, so the preference store already has its operation
     * store.
     */
    public void setSettings(OperationStore operationStore) {
        this.preferenceStore.intposSource = operationStore;
    }
}
