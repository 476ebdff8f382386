/*
 * Both constructors tag the exception with ErroType.DEVICE_NOT_ACTIVATED.name() as POSException's
 * second argument; the no-argument form supplies a fixed message.
 */
package br.com.belveto.contrato.smartpos.domain.exceptions;

import br.com.belveto.contrato.smartpos.domain.model.ErroType;

public class AtivacaoPendenteException extends POSException {
    public AtivacaoPendenteException(String message) {
        super(message, ErroType.DEVICE_NOT_ACTIVATED.name());
    }

    public AtivacaoPendenteException() {
        super("O dispositivo nÃ£o estÃ¡ ativado", ErroType.DEVICE_NOT_ACTIVATED.name());
    }
}
