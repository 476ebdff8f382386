/*
 * Shows the continue button only while the input holds something besides whitespace, checking
 * again on every edit.
 */
package app.quavetor.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.validation.TextUtils;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;

public final class SolicitacaoAvulsaTextWatcher implements TextWatcher {
    public final SolicitacaoAvulsaActivity activity;

    public SolicitacaoAvulsaTextWatcher(SolicitacaoAvulsaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Leading and trailing whitespace is removed before the check, so input made only of
        // spaces becomes an empty string and hides the button.
        if (!TextUtils.isBlank(s.toString().trim())) {
            activity.continueButton.setVisibility(View.VISIBLE);
        } else {
            activity.continueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
