/*
 * Holds a message list and two permission flags.
 */
package br.com.mivivex.core.domain.model;

import java.util.ArrayList;
import java.util.List;

public class ApiModelAssinatura {
    public List<String> mensagem = new ArrayList<>();
    public boolean permitirFacilitador;
    public boolean permitirRecursosOnline;

    public List<String> getMensagem() {
        // Replaces a null list, for example one set on the public field, so callers always get a
        // list.
        if (mensagem == null) mensagem = new ArrayList<>();
        return mensagem;
    }
}
