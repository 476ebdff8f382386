/*
 * Asks whether to finish the collection and reports the answer through the observer. The confirm
 * button reports true, while the cancel button and the close icon report false.
 */
package br.com.mivivex.coletor.popups;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import br.com.mivivex.coletor.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetFinalizarColeta extends BottomSheetDialog {




    public BottomSheetFinalizarColeta(@NonNull Context context, final Observer<Boolean> observer) {
        super(context);

        setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_finalizar_coleta, null));
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setDraggable(false);
        // Back presses and outside taps do not close it, so every exit goes through one of these
        // buttons.
        setCancelable(false);

        findViewById(R.id.btnConfirmar).setOnClickListener(view -> {
            // The sheet closes before the observer runs, letting it close its parent too.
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
