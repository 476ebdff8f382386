/*
 * Three status constants, stored on a Transacao through its statusTransacao field.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public enum StatusTransacao {
    APROVADA,
    ESTORNADA,
    PENDETE
}
