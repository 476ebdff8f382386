/*
 * Keeps the life of POS operations as Gson JSON in SharedPreferences: the operation in progress, a
 * status history and response copies in stateStore, a pending queue and confirmation flags keyed
 * by hash, per-hash snapshots, and a rolling log of executed operations. updateStatus is the main
 * path. It appends each status to the history. For a finishing status it also copies the result to
 * the response keys, removes the operation from the queue and calls launchTefOrCallback.
 */
package app.storage;

import android.content.SharedPreferences;
import android.util.Log;

import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import contract.ErrorListener;
import contract.IntposRepository;

import com.google.gson.Gson;

import pos.callback.ActivityGate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import checkout.FileLogger;

public final class OperationStore implements IntposRepository {

    public final SharedPreferences stateStore;
    public final SharedPreferences hashStore;
    public final SharedPreferences pendingStore;
    public final Gson gson;
    /**
     * Must be set before markSynced, updateStatus or removeOperation runs, because they call
     * it.
     */
    public ActivityGate listener;
    public final SharedPreferences confirmStore;

    public final ErrorListener logger;

    public final SharedPreferences extraStore;
    public final SharedPreferences executedStore;


    public OperationStore(SharedPreferences stateStore, SharedPreferences hashStore, SharedPreferences pendingStore, SharedPreferences confirmStore, SharedPreferences extraStore, SharedPreferences executedStore, FileLogger fileLogger) {
        this.stateStore = stateStore;
        this.hashStore = hashStore;
        this.pendingStore = pendingStore;
        gson = new Gson();
        this.confirmStore = confirmStore;
        logger = fileLogger;
        this.extraStore = extraStore;
        this.executedStore = executedStore;

    }


    @Override
    public final DomainModelIntpos getCurrentOperation() {
        String jsonOperacao = stateStore.getString("mivivex::operacao_em_execucao", null);
        // Gson returns null for a null string, so with no stored operation the method returns
        // null; the history lives under its own key and is reattached on each read.
        DomainModelIntpos operacao = gson.fromJson(jsonOperacao, DomainModelIntpos.class);
        if (operacao != null) {
            operacao.setHistorico(stateStore.getString("mivivex:historico", ""));
        }
        return operacao;
    }

    @Override
    public final ArrayList getPendingOperations() {
        ArrayList pendentes = new ArrayList<>();
        // One deserialized operation is added per queue key; the raw list holds DomainModelIntpos
        // objects.
        for (String key : pendingStore.getAll().keySet()) {
            String jsonOperacao = pendingStore.getString(key, null);
            DomainModelIntpos operacao = gson.fromJson(jsonOperacao, DomainModelIntpos.class);
            pendentes.add(operacao);
        }

        return pendentes;
    }


    @Override
    public final void markConfirmed(String hash) {
        confirmStore.edit().putBoolean(hash, true).apply();
    }

    @Override
    public final void markSynced(List operacoes) {
        // desfazer starts true only for a non-empty list and stays true only if every operation
        // has naoExecutar; e.g. [true, false] saves the first with a sync date but skips the
        // listener, and an empty list never calls it.
        boolean desfazer = operacoes.size() > 0;
        for (DomainModelIntpos operacao : (List<DomainModelIntpos>) operacoes) {
            desfazer &= operacao.naoExecutar;
            if (operacao.naoExecutar) {
                operacao.setDataSincronizacao(new Date());
                // Writing under the same hash replaces the queued JSON, so the operation stays
                // queued with its new sync date.
                pendingStore.edit().putString(operacao.getHash(), gson.toJson(operacao)).apply();
            }
        }
        if (desfazer) {
            listener.launchTefOrCallback();
        }
    }


    @Override
    public final DomainModelIntpos updateStatus(DomainModelIntpos operacao, DomainModelStatusOperacao tipoStatus) {
        // A null naoSincronizar counts as false; the flag is read before being reset, so the
        // stored JSON carries false while this call still honours the original value.
        boolean naoSincronizar = operacao.naoSincronizar != null && operacao.naoSincronizar;
        operacao.naoSincronizar = false;
        operacao.setStatusOperacao(tipoStatus);
        String historico = stateStore.getString("mivivex:historico", "");
        // Each call appends the status name plus "||"; e.g. RECEBIDA_POS then ENVIADA_ADIQUIRENTE
        // gives "RECEBIDA_POS||ENVIADA_ADIQUIRENTE||".
        stateStore.edit().putString("mivivex:historico", historico + tipoStatus.name() + "||").apply();
        Log.d("mivivex:historico", tipoStatus.name());
        boolean finalizar = false;
        String operacaoString = "";

        // These three statuses are intermediate and only serialize the operation; any other status
        // finishes it, and it is marked executed before the JSON is built, so every copy below
        // carries that flag.
        if (operacao.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS ||
                operacao.getStatusOperacao() == DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE ||
                operacao.getStatusOperacao() == DomainModelStatusOperacao.OPERACAO_CANCELADA) {
            operacaoString = gson.toJson(operacao);
        } else {
            finalizar = true;
            operacao.setExecutada(true);
            operacaoString = gson.toJson(operacao);


            // Atualiza todos os sharedpreference de obtenção do retorno da operação
            stateStore.edit().putString("mivivex::operacao_response_ui", operacaoString).apply();
            stateStore.edit().putString("mivivex::operacao_response_api_internal", operacaoString).apply();
            stateStore.edit().putString("mivivex::operacao_response_api_external", operacaoString).apply();
            stateStore.edit().putString("mivivex::operacao_ultima_execucao", operacaoString).apply();

            // The hash snapshot is skipped when syncing was switched off for this operation, or
            // when a naoExecutar operation ends in NEGADA_ADIQUIRENTE.
            if (!naoSincronizar && !(operacao.naoExecutar && operacao.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE)) {
                saveResult(operacao, gson.toJson(operacao));
            }


            // A NEGADA_ADIQUIRENTE operation stays in the pending queue; each other finishing
            // status removes it by hash.
            if (operacao.getStatusOperacao() != DomainModelStatusOperacao.NEGADA_ADIQUIRENTE) {
                // remove a operação da fila
                pendingStore.edit().remove(operacao.getHash()).apply();
            }


            if (operacao.getStatusOperacao() == DomainModelStatusOperacao.CANCELADA_ADIQUIRENTE) {
                // Only CANCELADA_ADIQUIRENTE records its finalization under
                // "mivivex::ultimo_estorno".
                stateStore.edit().putString("mivivex::ultimo_estorno", operacao.getFinalizacao()).apply();
            }

            listener.launchTefOrCallback();
            Log.d("mivivex:historico", "---------------------------------");
        }

        logger.writeLog("b", "Salvando operação: " + operacaoString);
        // A finished operation that is not awaiting confirmation is written and then at once
        // removed from the in-progress key, so getCurrentOperation returns null afterwards; one
        // awaiting confirmation stays stored.
        if (finalizar && !operacao.getAguardarConfirmacao()) {
            stateStore.edit().putString("mivivex::operacao_em_execucao", operacaoString).apply();
            clearCurrentOperation();
            return operacao;
        }
        // Among intermediate statuses only RECEBIDA_POS also writes a hash snapshot.
        if (tipoStatus == DomainModelStatusOperacao.RECEBIDA_POS)
            saveResult(operacao, operacaoString);
        stateStore.edit().putString("mivivex::operacao_em_execucao", operacaoString).apply();
        return operacao;
    }


    @Override
    public final void removeOperation(String identificacao, String idOperacaoRemover) {
        Set<String> filaLocal = pendingStore.getAll().keySet();
        for (String key : filaLocal) {
            String jsonOperacao = pendingStore.getString(key, null);
            DomainModelIntpos operacao = gson.fromJson(jsonOperacao, DomainModelIntpos.class);

            // An entry matches if its hash or identificacao equals either argument; only the first
            // match is removed, with the confirmation flags under idOperacaoRemover and under the
            // matched key.
            if (operacao.getHash().equals(idOperacaoRemover) ||
                    operacao.getIdentificacao().equals(idOperacaoRemover) ||
                    operacao.getHash().equals(identificacao) ||
                    operacao.getIdentificacao().equals(identificacao)) {

                pendingStore.edit().remove(key).apply();

                confirmStore.edit().remove(idOperacaoRemover).apply();
                confirmStore.edit().remove(key).apply();
                break;
            }
        }

        // The listener is called whether or not any entry matched.
        listener.launchTefOrCallback();
    }


    @Override
    public final void saveExecutedOperation(DomainModelIntpos operacao) {
        try {
            if (operacao.isExecutada()) {
                String jsonOperacao = gson.toJson(operacao);
                // Each executed operation is keyed by the current time in milliseconds, which the
                // numeric sort below depends on.
                executedStore.edit().putString(String.valueOf(System.currentTimeMillis()), jsonOperacao).apply();

                List<Long> timestamps = new ArrayList<>();
                for (String key : executedStore.getAll().keySet()) {
                    timestamps.add(Long.parseLong(key));
                }

                // Ordenar em ordem decrescente (do mais recente para o mais antigo)
                Collections.sort(timestamps, Collections.reverseOrder());

                // Se houver mais de 20 operações, remover as mais antigas
                if (timestamps.size() > 20) {
                    // After the newest-first sort, indices from 20 onward are the oldest; e.g.
                    // with 23 entries the 3 oldest are removed, leaving 20.
                    List<Long> timestampsToRemove = timestamps.subList(20, timestamps.size());

                    SharedPreferences.Editor editor = executedStore.edit();
                    for (Long timestamp : timestampsToRemove) {
                        editor.remove(String.valueOf(timestamp));
                    }
                    editor.apply();
                }

            }
        } catch (Exception e) {
            // A failure here, such as a non-numeric key, is only logged, and the snapshot check
            // below still runs.
            this.logger.logException(e);
        }


        String jsonOperacaoHash = hashStore.getString(operacao.getHash(), null);
        DomainModelIntpos operacaoHash = gson.fromJson(jsonOperacaoHash, DomainModelIntpos.class);
        // With no snapshot stored for this hash there is nothing to compare.
        if (operacaoHash == null) return;

        // se o histórico / status não mudou, remove o hash de consulta
        if (operacao.getStatusOperacao() == operacaoHash.getStatusOperacao() &&
                operacao.isExecutada() == operacaoHash.isExecutada() &&
                String.valueOf(operacao.getStatusTransacao()).equals(String.valueOf(operacaoHash.getStatusTransacao())) &&
                operacao.getHistorico().equals(operacaoHash.getHistorico())) {

            // String.valueOf turns a null statusTransacao into "null", so two nulls compare equal;
            // when all four fields match, the snapshot is dropped.
            hashStore.edit().remove(operacao.getHash()).apply();
        }
    }

    public final void saveResult(DomainModelIntpos operacao, String operacaoString) {
        // Overwrites any earlier snapshot for the same hash.
        hashStore.edit().putString(operacao.getHash(), operacaoString).apply();
    }


    public final DomainModelIntpos getLastExecution() {
        // Reads the copy that updateStatus writes each time it finishes an operation; returns null
        // if none was ever written.
        String json = stateStore.getString("mivivex::operacao_ultima_execucao", null);
        return gson.fromJson(json, DomainModelIntpos.class);
    }

    public final void recordError(String erro) {
        logger.writeLog("b", erro);
        String historico = stateStore.getString("mivivex:historico", "");
        // OPERACAO_CANCELADA is appended to the history at most once, while the error text under
        // "mivivex::erro" is replaced on every call.
        if (!historico.contains(DomainModelStatusOperacao.OPERACAO_CANCELADA.name())) {
            historico = historico.concat(DomainModelStatusOperacao.OPERACAO_CANCELADA.name()).concat("||");
            stateStore.edit().putString("mivivex:historico", historico).apply();
        }
        stateStore.edit().putString("mivivex::erro", erro).apply();
    }

    public final void clearCurrentOperation() {
        stateStore.edit().remove("mivivex::operacao_em_execucao").apply();
    }

    public final void clearHistory() {
        DomainModelIntpos currentOperation = getCurrentOperation();
        // The history is kept only while the current operation's header is "CNF" or "NCN"; with no
        // current operation it is cleared.
        if (currentOperation == null || !(currentOperation.getHeader().equals("CNF") || currentOperation.getHeader().equals("NCN"))) {
            stateStore.edit().remove("mivivex:historico").apply();
        }
    }

    public final void clearResponse() {
        // Only the UI response copy is removed; the internal, external and last-execution copies
        // remain.
        stateStore.edit().remove("mivivex::operacao_response_ui").apply();
    }

}
