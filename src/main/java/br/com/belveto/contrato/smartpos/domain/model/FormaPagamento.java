/*
 * Enumerates options that each carry a label, title, description and type string. Every text
 * getter passes the stored value through format before returning it, and valueOfType maps a type
 * string back to a constant by scanning in declaration order.
 */
package br.com.belveto.contrato.smartpos.domain.model;

import java.nio.charset.StandardCharsets;

public enum FormaPagamento {
    PIX("PIX", "PIX",  "Receber o valor via PIX", "TYPE_PIX"),
    DEBITO("DÃ©bito", "DÃ©bito",  "Execute uma transaÃ§Ã£o em um cartÃ£o de dÃ©bito", "TYPE_DEBITO"),
    CREDITO_A_VISTA("CrÃ©dito Ã\u00a0 vista", "CrÃ©dito Ã\u00a0 vista", "Execute uma transaÃ§Ã£o em um cartÃ£o de crÃ©dito Ã\u00a0 vista", "TYPE_CREDITO"),
    /**
     * CREDITO_PARCELADO shares "TYPE_CREDITO" with the constant above, and its label holds a %s
     * slot that getLabel(int) fills.
     */
    CREDITO_PARCELADO("CrÃ©dito parcelado - %s parcelas", "CrÃ©dito parcelado", "Escolha o nÃºmero de parcelas e execute uma transaÃ§Ã£o em um cartÃ£o de crÃ©dito parcelado", "TYPE_CREDITO"),
    VOUCHER("Voucher", "Voucher",  "Execute uma transaÃ§Ã£o em um vale refeiÃ§Ã£o, alimentaÃ§Ã£o ou outro tipo de voucher", "TYPE_VOUCHER"),
    PREAUTO_CARD("PrÃ©-autorizaÃ§Ã£o - cartÃ£o", "PrÃ©-autorizaÃ§Ã£o - cartÃ£o",  "Execute uma transaÃ§Ã£o em um cartÃ£o de crÃ©dito para prÃ©-autorizaÃ§Ã£o", "TYPE_PREAUTO_CARD"),
    PREAUTO_KEYED("PrÃ©-autorizaÃ§Ã£o - digitado", "PrÃ©-autorizaÃ§Ã£o - digitado",  "Execute uma transaÃ§Ã£o digitando os dados de um cartÃ£o de crÃ©dito para prÃ©-autorizaÃ§Ã£o", "TYPE_PREAUTO_KEYED"),
    QRCODE("QR Code", "QR Code",  "Execute uma transaÃ§Ã£o via QR Code", "TYPE_QRCODE"),
    TYPE_QRCODE_CREDITO("QR Code - crÃ©dito", "QR Code - crÃ©dito",  "Execute uma transaÃ§Ã£o via QR Code para cartÃ£o de crÃ©dito", "TYPE_QRCODE_CREDITO");

    private final String label;
    private final String titulo;
    private final String descricao;
    private final String type;

    FormaPagamento(String label, String titulo, String descricao, String type) {
        this.label = label;
        this.titulo = titulo;
        this.descricao = descricao;
        this.type = type;
    }

    public static FormaPagamento valueOfType(String type) {
        for (FormaPagamento formaPagamento : FormaPagamento.values()) {
            // The first match wins, so "TYPE_CREDITO" always yields CREDITO_A_VISTA and never
            // CREDITO_PARCELADO; a null or unknown type matches nothing and reaches the throw
            // below.
            if (formaPagamento.type.equals(type)) {
                return formaPagamento;
            }
        }
        throw new RuntimeException("Forma de pagamento nÃ£o encontrada");
    }

    public String getLabel(int parcelas) {
        String label = this.label;
        // Only counts above 1 are formatted: getLabel(3) on CREDITO_PARCELADO puts "3" in the %s
        // slot, while 1 or 0 leaves the slot in the text as is. Labels without a slot come back
        // unchanged, because String.format ignores extra arguments.
        if (parcelas > 1) {
            label = String.format(label, parcelas);
        }
        return format(label);
    }

    public String getLabel() {
        return format(this.label);
    }

    public String getTitulo() {
        return format(this.titulo);
    }

    public String getType() {
        return format(this.type);
    }

    public String getDescricao() {
        return format(descricao);
    }

    // Re-decodes text stored as ISO-8859-1 bytes of UTF-8 data
    private String format(String text) {
        // Each char becomes one byte (chars above U+00FF become '?') and the bytes are decoded as
        // UTF-8, so pure ASCII text such as "PIX" comes back unchanged.
        return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
