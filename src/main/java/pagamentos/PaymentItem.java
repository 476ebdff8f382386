/*
 * One payment within a sale: its type and amount, an installment count that starts at 1, and
 * mutable sale and status fields.
 */
package pagamentos;

import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

import java.util.UUID;

public final class PaymentItem {

    /**
     * A random id of 10 hex characters that PaymentStore.removeItem matches on.
     */
    public final String uuid = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 10);
    public final DomainModelTipoTransacao tipo;
    public final double valor;
    public int installments;
    public Transacao sale;
    public int status;

    public PaymentItem(final DomainModelTipoTransacao tipo, final double valor) {
        this.tipo = tipo;
        this.valor = valor;
        installments = 1;

    }
}
