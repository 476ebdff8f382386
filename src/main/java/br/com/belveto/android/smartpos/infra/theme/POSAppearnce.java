/*
 * Holds process-wide appearance settings as static fields: two color codes and three text strings,
 * seeded with defaults and replaced through static setters. There is no instance state, so a
 * change made by any caller is seen by every later getter call, and nothing here synchronizes that
 * access.
 */
package br.com.belveto.android.smartpos.infra.theme;

public class POSAppearnce {
    /**
     * Colors are kept as hex text of the form "#RRGGBB"; the color setters store whatever string
     * they receive, null included, with no format check.
     */
    private static String colorPrimaryCode = "#37497E";
    private static String colorPrimaryDarkCode = "#293759";

    private static String pagamentoTitulo = "Aguarde";
    private static String pagamentoSubtitulo = "Estamos processando sua requisição";

    private static String mensagem = "PROCESSANDO...";

    public static String getColorPrimaryCode() {
        return colorPrimaryCode;
    }

    public static String getColorPrimaryDarkCode() {
        return colorPrimaryDarkCode;
    }

    public static String getMensagem() {
        return mensagem;
    }

    public static String getPagamentoSubtitulo() {
        return pagamentoSubtitulo;
    }

    public static String getPagamentoTitulo() {
        return pagamentoTitulo;
    }

    public static void setColorPrimaryCode(String colorPrimaryCode) {
        POSAppearnce.colorPrimaryCode = colorPrimaryCode;
    }

    public static void setColorPrimaryDarkCode(String colorPrimaryDarkCode) {
        POSAppearnce.colorPrimaryDarkCode = colorPrimaryDarkCode;
    }

    public static void setMensagem(String mensagem) {
        POSAppearnce.mensagem = mensagem;
    }

    public static void setPagamentoSubtitulo(String pagamentoSubtitulo) {
        POSAppearnce.pagamentoSubtitulo = pagamentoSubtitulo;
    }

    public static void setPagamentoTitulo(String pagamentoTitulo) {
        POSAppearnce.pagamentoTitulo = pagamentoTitulo;
    }
}
