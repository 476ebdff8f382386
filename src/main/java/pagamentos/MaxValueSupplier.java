/*
 * Supplies the current upper bound that CurrencyTextWatcher caps each typed amount to.
 */
package pagamentos;

public interface MaxValueSupplier {
    double getMaxValue();
}
