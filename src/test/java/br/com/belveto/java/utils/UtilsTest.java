/*
 * Checks the money, card and validation helpers of NumberUtils and Validator on fixed inputs,
 * including keyboard-style entry, where a new key is appended or del removes one.
 */
package br.com.belveto.java.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class UtilsTest {

    @Test
    public void dinheiro() {
        // Spaces and non-breaking spaces are stripped, so the check does not depend on the
        // separator the currency format puts after R$.
        assertEquals("R$1.234,50", NumberUtils.toRealBrasil(1234.5).replaceAll("[\\s\u00a0]", ""));
        assertEquals("R$0,00", NumberUtils.toReal("", "del").replaceAll("[\\s\u00a0]", ""));
        // digits typed on the keyboard are cents
        assertEquals("1.23", NumberUtils.toNumberDecimal("1.2", "3"));
        // An empty value plus one key gives 0.05: the digit lands in the last cent place.
        assertEquals("0.05", NumberUtils.toNumberDecimal("", "5"));
        assertEquals(1234.56, NumberUtils.toDouble("R$ 1.234,56"), 0);
        // amount sent to the payment app, in cents
        assertEquals("1999", NumberUtils.toAmountInteger(19.99));
        // 0.1 + 0.2 is not exactly 0.30 as a double, yet it comes out as 030, with the leading
        // zero kept.
        assertEquals("030", NumberUtils.toAmountInteger(0.1 + 0.2));
        assertEquals("123450", NumberUtils.toAmountInteger(1234.5));
        // a device set to another language
        Locale padrao = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // Under Locale.US the comma is still used. The finally block restores the default for
            // other tests.
            assertEquals("1234,50", NumberUtils.toDecimalComVirgula(1234.5));
        } finally {
            Locale.setDefault(padrao);
        }
    }

    @Test
    public void cartao() {
        assertEquals("1234 5", NumberUtils.toCreditCardNumber("1234", "5"));
        // del drops the last digit and the space before it.
        assertEquals("1234", NumberUtils.toCreditCardNumber("1234 5", "del"));
        // Twenty digits are cut to sixteen, in groups of four.
        assertEquals("1234 5678 9012 3456", NumberUtils.formatCreditCardNumber("12345678901234567890"));
    }

    @Test
    public void validacoes() {
        assertTrue(Validator.validarNumeroCartao("4111 1111 1111 1111"));
        // Changing the last digit breaks the check digit.
        assertFalse(Validator.validarNumeroCartao("4111 1111 1111 1112"));
        assertFalse(Validator.validarNumeroCartao(""));
        assertTrue(Validator.validarEmailAddress("cliente.um@loja.com.br"));
        // A domain with no dot is rejected.
        assertFalse(Validator.validarEmailAddress("cliente@loja"));
    }
}
