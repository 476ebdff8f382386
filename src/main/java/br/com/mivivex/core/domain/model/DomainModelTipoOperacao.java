/*
 * Four operation kinds; the trailing comma after the last constant is legal Java.
 */
package br.com.mivivex.core.domain.model;

public enum DomainModelTipoOperacao {
    TRANSACAO,
    REIMPRESSAO,
    IMPRESSAO,
    CANCELAR_OPERACAO,
}
