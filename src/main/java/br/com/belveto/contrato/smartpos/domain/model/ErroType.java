/*
 * Constant names, read through name(), are the tags the exceptions pass to POSException, so
 * renaming a constant changes its tag.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public enum ErroType {
    DEVICE_NOT_ACTIVATED,
    PAYMENT_NOT_SUPPORTED
}
