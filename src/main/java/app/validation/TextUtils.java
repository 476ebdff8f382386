/*
 * Static text helpers for the payment screens: a blank check, check-digit validation and masking
 * of CPF and CNPJ numbers, date-time reformatting, and conversion between a double amount and a
 * digits-only cents string. The methods share no state. isBlank is reused by formatDateTime and
 * parseAmount. formatCurrency and parseAmount convert in opposite directions between the two
 * amount forms.
 */
package app.validation;

import java.util.Objects;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class TextUtils {

    /**
     * Treats null, the empty string and the literal text "null" as blank, while whitespace such as
     * " " is not blank.
     */
    public static boolean isBlank(final String text) {
        if (text == null) {
            return true;
        }
        if (text.isEmpty()) {
            return true;
        }
        return text.equals("null");
    }

    // Checks the mod-11 verifier digits of a CNPJ (14 digits) or a CPF.
    public static boolean isValidDocument(String rawDoc) {
        boolean ok = false;
        if (rawDoc == null) return false;
        // Strips every non-digit, so masked input with dots, slashes and dashes is checked on its
        // digits alone.
        rawDoc = rawDoc.replaceAll("[^\\d]", "");
        // Rejects input whose digits are all zeros, which would otherwise pass: every weighted sum
        // is 0, 11 - 0 = 11 maps to 0, and the computed check digits "00" match. Input with no
        // digits at all is also rejected here.
        if (rawDoc.replaceAll("0", "").isEmpty()) return false;
        if (rawDoc.isEmpty()) {
            return false;
        }
        final String finalDoc = rawDoc.replaceAll("[^\\d]", "");
        // Exactly 14 digits take the CNPJ path. Any other length takes the CPF path, which needs
        // at least 9 digits, checks the first nine and compares against the last two digits of the
        // whole string.
        if (finalDoc.length() == 14) {

            int[] pesoPrimeiroDigito = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

            int[] pesoSegundoDigito = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

            String digitos = null;
            String doc = finalDoc.substring(0, 12);
            int soma = 0;
            for (int i = 0; i < 12; i++)
                soma += Integer.parseInt(doc.charAt(i) + "") * pesoPrimeiroDigito[i];
            // A check digit is 11 minus the weighted sum mod 11, and results of 10 or 11 become 0.
            // For example, remainder 4 gives 7, and remainder 1 gives 10, which becomes 0.
            soma = 11 - (soma % 11);
            digitos = Integer.toString((soma >= 10) ? 0 : soma);
            // The second digit's weights cover the 12 base digits plus the first computed check
            // digit, so the two digits are computed in order.
            doc += digitos;
            soma = 0;
            for (int i = 0; i < 13; i++)
                soma += Integer.parseInt(doc.charAt(i) + "") * pesoSegundoDigito[i];
            soma = 11 - (soma % 11);
            digitos += Integer.toString(soma >= 10 ? 0 : soma);

            // digitos now holds both computed check digits, which must equal the last two input
            // digits.
            ok = finalDoc.endsWith(digitos);
        } else {
            int[] pesoPrimeiroDigito = {10, 9, 8, 7, 6, 5, 4, 3, 2};

            int[] pesoSegundoDigito = {11, 10, 9, 8, 7, 6, 5, 4, 3, 2};

            String digitos = null;
            // Fewer than 9 digits leave ok false.
            if (finalDoc.length() >= 9) {

                String doc = finalDoc.substring(0, 9);
                int soma = 0;
                for (int i = 0; i < 9; i++)
                    soma += Integer.parseInt(doc.charAt(i) + "") * pesoPrimeiroDigito[i];
                soma = 11 - (soma % 11);
                digitos = Integer.toString((soma >= 10) ? 0 : soma);
                doc += digitos;
                soma = 0;
                for (int i = 0; i < 10; i++)
                    soma += Integer.parseInt(doc.charAt(i) + "") * pesoSegundoDigito[i];
                soma = 11 - (soma % 11);
                digitos += Integer.toString(soma >= 10 ? 0 : soma);
                ok = finalDoc.endsWith(digitos);
            }
        }
        return ok;
    }

    // Two decimals with all separators removed, so the result is the amount in cents.
    public static String formatCurrency(final double valueToFormat) {
        // The default locale decides the separators, so 1234.5 formats as "1.234,50" or
        // "1,234.50". Removing '.' and ',' gives "123450" in both cases.
        final NumberFormat decimalFormat = NumberFormat.getInstance();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);
        // HALF_UP rounds an exact half away from zero, e.g. 0.125 becomes "0,13" or "0.13", giving
        // "013".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(valueToFormat).replaceAll("\\.", "").replaceAll(",", "");
    }

    /**
     * Expects the date as ddMMyyyy and the time as HHmmss, joins them and reformats the result as
     * "dd/MM/yyyy HH:mm:ss". A blank part is replaced by zeros. A parse failure prints the stack
     * trace and returns "".
     */
    public static String formatDateTime(String data, String hora) {
        if (isBlank(data)) data = "00000000";
        if (isBlank(hora)) hora = "000000";
        final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss", new Locale("pt", "BR"));
        final SimpleDateFormat formatoSaida = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR"));
        String resultado = "";
        try {
            resultado = formatoSaida.format(Objects.requireNonNull(sdf.parse(data + hora)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultado;
    }

    /**
     * More than 11 digits get the CNPJ mask, so 14 digits become dd.ddd.ddd/dddd-dd. Each
     * replaceAll only matches digit runs not yet split, since a run ending at a separator can't
     * satisfy (\d+). Otherwise the CPF mask applies, so 11 digits become ddd.ddd.ddd-dd. Shorter
     * input gets a partial mask.
     */
    public static String formatDocument(String source) {
        if (source == null) return "";
        source = source.replaceAll("[^0-9]", "");
        if (source.isEmpty()) return source;
        if (source.length() > 11) {
            return source.replaceAll("(\\d{2})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1/$2")
                    .replaceAll("(\\d{4})(\\d+)", "$1-$2");
        }
        return source.replaceAll("(\\d{3})(\\d+)", "$1.$2")
                .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                .replaceAll("(\\d{3})(\\d+)", "$1-$2");
    }

    /**
     * Null gives "", so callers never get null back.
     */
    public static String digitsOnly(String source) {
        return source == null ? "" : source.replaceAll("[^0-9]", "");
    }

    // Reads the digits of the text as an amount in cents.
    public static double parseAmount(String text) {
        if (isBlank(text)) return 0;
        // Every non-digit is dropped, including a minus sign and any decimal separator. "R$ 12,34"
        // and "12.34" both read as 1234 cents, which is 12.34. Input that is blank or has no
        // digits gives 0.
        text = text.replaceAll("[^0-9]", "");
        return text.isEmpty() ? 0 : Double.parseDouble(text) / 100.0;
    }

}
