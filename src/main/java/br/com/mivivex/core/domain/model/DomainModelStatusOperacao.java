/*
 * Operation statuses; setStatusOperacao writes name() into historico, so renaming a constant
 * changes that stored text.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public enum DomainModelStatusOperacao {
    RECEBIDA_POS,
    ENVIADA_ADIQUIRENTE,
    AUTORIZADA_ADIQUIRENTE,
    CONFIRMADA_ADIQUIRENTE,
    NAO_CONFIRMADA_ADIQUIRENTE,
    CANCELADA_ADIQUIRENTE,
    NEGADA_ADIQUIRENTE,
    OPERACAO_CANCELADA
}
