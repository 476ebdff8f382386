/*
 * Contract that takes an amount and delivers a list of Item<Integer> to the callback instead of
 * returning it, and may throw POSException.
 */
package br.com.belveto.contrato.smartpos.app;

import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import java.util.List;

public interface CalcularParcelasUserCase {
    void calcularParcelas(double valor, Observer<List<Item<Integer>>> callback) throws POSException;
}
