/*
 * Contract whose two query methods answer through observers, with a list of Item<String> and a
 * String, while atualizarTerminais returns nothing.
 */
package br.com.belveto.contrato.smartpos.app;

import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import java.util.List;

public interface TerminaisUserCase {
    void listarTerminais(Observer<List<Item<String>>> observer);
    void obterQrCode(Observer<String> observer);
    void atualizarTerminais();
}
