package br.com.belveto.java.utils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NumberUtils {

    /**
     * Adiciona uma nova chave em uma string naturalmente
     *
     * @param text  Texto para adicionar a chave
     * @param value Valor para adicionar ao texto
     * @return Texto alterado
     */
    public static String addKey(String text, String value) {
        // Non-digits are stripped first, so already formatted text such as "R$ 1,23" comes back in
        // as "123". The key "del" drops the last digit and does nothing on empty text.
        text = text.replaceAll("[^0-9]", "");
        if (value.equals("del")) {
            if (text.length() > 0)
                text = text.substring(0, text.length() - 1);
        } else
            text += value;
        return text;
    }

    /**
     * Converte valor digitado em decimal.
     *
     * @param text  Valor digitado.
     * @param value Valor adicionado ao texto
     * @return Valor decimal.
     */
    public static String toNumberDecimal(String text, String value) {
        text = addKey(text, value);
        // The last two digits become cents. "12345" gives "123.45", "12" gives "0.12" and "5"
        // gives "0.05"; empty text stays empty.
        if (text.length() > 2) {
            text = text.substring(0, text.length() - 2) + "." + text.substring(text.length() - 2);
        } else if (text.length() == 2) {
            text = "0." + text;
        } else if (text.length() == 1) {
            text = "0.0" + text;
        }
        return text;
    }

    /**
     * @param text  Texto atual.
     * @param value Valor.
     * @return Real.
     */
    public static String toReal(String text, String value) {
        return toRealBrasil(addKey(text, value));
    }

    /**
     * @param text Informação a ser convertida em double.
     * @return Informação no formato double.
     */
    public static double toDouble(String text) {
        text = text.replaceAll("[^0-9]", "");
        if (text.isEmpty())
            return 0d;
        // The digits are read as cents: "1.234,56" becomes 123456 / 100 = 1234.56. Empty input
        // gives 0.
        return Double.parseDouble(text) / 100d;
    }

    /**
     * @param text Valor em real.
     * @return Valor formatado em real.
     */
    private static String toRealBrasil(String text) {
        text = text.replaceAll("\\D", "");
        // Input with no digits still yields a zero amount instead of failing to parse.
        if (text.isEmpty())
            return "R$ 0,00";
        return toRealBrasil(Double.parseDouble(text) / 100d);
    }

    /**
     * @param value Valor em real.
     * @return Valor formatado em real.
     */
    public static String toRealBrasil(double value) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        formatter.setMaximumFractionDigits(2);
        return formatter.format(value).replace("R$", "R$ ");
    }

    public static String toDecimalComVirgula(Double value) {
        NumberFormat formatter = NumberFormat.getInstance(new Locale("pt", "BR"));
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        // Grouping dots are removed. The Brazilian format has "," as the decimal mark, so 1234.5
        // gives "1234,50" whatever the device locale.
        return formatter.format(value).replaceAll("\\.", "");
    }

    public static String toAmountInteger(Double value) {
        // Dropping the comma gives the amount in cents: "1234,50" becomes "123450".
        return toDecimalComVirgula(value).replaceAll(",", "");
    }

    public static String toCreditCardNumber(String text, String value) {
        return formatCreditCardNumber(addKey(text, value));
    }

    public static String formatCreditCardNumber(String text) {
        text = text.replaceAll("[^0-9]", "");
        int len = text.length();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // A space goes before every fourth digit, never at the start.
            if (i > 0 && i % 4 == 0) {
                sb.append(" ");
            }
            sb.append(text.charAt(i));
        }
        final String string = sb.toString();
        // Sixteen digits plus three spaces make 19 characters, so anything longer is cut to "1234
        // 5678 9012 3456".
        return string.length() > 19
                ? string.substring(0, 19)
                : string;
    }
}
