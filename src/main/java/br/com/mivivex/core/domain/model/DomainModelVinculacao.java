/*
 * Immutable pairing of a DomainModelTerminal with a qrCode String; both are final, set once in the
 * constructor, and not checked for null.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelVinculacao {
    private final DomainModelTerminal terminal;
    private final String qrCode;

    public DomainModelVinculacao(DomainModelTerminal terminal, String qrCode) {
        this.terminal = terminal;
        this.qrCode = qrCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public DomainModelTerminal getTerminal() {
        return terminal;
    }
}
