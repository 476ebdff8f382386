/*
 * Checked exception carrying a message plus a separate code string, read through getCode.
 */
package br.com.belveto.contrato.smartpos.domain.exceptions;

public class POSException extends Exception {
    private final String code;

    public POSException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
