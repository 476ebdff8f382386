/*
 * Static input checks: card numbers by digit count and Luhn sum, email addresses by one
 * precompiled pattern; a null argument throws NullPointerException in both.
 */
package br.com.belveto.java.utils;

import java.util.regex.Pattern;

public class Validator {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Aceita o número formatado ("1234 5678 ..."): só os dígitos contam, 13 a 19, soma de Luhn.
     */
    public static boolean validarNumeroCartao(String numero) {
        String digitos = numero.replaceAll("[^0-9]", "");
        if (digitos.length() < 13 || digitos.length() > 19)
            return false;
        int soma = 0;
        for (int i = 0; i < digitos.length(); i++) {
            int d = digitos.charAt(digitos.length() - 1 - i) - '0';
            // Counting from the right, every second digit is doubled and 9 is taken off when the
            // result exceeds 9: 8 gives 16, then 7.
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            soma += d;
        }
        return soma % 10 == 0;
    }

    public static boolean validarEmailAddress(String email) {
        return EMAIL.matcher(email).matches();
    }
}
