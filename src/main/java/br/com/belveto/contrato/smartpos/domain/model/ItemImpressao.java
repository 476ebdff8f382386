/*
 * Pairs an object fixed at construction with mutable result fields: mensagem and uuidTerminal
 * start null and sucesso starts false until they are set.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public class ItemImpressao {
    private final Object bitmap;
    private String mensagem;
    private boolean sucesso;
    private String uuidTerminal;

    public ItemImpressao(Object bitmap) {
        this.bitmap = bitmap;
    }

    public Object getBitmap() {
        return bitmap;
    }

    public String getMensagem() {
        return mensagem;
    }

    /**
     * Returns the same bitmap object as getBitmap; there is no separate path field.
     */
    public Object getPath() {
        return bitmap;
    }

    public String getUuidTerminal() {
        return uuidTerminal;
    }

    public boolean isSucesso() {
        return sucesso;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setSucesso(boolean sucesso) {
        this.sucesso = sucesso;
    }

    public void setUuidTerminal(String uuidTerminal) {
        this.uuidTerminal = uuidTerminal;
    }
}
