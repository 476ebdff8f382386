/*
 * Immutable record of a terminal: six final Strings are set once in the constructor and exposed
 * only through getters. The constructor takes them in the order rede, numeroSerie, ipLocal,
 * macAddress, uuid, CPFCNPJ. Because every parameter is a String, swapped arguments still compile,
 * so callers must keep that order exactly. No argument is checked for null or format.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public class DomainModelTerminal {
    private final String rede;
    private final String numeroSerie;
    private final String ipLocal;
    private final String macAddress;
    private final String uuid;
    private final String CPFCNPJ;

    public DomainModelTerminal(String rede, String numeroSerie, String ipLocal, String macAddress, String uuid, String CPFCNPJ) {
        this.rede = rede;
        this.numeroSerie = numeroSerie;
        this.ipLocal = ipLocal;
        this.macAddress = macAddress;
        this.uuid = uuid;
        this.CPFCNPJ = CPFCNPJ;
    }

    public String getCPFCNPJ() {
        return CPFCNPJ;
    }

    public String getIpLocal() {
        return ipLocal;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public String getRede() {
        return rede;
    }

    public String getUuid() {
        return uuid;
    }
}
