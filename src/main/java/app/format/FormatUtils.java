/*
 * Static helpers for showing amounts and for checking strings that may hold a missing value.
 */
package app.format;

import java.math.RoundingMode;
import java.text.NumberFormat;

public abstract class FormatUtils {

    public static String formatCentavos(Double value){
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        // Always gives two decimals, then removes every period. In a locale using periods for
        // thousands, 1234.5 becomes "1.234,50" and then "1234,50".
        return nf.format(value).replaceAll("\\.","");
    }

    public static boolean isNullOrEmpty(String str) {
        // The literal text "null" also counts as empty.
        return str == null || str.isEmpty() || str.equals("null");
    }
}
