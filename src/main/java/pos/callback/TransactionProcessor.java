/*
 * Applies a terminal transaction to an intpos record, with one method for a sale and one for a
 * reversal, each returning the resulting record.
 */
package pos.callback;

import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

public interface TransactionProcessor {

    DomainModelIntpos processTransaction(DomainModelIntpos intpos, Transacao transacao);

    DomainModelIntpos reverseTransaction(DomainModelIntpos intpos, Transacao transacao);

}
