/*
 * Edits the quantity of one item and reports the result as an integer through the observer. The
 * text field starts with the item's quantity, and the plus and minus buttons step it. Confirm
 * reports the typed value, delete reports 0, and the close icon reports the original quantity.
 * Each path dismisses the sheet before calling the observer.
 */
package br.com.mivivex.coletor.popups;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import br.com.mivivex.coletor.R;
import br.com.mivivex.coletor.database.ItemEntity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetQuantidade extends BottomSheetDialog {

    /**
     * Read by every button handler and by show, so it is kept as a field.
     */
    private EditText editTextQuantidade;

    public BottomSheetQuantidade(@NonNull Context context, final ItemEntity itemEntity, Observer<Integer> observer) {
        super(context);

        setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_quantidade, null));

        editTextQuantidade = findViewById(R.id.editTextQuantidade);

        final TextView txtDescricaoItem = findViewById(R.id.txtDescricaoItem);
        txtDescricaoItem.setText(String.format("Tem, certeza que quer alterar o item %s da coleta?", itemEntity.getValor()));

        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setDraggable(false);
        setCancelable(false);

        // Closing reports the unchanged quantity, so the caller always gets a value back.
        findViewById(R.id.iconCancelarQuantidade).setOnClickListener(view -> {
            dismiss();
            observer.onChanged(itemEntity.getQuantidade());
        });

        findViewById(R.id.maisQuantidade).setOnClickListener(view -> {
            final String s = editTextQuantidade.getText().toString();
            // An empty field becomes 1; otherwise the value goes up by one, so 4 becomes 5.
            if (s.isEmpty()) {
                editTextQuantidade.setText("1");
            } else {
                final int quantidade = Integer.parseInt(s);
                editTextQuantidade.setText(String.valueOf(quantidade + 1));
            }
            // Moving the cursor to the end and then selecting all lets the next typed digit
            // replace the whole value.
            editTextQuantidade.setSelection(editTextQuantidade.getText().length());
            editTextQuantidade.selectAll();
        });

        findViewById(R.id.menosQuantidade).setOnClickListener(view -> {
            final String s = editTextQuantidade.getText().toString();
            // An empty field becomes 0, and the minus button never goes below 0, so 3 becomes 2
            // and 0 stays 0.
            if (s.isEmpty()) {
                editTextQuantidade.setText("0");
            } else {
                final int quantidade = Integer.parseInt(s);
                if (quantidade > 0) {
                    editTextQuantidade.setText(String.valueOf(quantidade - 1));
                }
            }
            editTextQuantidade.setSelection(editTextQuantidade.getText().length());
            editTextQuantidade.selectAll();
        });

        findViewById(R.id.btnConfirmar).setOnClickListener(view -> {
            dismiss();
            final String s = editTextQuantidade.getText().toString();
            // Empty text counts as 0, so confirming a cleared field reports the same 0 as
            // btnExcluirItem.
            observer.onChanged(Integer.parseInt(s.isEmpty() ? "0" : s));
        });

        findViewById(R.id.btnExcluirItem).setOnClickListener(view -> {
            dismiss();
            // Deletion is reported as quantity 0, with no separate signal.
            observer.onChanged(0);
        });

        // The item's current quantity is filled in last, after the handlers are set.
        editTextQuantidade.setText(String.valueOf(itemEntity.getQuantidade()));

    }

    /**
     * The selection is set again after super.show() so the prefilled quantity is selected when the
     * sheet appears.
     */
    @Override
    public void show() {
        super.show();
        editTextQuantidade.setSelection(editTextQuantidade.getText().length());
        editTextQuantidade.selectAll();
    }

}
