/*
 * Handles the result of the CPF/CNPJ entry screen opened from the home activity and stores the
 * returned document on the operation only when it passes validation. It then always continues to
 * the receipt-print confirmation step, which leads on to the placa/km step and finally to next.
 */
package checkout;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;

import app.validation.TextUtils;
import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class CpfCnpjResultObserver implements Observer {
    public final PosController controller;
    public final DomainModelIntpos intpos;
    public final Observer next;

    public CpfCnpjResultObserver(PosController controller, DomainModelIntpos intpos, Observer next) {
        this.controller = controller;
        this.intpos = intpos;
        this.next = next;
    }

    @Override
    public void onChanged(Object o) {
        ActivityResult result = (ActivityResult) o;

        final String cpfcnpj;
        // With no intent or no extras, cpfcnpj stays null. The operation's document is changed
        // only when isValidDocument accepts the value.
        if (result.getData() == null || result.getData().getExtras() == null)
            cpfcnpj = null;
        else
            cpfcnpj = result.getData().getStringExtra(("cpfcnpj"));

        if (TextUtils.isValidDocument(cpfcnpj))
            intpos.setDocumentoPessoa(cpfcnpj);

        PosController.runPrintConfirmation(controller, intpos, next);
    }
}
