/*
 * Contract that lists options by passing a list of Item<String> to the callback rather than
 * returning it.
 */
package br.com.belveto.contrato.smartpos.app;

import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import java.util.List;

public interface FormasPagamentoUserCase {
    void listarFormasPagamento(Observer<List<Item<String>>> callback);
}
