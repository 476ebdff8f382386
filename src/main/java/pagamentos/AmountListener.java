/*
 * Receives the amount that CurrencyTextWatcher computes, in currency units and already capped at
 * the maximum.
 */
package pagamentos;

public interface AmountListener {
    void onAmountChanged(double valor);
}
