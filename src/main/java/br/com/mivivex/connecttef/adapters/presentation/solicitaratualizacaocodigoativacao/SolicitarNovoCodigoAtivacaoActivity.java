/*
 * Has the user enter a new activation code twice, once in a new-code field and once in a
 * confirmation field, each with its own text watcher. The activate and cancel buttons hand their
 * clicks to listener objects built with this activity. On resume the new-code field takes focus
 * and the keyboard is requested after a delay. Back asks for confirmation and, if accepted, closes
 * with RESULT_OK.
 */
package br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.mivivex.connecttef.R;

import ui.newcode.NewCodeConfirmWatcher;
import ui.newcode.NewCodeWatcher;
import ui.newcode.NewCodeBackListener;
import ui.newcode.NewCodeConfirmListener;

public class SolicitarNovoCodigoAtivacaoActivity extends AppCompatActivity {

    public View activateButton;
    public EditText newCodeInput;
    public EditText confirmCodeInput;
    /**
     * Watcher on the confirmation field. Unlike the new-code field's watcher, it is kept in a
     * public field, so code holding this activity can reach it.
     */
    public NewCodeWatcher confirmCodeWatcher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_novo_codigo_ativacao);
        this.newCodeInput = findViewById(R.id.editTextNovoCodigo);
        this.confirmCodeInput = findViewById(R.id.editTextConfirmmacaoCodigo);
        this.activateButton = findViewById(R.id.buttonAtivar);
        // The NewCodeConfirmWatcher class goes on the new-code field, and NewCodeWatcher goes on
        // the confirmation field.
        TextWatcher newCodeWatcher = new NewCodeConfirmWatcher(this);
        this.confirmCodeWatcher = new NewCodeWatcher(this);
        this.newCodeInput.addTextChangedListener(newCodeWatcher);
        this.confirmCodeInput.addTextChangedListener(confirmCodeWatcher);
        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new NewCodeBackListener(this));
        this.activateButton.setOnClickListener(new NewCodeConfirmListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Focus comes first because showSoftInput acts on the focused view. The request is posted
        // 500 ms later and skipped if no InputMethodManager is returned.
        this.newCodeInput.requestFocus();
        this.newCodeInput.postDelayed(() -> {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(newCodeInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Deseja realmente cancelar?");
        builder.setPositiveButton("Sim", (dialog, which) -> {
            dialog.dismiss();
            // Cancelling reports RESULT_OK with an empty intent, the same code used by other exits
            // of this kind.
            setResult(RESULT_OK, new Intent());
            finish();
        });
        builder.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        // getButton returns null before the dialog is shown, so the red "Sim" and green "Não"
        // colors are applied here.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        });
        dialog.show();
    }

}
