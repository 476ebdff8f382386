/*
 * Supplies a SmartPOS instance to code that depends on the contract.
 */
package br.com.belveto.contrato.smartpos.app;

import br.com.belveto.contrato.smartpos.SmartPOS;

public interface SmartPOSDeps {
    SmartPOS getSmartPOS();
}
