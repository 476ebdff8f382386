/*
 * Storage for payment operations: one current-operation slot plus pending ones. Callers read them,
 * change status, mark confirmed by hash or synced in bulk, remove by identification and hash, and
 * clear the slot.
 */
package contract;

import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import java.util.ArrayList;
import java.util.List;

public interface IntposRepository {
    DomainModelIntpos getCurrentOperation();

    ArrayList getPendingOperations();

    void markConfirmed(String hash);

    void markSynced(List operacoes);

    DomainModelIntpos updateStatus(DomainModelIntpos operacao, DomainModelStatusOperacao tipoStatus);

    void removeOperation(String identificacao, String hash);

    void saveExecutedOperation(DomainModelIntpos operacao);

    void clearCurrentOperation();
}
