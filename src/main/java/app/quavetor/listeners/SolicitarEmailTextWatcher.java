/*
 * Shows the continue button only while the trimmed input matches Android's Patterns.EMAIL_ADDRESS,
 * checking again on each edit.
 */
package app.quavetor.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarEmailActivity;

public final class SolicitarEmailTextWatcher implements TextWatcher {
    public final SolicitarEmailActivity activity;

    public SolicitarEmailTextWatcher(SolicitarEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String currentInput = s.toString().trim();
        if (Patterns.EMAIL_ADDRESS.matcher(currentInput).matches()) {
            activity.continueButton.setVisibility(View.VISIBLE);
        } else {
            activity.continueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
