/*
 * Wires the payment flow once. Every handler gets the shared TransactionFlow and OperationStore;
 * six also get the launcher and logger, and three get the receipt builder. Only the dispatcher
 * receives the auth manager, server adapter and sync manager, and only ServiceProcessor the
 * advertisement syncer. Callers reach all of it through the single flow field.
 */
package controller;

import app.activation.AuthManager;
import app.payment.flow.AdminOperationHandler;
import app.payment.flow.CancelTransactionHandler;
import app.payment.flow.ConfirmationHandler;
import app.payment.flow.DefaultOperationHandler;
import app.payment.flow.NcnHandler;
import app.payment.flow.NoopOperationHandler;
import app.payment.flow.ReceiptBuilder;
import app.payment.flow.ServiceProcessor;
import app.payment.flow.TransactionDispatcher;
import app.storage.OperationStore;
import app.sync.OperationSyncManager;
import br.com.mivivex.connecttef.adapters.server.ServerAdapter;
import checkout.FileLogger;
import checkout.TransactionFlow;
import media.sync.AdvertisementSyncer;
import tef.guard.TefActivityLauncher;

/**
 * Builds the operation handlers and the dispatcher that runs them.
 */
public final class FlowService {
    /**
     * Set once in the constructor; the handlers it holds are otherwise local to that constructor.
     */
    public final TransactionDispatcher flow;

    public FlowService(OperationStore store, TefActivityLauncher launcher, TransactionFlow transactionFlow,
                       ReceiptBuilder receipts, FileLogger log, AuthManager auth, ServerAdapter server,
                       OperationSyncManager sync, AdvertisementSyncer ads) {
        NcnHandler ncn = new NcnHandler(transactionFlow, launcher, store, log, receipts);
        NoopOperationHandler cnf = new NoopOperationHandler(transactionFlow, store);
        ConfirmationHandler crt = new ConfirmationHandler(transactionFlow, launcher, store, log, receipts);
        CancelTransactionHandler cnc = new CancelTransactionHandler(transactionFlow, launcher, store, log, receipts);
        AdminOperationHandler adm = new AdminOperationHandler(transactionFlow, store, log, launcher);
        DefaultOperationHandler cdp = new DefaultOperationHandler(transactionFlow, store, log, launcher);
        ServiceProcessor srv = new ServiceProcessor(transactionFlow, store, launcher, log, ads);
        // Arguments are positional, so the handler order here must match the TransactionDispatcher
        // constructor's parameter list.
        this.flow = new TransactionDispatcher(store, launcher, transactionFlow, auth, log, ncn, cnf, crt, cnc, adm,
                server, sync, cdp, srv);
    }
}
