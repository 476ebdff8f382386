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
    public final ActivityGate dataStore;
    public final SmartPOS smartPos;
    public final TransactionProcessor transactionProcessor;

    public CobrancasViewModel(OperationStore operationStore, TefActivityLauncher dataStore, SmartPOS smartPos, ReceiptBuilder transactionProcessor) {
        this.dataSource = operationStore;
        this.dataStore = dataStore;
        this.smartPos = smartPos;
        this.transactionProcessor = transactionProcessor;
    }
}
