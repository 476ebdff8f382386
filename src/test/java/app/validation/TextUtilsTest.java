/*
 * Checks TextUtils.isValidDocument on masked CPF and CNPJ strings, where one wrong check digit
 * fails the check. It also checks null, empty and all-zero input, all rejected.
 */
package app.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The document check behind the CPF/CNPJ prompts of the payment flow.
public class TextUtilsTest {

    @Test
    public void cpfCheckDigits() {
        assertTrue(TextUtils.isValidDocument("529.982.247-25"));
        assertFalse(TextUtils.isValidDocument("529.982.247-24"));
    }

    @Test
    public void cnpjCheckDigits() {
        assertTrue(TextUtils.isValidDocument("11.222.333/0001-81"));
        // The final pair swapped, 18 for 81, must fail.
        assertFalse(TextUtils.isValidDocument("11.222.333/0001-18"));
    }

    @Test
    public void blankOrZerosIsInvalid() {
        assertFalse(TextUtils.isValidDocument(null));
        assertFalse(TextUtils.isValidDocument(""));
        assertFalse(TextUtils.isValidDocument("000.000.000-00"));
    }
}
