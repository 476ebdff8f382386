/*
 * Handles the result of an activity that returns the customer's document in the "cpfcnpj" extra.
 * The document is stored on the intpos only when its check digits validate. Then the flow always
 * continues to controller.requestPlacaKm with the same intpos and callback, so a missing or
 * invalid document doesn't stop it.
 */
package checkout;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;

import app.validation.TextUtils;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class ActivityResultObserver implements Observer {
    public final PosController controller;
    public final DomainModelIntpos intpos;
    public final Observer callback;

    public ActivityResultObserver(PosController controller, DomainModelIntpos intpos, Observer callback) {
        this.controller = controller;
        this.intpos = intpos;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object o) {
        // The cast assumes the observed value is an ActivityResult; any other type throws
        // ClassCastException.
        final ActivityResult result = (ActivityResult) o;
        final Intent data = result.getData();
        String document = null;
        if (data != null && data.getExtras() != null) {
            document = data.getStringExtra("cpfcnpj");
        }
        if (TextUtils.isValidDocument(document)) {
            intpos.setDocumentoPessoa(document);
        }
        controller.requestPlacaKm(intpos, callback);
    }
}
