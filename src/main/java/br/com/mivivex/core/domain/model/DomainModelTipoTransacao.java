/*
 * Transaction types, each with a two-digit valor code and a display label. fromValor looks a code
 * up by scanning values() in declaration order and comparing with equals; for example "11" gives
 * CARTAO_CRED_PARC_ESTAB. The match must be exact: "7" or " 10" returns null, and so does null,
 * because the constant's code is the receiver of equals. CARTAO_CRED_PARC_ESTAB and
 * CARTAO_CRED_PARC_ADM share the label "Crédito parcelado", so only valor tells them apart.
 */
package br.com.mivivex.core.domain.model;

@SuppressWarnings("ALL")
public enum DomainModelTipoTransacao {

    ADM_OUTRAS("00", "ADM Outras"),
    ADM_REIMPRESSAO_ESTAB("01", "Reimpressão estabelecimento"),
    ADM_REIMPRESSAO_CLIENTE("02", "Reimpressão cliente"),
    ADM_SOLICITACAO_AVULSA("03", "Solicitação avulsa"),
    ADM_IMPRESSAO_IMG("04", "Impressão de imagem"),
    ADM_IMPRESSAO_CONTEUDO("05", "Impressão de conteúdo"),
    CARTAO_CRED_AVISTA("10", "Crédito à vista"),
    CARTAO_CRED_PARC_ESTAB("11", "Crédito parcelado"),
    CARTAO_CRED_PARC_ADM("12", "Crédito parcelado"),
    CARTAO_DEBITO_AVISTA("20", "Débito à vista"),
    PIX("30", "PIX/Carteira Digital"),
    VOUCHER("60", "Voucher"),
    OUTRAS("99", "Outras");

    public static DomainModelTipoTransacao fromValor(String valor) {
        DomainModelTipoTransacao[] transacoes = values();

        for (DomainModelTipoTransacao transacao : transacoes) {
            if (transacao.valor.equals(valor))
                return transacao;
        }

        return null;
    }

    private final String label;

    private final String valor;

    DomainModelTipoTransacao(String valor, String label) {
        this.valor = valor;
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final String getValor() {
        return valor;
    }
}
