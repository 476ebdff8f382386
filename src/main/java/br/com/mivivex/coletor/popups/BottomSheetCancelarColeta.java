/*
 * Shows a fixed, fully expanded confirmation sheet for cancelling and reports the answer through
 * the given observer. The confirm button reports true, while the cancel button and the close icon
 * both report false.
 */
package br.com.mivivex.coletor.popups;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import br.com.mivivex.coletor.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetCancelarColeta extends BottomSheetDialog {




    public BottomSheetCancelarColeta(@NonNull Context context, final Observer<Boolean> observer) {
        super(context);

        setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_cancelar_coleta, null));
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setDraggable(false);
        // With setCancelable(false), back presses and outside taps do not close the sheet, so it
        // ends only through one of its three buttons.
        setCancelable(false);

        findViewById(R.id.btnConfirmar).setOnClickListener(view -> {
            // The sheet is dismissed before the observer runs, so the callback can open another
            // dialog or close its parent over an already closed sheet.
            dismiss();
            observer.onChanged(true);
        });

        findViewById(R.id.btnCancelar).setOnClickListener(view -> {
            dismiss();
            observer.onChanged(false);
        });

        findViewById(R.id.iconCancelarQuantidade).setOnClickListener(view -> {
            dismiss();
            observer.onChanged(false);
        });

    }

}
