/*
 * Two kind constants, stored on a Transacao through its tipoTransacao field.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public enum TipoTransacao {
    PAGAMENTO,
    ESTORNO
}
