/*
 * Takes operation requests from the remote list and applies them to the terminal's local operation
 * store, and pushes operations back to a remote node. uploadOperation writes an operation under
 * its uuidGerenciador child and blocks until the write reports completion. handleIncoming chooses
 * the path for each request from its header and flags: it cancels, waits for the terminal to be
 * free, rejects the request as busy, overrides the current operation, or records the request as
 * received. cancelOperation then settles the stored state of the operation being cancelled.
 * SyncDataListener reads and writes syncing, listRef and listener, and remoteRef must be assigned
 * before uploadOperation runs.
 */
package app.sync;

import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import contract.IntposRepository;
import contract.OperationObserver;
import contract.ErrorListener;
import contract.PaymentGateway;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import pos.callback.ActivityGate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import app.storage.OperationStore;
import checkout.FileLogger;
import checkout.TransactionFlow;
import tef.guard.TefActivityLauncher;

public final class OperationSyncManager implements OperationObserver {

    public final IntposRepository storage;
    public final ErrorListener logger;
    public final PaymentGateway gateway;
    public final ActivityGate notifier;
    public FirebaseUser currentUser;
    /**
     * The node SyncDataListener detaches from during a batch and re-attaches to afterwards.
     */
    public DatabaseReference listRef;
    /**
     * True while SyncDataListener is handling a batch, so that change callbacks arriving during
     * that batch return at once.
     */
    public boolean syncing;
    public SyncDataListener listener;
    public DatabaseReference remoteRef;

    /**
     * The parameters have concrete types and the final fields are set only here, so the later
     * casts of storage to OperationStore and of gateway to TransactionFlow always succeed.
     */
    public OperationSyncManager(
            TransactionFlow gateway,
            OperationStore storage,
            FileLogger logger,
            TefActivityLauncher notifier
    ) {
        this.logger = logger;
        this.storage = storage;
        this.gateway = gateway;
        this.notifier = notifier;
    }

    /**
     * The pushed value is a one-element list holding the operation's Gson JSON. The caller must
     * not be the thread that runs the completion listener, because the loop below waits for that
     * listener.
     */
    public final boolean uploadOperation(DomainModelIntpos operacao) {
        /* Lista que você quer enviar */

        AtomicBoolean resultado = new AtomicBoolean(false);
        // The listener writes these flags from another thread, and the atomics make those writes
        // visible to the polling loop.
        AtomicBoolean aguardando  = new AtomicBoolean(true);

        ArrayList<String> data = new ArrayList<>();
        data.add(new Gson().toJson(operacao));
        remoteRef.child(operacao.uuidGerenciador).push().setValue(data).addOnCompleteListener(task -> {

            resultado.set(task.isSuccessful());
            aguardando.set(false);
        });

        // Checks once per second, so the method can return up to about a second after the write
        // completes. An interrupt is rethrown as an unchecked exception.
        while (aguardando.get()) {
            try {
                Thread.sleep(1000); // espera 1s entre verificações
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return resultado.get();
    }

    public static void handleIncoming(OperationSyncManager manager, DomainModelIntpos operacao) {

        // A null header throws here. SyncDataListener catches the exception and logs it.
        if (operacao.getHeader().equals("ABORT")){
            manager.cancelOperation(operacao);
            return;
        }

        DomainModelIntpos operacaoAtual = manager.storage.getCurrentOperation();
        // For "SRV" requests, polls every second until the store has no current operation, so the
        // busy branch below is skipped. Interrupts are printed and the polling goes on.
        if (operacao.getHeader().equals("SRV")){
            while (operacaoAtual != null) {
                try {
                    operacaoAtual = manager.storage.getCurrentOperation();
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // POS ocupado, operação recebida, interrompe a atual
        if (operacaoAtual != null){
            // An "ADM" request with tipoTransacaoADM "04" skips the busy check even when an
            // operation is running. For example, "ADM" with "01" enters the check.
            if(!operacao.getHeader().equals("ADM") || !"04".equals(operacao.tipoTransacaoADM)) {
                // An override cancels the running operation, and the request is then recorded as
                // received below.
                if (operacao.sobreporOperacao) {
                    manager.cancelOperation(operacaoAtual);
                }else if (!operacao.naoExecutar){

                    // nao executar permite apenas consultar se ela ja foi recebida

                    manager.logger.writeLog("d.b", "Terminal ocupado, tente novamente mais tarde");
                    // The busy rejection is stored as a denied result, and the request is not
                    // queued. A busy request with naoExecutar set skips this and goes to the
                    // lookup further down.
                    operacao.setTextoEspecialOperador("Terminal ocupado, tente novamente mais tarde");
                    operacao.setStatusOperacao(DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                    OperationStore store = (OperationStore) manager.storage;
                    store.saveResult(operacao, store.gson.toJson(operacao));
                    return;

                }
            }
        }

        // Reached when the terminal is idle, after an "SRV" wait, after an override, for "ADM"
        // type "04", or for a naoExecutar query.
        operacao.setTextoEspecialOperador("Solicitação recebida com sucesso no terminal");
        operacao.setStatusOperacao(DomainModelStatusOperacao.RECEBIDA_POS);

        if (!operacao.naoExecutar){
            manager.logger.writeLog("d.b", "Operação recebida com sucesso");
            ((OperationStore) manager.storage).clearHistory();
            manager.storage.updateStatus(operacao, DomainModelStatusOperacao.RECEBIDA_POS);
        }else{

            //nao executar permite apenas consultar se ela ja foi recebida

            if (!((OperationStore) manager.storage).confirmStore.getBoolean(operacao.getHash(), false)){

                // The confirmStore has no true flag under this hash, so the request is saved with
                // the RECEBIDA_POS status set above and marked synced. When the flag is true,
                // nothing is stored.
                manager.logger.writeLog("d.b", "Operação não encontrada para cancelamento");
                OperationStore store = (OperationStore) manager.storage;
                store.saveResult(operacao, store.gson.toJson(operacao));
                manager.storage.markSynced(Collections.singletonList(operacao));
            }

        }

    }

    /**
     * There are three cases: the request targets a queued operation, the running operation, or
     * none.
     */
    public final void cancelOperation(DomainModelIntpos operacao) {
        DomainModelIntpos atual = storage.getCurrentOperation();
        if (atual != null && !atual.getIdentificacao().equals(operacao.getIdentificacao())) {

            // operação na fila
            ArrayList<Object> fila = storage.getPendingOperations();
            Gson gson = new Gson();
            for (Object item : fila) {
                // The pending list holds untyped items, so each one is reserialized and parsed
                // before its identificacao is compared. If there is no match, nothing changes.
                DomainModelIntpos element = gson.fromJson(gson.toJson(item), DomainModelIntpos.class);
                if (element.getIdentificacao().equals(operacao.getIdentificacao())) {
                    storage.removeOperation(operacao.getIdentificacao(), operacao.getHash());

                    notifier.launchTefOrCallback();
                    return;
                }
            }
            return;
        }
        // Operacao está sendo enviada para o servidor
        while (atual != null && atual.getStatusOperacao() == DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE) {
            TransactionFlow flow = (TransactionFlow) gateway;
            try {
                flow.controller.smartPOSDeps.getSmartPOS().cancelarOperacao();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            atual = storage.getCurrentOperation();
        }

        // operacao já foi tratada pelo app
        if (atual == null || atual.getStatusOperacao() == DomainModelStatusOperacao.OPERACAO_CANCELADA) {
            storage.removeOperation(operacao.getIdentificacao(), operacao.getHash());
            notifier.launchTefOrCallback();
            return;
        }

        // While it is still RECEBIDA_POS, the operation is marked denied with an operator message
        // and is not removed.
        if (atual.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS){
            atual.setTextoEspecialOperador("Operação cancelada pelo usuário");
            storage.updateStatus(atual, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
            return;
        }


        // For any other status, the running operation is confirmed, removed, and
        // launchTefOrCallback is called, as on the other removal paths.
        storage.markConfirmed(atual.getIdentificacao());
        storage.removeOperation(atual.getIdentificacao(), atual.getHash());
        notifier.launchTefOrCallback();
    }

}
