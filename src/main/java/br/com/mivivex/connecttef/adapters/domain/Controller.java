/*
 * Handles one JSON message per call to the method registered as "intpos", decides how the terminal
 * reacts, and answers with the same message serialized back to JSON. The message is compared with
 * the operation the OperationStore currently holds. An ABORT header cancels or removes operations,
 * an SRV header waits for the current one to finish, and any other request is either refused as
 * busy or recorded as received. State is shared only through the store, and
 * ActivityGate.launchTefOrCallback is called after each removal of an operation.
 */
package br.com.mivivex.connecttef.adapters.domain;

import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import contract.IntposRepository;

import com.google.gson.Gson;

import pos.callback.ActivityGate;

import java.util.Collections;

import app.intpos.IntposMethod;

import app.storage.OperationStore;

public class Controller {

    private final IntposRepository intposRepositoryPort;
    private final ActivityGate presentationUserCase;

    public Controller(IntposRepository intposRepositoryPort, ActivityGate presentationUserCase) {
        this.intposRepositoryPort = intposRepositoryPort;
        this.presentationUserCase = presentationUserCase;
    }

    /**
     * Recebe uma informação sobre uma transação e devolve a resposta em json
     */
    @IntposMethod("intpos")
    public String onDataChange(String dados) {
        Gson gson = new Gson();
        // The repository port must really be an OperationStore, because its concrete methods and
        // its gson and confirmStore fields are used below.
        OperationStore repository = ((OperationStore) intposRepositoryPort);
        DomainModelIntpos intpos = repository.getCurrentOperation();
        // The header and flags of this parsed message choose the path: ABORT, SRV, ADM with
        // tipoTransacaoADM "04", and naoExecutar.
        DomainModelIntpos mensagem = gson.fromJson(dados,DomainModelIntpos.class);

        if (abortarOperacao(mensagem)) {

            // An abort for an operation other than the current one looks for it among the pending
            // operations. The caller is told it was cancelled whether or not a pending match is
            // found.
            if (intpos != null && !intpos.getIdentificacao().equals(mensagem.getIdentificacao())) {
                for (Object pendente : repository.getPendingOperations()) {
                    // Pending entries come back as generic objects, so each is round-tripped
                    // through JSON before its identification can be read.
                    DomainModelIntpos _intpos = gson.fromJson(gson.toJson(pendente), DomainModelIntpos.class);
                    if (_intpos.getIdentificacao().equals(mensagem.getIdentificacao())) {
                        repository.removeOperation(mensagem.getIdentificacao(), mensagem.getHash());

                        presentationUserCase.launchTefOrCallback();

                        break;
                    }
                }

                /* <!-- envia resposta para o chamador --> */
                mensagem.setTextoEspecialOperador("Operação cancelada pelo operador");
                mensagem.setStatusOperacao(DomainModelStatusOperacao.OPERACAO_CANCELADA);
                return gson.toJson(mensagem);
            }
            else if (intpos != null && intpos.getStatusOperacao() == DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE) {
                // The current operation has already gone to the acquirer, so it is marked
                // cancelled and that status is persisted.
                intpos.setTextoEspecialOperador("Operação cancelada pelo operador");
                intpos.setStatusOperacao(DomainModelStatusOperacao.OPERACAO_CANCELADA);
                repository.updateStatus(intpos, intpos.getStatusOperacao());
            }
            else if(intpos != null && intpos.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS) {
                // A current operation that was only received at the POS is marked confirmed
                // instead of cancelled.
                repository.markConfirmed(intpos.getIdentificacao());
            }

            // Also reached when there is no current operation; the reply echoes the abort message
            // with its status left as sent.
            repository.removeOperation(mensagem.getIdentificacao(), mensagem.getHash());

            presentationUserCase.launchTefOrCallback();

            return gson.toJson(mensagem);
        } else {
            if (mensagem.getHeader().equals("SRV")) {
                // Polls the store once per second until no operation is current. An interrupt
                // restores the interrupt flag and stops waiting, leaving intpos as last read, so
                // the busy check below may still refuse.
                while (intpos != null) {
                    try {
                        intpos = repository.getCurrentOperation();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }

        // Busy refusal applies when an operation is current and the request is neither a cache
        // clear (ADM with type 04) nor marked naoExecutar. The refusal itself is stored as a
        // result.
        if ((intpos != null && (!limparCache(mensagem) && !mensagem.naoExecutar))) {
            mensagem.setTextoEspecialOperador("Terminal ocupado, tente novamente mais tarde");
            mensagem.setStatusOperacao(DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
            repository.saveResult(mensagem, repository.gson.toJson(mensagem));
            return gson.toJson(mensagem);
        } else {
            mensagem.setTextoEspecialOperador("Solicitação recebida com sucesso no terminal");
            mensagem.setStatusOperacao(DomainModelStatusOperacao.RECEBIDA_POS);
            // Executable requests reset the history before becoming the current received
            // operation; CobrancasActivity.confirmarOperacao makes the same two calls in the same
            // order.
            if (!mensagem.naoExecutar) {
                repository.clearHistory();
                repository.updateStatus(mensagem, mensagem.getStatusOperacao());
            } else {
                // Non-executing requests are stored and marked synced only while confirmStore
                // holds no true flag for their hash.
                if (!repository.confirmStore.getBoolean(mensagem.getHash(), false)) {
                    repository.saveResult(mensagem, repository.gson.toJson(mensagem));
                    repository.markSynced(Collections.singletonList(mensagem));
                }
            }
            return gson.toJson(mensagem);
        }
    }

    private boolean abortarOperacao(DomainModelIntpos mensagem) {
        return mensagem.getHeader().equals("ABORT");
    }

    private boolean limparCache(DomainModelIntpos mensagem) {
        // Only an ADM request whose tipoTransacaoADM equals "04" counts, and such a request
        // bypasses the busy refusal.
        return mensagem.getHeader().equals("ADM") &&
                "04".equals(mensagem.tipoTransacaoADM);
    }

}
