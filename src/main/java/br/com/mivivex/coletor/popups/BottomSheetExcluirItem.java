/*
 * Asks whether to delete one item, showing its description, and reports the answer through the
 * observer. Confirm reports true, while cancel and the close icon report false.
 */
package br.com.mivivex.coletor.popups;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import br.com.mivivex.coletor.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetExcluirItem extends BottomSheetDialog {

    public BottomSheetExcluirItem(@NonNull Context context, String descricaoItem, final Observer<Boolean> observer) {
        super(context);

        setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_excluir, null));

        final TextView txtExcluirItem = findViewById(R.id.txtExcluirItem);
        // The description fills the %s slot of the question text, and a null description is
        // printed as null by String.format.
        txtExcluirItem.setText(String.format("Ten certeza que quer excluir o item %s ?", descricaoItem));
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setDraggable(false);
        // Back presses and outside taps are ignored, so the observer is called only by one of the
        // three buttons below.
        setCancelable(false);

        findViewById(R.id.btnConfirmar).setOnClickListener(view -> {
            // The sheet is already dismissed when the callback runs.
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
