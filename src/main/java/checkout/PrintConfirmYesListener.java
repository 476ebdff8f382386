/*
 * Handles the "yes" button of the receipt-print dialog. It closes the dialog, marks the sale
 * receipt for printing and clears the confirmation flag so the question is not asked again. It
 * then continues to the placa/km step with the same next observer.
 */
package checkout;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

public final class PrintConfirmYesListener implements View.OnClickListener {
    public final PosController controller;
    public final Dialog dialog;
    public final DomainModelIntpos intpos;
    public final Observer next;

    public PrintConfirmYesListener(PosController controller, AlertDialog dialog, DomainModelIntpos intpos, Observer next) {
        this.controller = controller;
        this.dialog = dialog;
        this.intpos = intpos;
        this.next = next;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        intpos.imprimirComprovanteVenda = true;
        intpos.solicitarConfirmacaoImpressaoComprovanteVenda = false;
        controller.requestPlacaKm(intpos, next);
    }
}
