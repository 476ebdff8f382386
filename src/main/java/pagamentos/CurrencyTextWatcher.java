/*
 * Treats every digit typed into the EditText as cents, reformats the amount as Brazilian reais,
 * caps it at the supplier's maximum and reports it to the listener on every edit.
 */
package pagamentos;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

public final class CurrencyTextWatcher implements TextWatcher {

    public final EditText editText;
    public final NumberFormat formatter;
    public final MaxValueSupplier maxProvider;
    public final AmountListener listener;
    /**
     * True only while this watcher rewrites the text itself.
     */
    public boolean updating = false;

    public CurrencyTextWatcher(final EditText editText,
                               final MaxValueSupplier maxProvider,
                               final AmountListener listener) {
        this.editText = editText;
        this.maxProvider = maxProvider;
        this.listener = listener;
        this.formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

    @Override
    public final void afterTextChanged(final Editable s) {
        // setText below fires this watcher again; skip the nested call
        if (updating) return;

        updating = true;

        // Symbols and separators are dropped, so the digits of the already formatted text are read
        // again: "R$ 12,345" after typing a 5 becomes "12345", which is 123.45.
        final String text = s.toString().replaceAll("[^0-9]", "");
        double value = text.isEmpty() ? 0 : Double.parseDouble(text) / 100.0;

        final double max = maxProvider.getMaxValue();

        // The maximum is read again on every edit; with a maximum of 100.00, typing up to 123.45
        // snaps back to 100.00.
        if (value > max) {
            value = max;
        }

        // Zero, including a fully deleted field, leaves the field empty rather than showing a
        // formatted zero.
        if (value == 0) {
            editText.setText("");
        } else {
            editText.setText(formatter.format(value));
            // Keeps the cursor at the end so further digits are appended.
            editText.setSelection(editText.getText().length());
        }

        listener.onAmountChanged(value);

        updating = false;
    }
}
