/*
 * Masks the phone field on every edit through SolicitarTelefoneActivity.formatPhone. It shows the
 * continue button only when the number holds 10 or 11 digits.
 */
package app.quavetor.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.validation.TextUtils;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity;

public final class SolicitarTelefoneTextWatcher implements TextWatcher {
    public final SolicitarTelefoneActivity activity;

    public SolicitarTelefoneTextWatcher(SolicitarTelefoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String formattedTelefone = SolicitarTelefoneActivity.formatPhone(activity, s.toString());
        // Detaching the watcher stops setText from re-entering onTextChanged and recursing.
        activity.input.removeTextChangedListener(activity.watcher);
        activity.input.setText(formattedTelefone);
        // Keeps the cursor at the end after the text is replaced.
        activity.input.setSelection(activity.input.getText().toString().length());
        // Re-attached only after the new text and cursor are in place, so the next keystroke is
        // masked again.
        activity.input.addTextChangedListener(activity.watcher);

        String digitsOnly = TextUtils.digitsOnly(formattedTelefone);
        // Length is counted on the string returned by digitsOnly. A length of 10 or 11 shows the
        // button, while 9 or 12 hides it.
        if (!TextUtils.isBlank(digitsOnly) && (digitsOnly.length() == 11 || digitsOnly.length() == 10)) {
            activity.continueButton.setVisibility(View.VISIBLE);
        } else {
            activity.continueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
