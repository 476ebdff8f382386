/*
 * Asks the user for an activation code. The text field gets an ActivationCodeWatcher, and the
 * activate and cancel buttons get listener objects; each is built with this activity and can reach
 * the public fields. On resume the field takes focus and the soft keyboard is requested, and
 * pressing back asks for confirmation before closing.
 */
package br.com.mivivex.connecttef.adapters.presentation.solicitarativacao;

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

import ui.activation.ActivationBackListener;
import ui.activation.ActivationCodeWatcher;
import ui.activation.ActivationConfirmListener;

public class SolicitarCodigoAtivacaoActivity extends AppCompatActivity {

    public View activateButton;
    public EditText codeInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_codigo_ativacao);
        this.codeInput = findViewById(R.id.editTextDadoPessoal);
        this.activateButton = findViewById(R.id.buttonAtivar);
        TextWatcher textWatcher = new ActivationCodeWatcher(this);
        this.codeInput.addTextChangedListener(textWatcher);
        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new ActivationBackListener(this));
        this.activateButton.setOnClickListener(new ActivationConfirmListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Focus is requested first because showSoftInput acts on the focused view. The keyboard
        // request runs 500 ms later, and getSystemService may return null, hence the check.
        this.codeInput.requestFocus();
        this.codeInput.postDelayed(() -> {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Deseja realmente cancelar?");
        builder.setMessage("Sem o código de ativação, não conseguimos continuar. Deseja sair mesmo assim?");
        // Leaving still reports RESULT_OK, with an empty intent, so the caller cannot tell a
        // cancel from the result code alone.
        builder.setPositiveButton("Sim", (dialog, which) -> {
            dialog.dismiss();
            setResult(RESULT_OK, new Intent());
            finish();
        });
        builder.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        // Button colors are set in the show listener because AlertDialog.getButton returns null
        // until the dialog is shown. Red marks leaving and green marks staying.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        });
        dialog.show();
    }

}
