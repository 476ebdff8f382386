/*
 * Exception with a fixed message, tagged with ErroType.PAYMENT_NOT_SUPPORTED.name() as
 * POSException's second argument.
 */
package br.com.belveto.contrato.smartpos.domain.exceptions;

import br.com.belveto.contrato.smartpos.domain.model.ErroType;

public class PagamentoNaoSuportadoException extends POSException {
    public PagamentoNaoSuportadoException() {
        super("Tipo de pagamento nÃ£o suportado", ErroType.PAYMENT_NOT_SUPPORTED.name());
    }
}
