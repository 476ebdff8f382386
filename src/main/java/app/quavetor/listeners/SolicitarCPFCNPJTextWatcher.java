/*
 * Reformats the document field on every edit. It shows the continue button only when the formatted
 * value passes TextUtils.isValidDocument.
 */
package app.quavetor.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.validation.TextUtils;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;

public final class SolicitarCPFCNPJTextWatcher implements TextWatcher {
    public final SolicitarCPFCNPJActivity activity;

    public SolicitarCPFCNPJTextWatcher(SolicitarCPFCNPJActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String formattedCpfCnpj = SolicitarCPFCNPJActivity.formatCpfCnpj(activity, s.toString());
        // The watcher is detached while the text is replaced. Otherwise setText would fire
        // onTextChanged again and recurse without end.
        activity.input.removeTextChangedListener(activity.watcher);
        activity.input.setText(formattedCpfCnpj);
        // Moves the cursor to the end, since replacing the text would otherwise leave it at the
        // start.
        activity.input.setSelection(activity.input.getText().toString().length());
        // Re-attached only after the new text and cursor are in place, so later keystrokes are
        // formatted again.
        activity.input.addTextChangedListener(activity.watcher);

        // Validity is judged on the formatted text, the same string now shown in the field.
        if (TextUtils.isValidDocument(formattedCpfCnpj)) {
            activity.continueButton.setVisibility(View.VISIBLE);
        } else {
            activity.continueButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
