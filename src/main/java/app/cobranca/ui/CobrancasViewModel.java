/*
 * Holds what the charges screen depends on: a repository of pending operations, an activity gate,
 * the terminal API used to read transactions, and a transaction processor. The constructor takes
 * concrete implementations and stores them under their interface types.
 */
package app.cobranca.ui;

import androidx.lifecycle.ViewModel;

import br.com.belveto.contrato.smartpos.SmartPOS;
import app.payment.flow.ReceiptBuilder;
import contract.IntposRepository;
import app.storage.OperationStore;
import pos.callback.ActivityGate;
import pos.callback.TransactionProcessor;
import tef.guard.TefActivityLauncher;

public final class CobrancasViewModel extends ViewModel {

    public final IntposRepository dataSource;
    public final ActivityGate activityLauncher;
    public final SmartPOS smartPos;
    public final TransactionProcessor transactionProcessor;

    public CobrancasViewModel(OperationStore operationStore, TefActivityLauncher activityLauncher, SmartPOS smartPos, ReceiptBuilder transactionProcessor) {
        this.dataSource = operationStore;
        this.activityLauncher = activityLauncher;
        this.smartPos = smartPos;
        this.transactionProcessor = transactionProcessor;
    }
}
