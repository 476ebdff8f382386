/*
 * Mutable holder for a print request with a list of paths, a text and a wait flag. After the
 * no-argument constructor, the list and text are null and the flag is false until the setters
 * assign them.
 */
package br.com.belveto.android.smartpos.domain.model;

import java.util.List;

public class ImpressaoRequest {

    private List<String> paths;
    private String texto;
    private boolean aguardarDadosImpressao;

    public ImpressaoRequest() {
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getTexto() {
        return texto;
    }

    public boolean isAguardarDadosImpressao() {
        return aguardarDadosImpressao;
    }

    public void setAguardarDadosImpressao(boolean aguardarDadosImpressao) {
        this.aguardarDadosImpressao = aguardarDadosImpressao;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
