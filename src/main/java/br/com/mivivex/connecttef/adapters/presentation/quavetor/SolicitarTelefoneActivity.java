/*
 * Asks for the user's phone number. A SolicitarTelefoneTextWatcher, kept in a public field, is
 * attached to the input, and the static formatPhone helper provides the digit masking. onCreate
 * also wires cancel and continue listeners built with this activity and tints the header and
 * continue button from the stored main color. onResume focuses the input and requests the
 * keyboard. Back asks for confirmation before finishing with RESULT_OK and an empty Intent.
 */
package br.com.mivivex.connecttef.adapters.presentation.quavetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.mivivex.connecttef.R;

import app.quavetor.listeners.SolicitarTelefoneTextWatcher;
import app.quavetor.listeners.SolicitarTelefoneBackListener;
import app.quavetor.listeners.SolicitarTelefoneConfirmListener;

import app.validation.TextUtils;

public class SolicitarTelefoneActivity extends AppCompatActivity {

    public EditText input;
    public View continueButton;
    /**
     * The watcher is kept in a field, so it stays reachable through the activity after onCreate.
     */
    public SolicitarTelefoneTextWatcher watcher;

    // Keeps only digits and masks them as (DD)NNNN-NNNN or (DD)NNNNN-NNNN
    public static String formatPhone(SolicitarTelefoneActivity solicitarTelefoneActivity, String phoneString) {

        // Null input, or input with no digits, returns an empty string; everything except digits
        // is stripped before masking.
        String phoneStringFormatado = "";

        if (phoneString != null) {

            phoneStringFormatado = phoneString.replaceAll("[^0-9]", "");

            if(!phoneStringFormatado.isEmpty()) {

                // The length is taken before the parentheses are added, so the 10-digit cutoff
                // counts digits only.
                int phoneSize = phoneStringFormatado.length();

                // The first two digits are wrapped in parentheses only once a third digit exists.
                // A lone digit stays bare, and "123" becomes "(12)3".
                phoneStringFormatado = phoneStringFormatado.replaceAll("(\\d{2})(\\d+)", "($1)$2");

                // Up to 10 digits, the dash goes after four digits: 1134567890 becomes
                // (11)34567890, then (11)3456-7890. The two digits inside the parentheses are too
                // short a run to match. A run of four or fewer digits after them gets no dash.
                if (phoneSize <= 10) {
                    phoneStringFormatado = phoneStringFormatado.replaceAll("(\\d{4})(\\d+)", "$1-$2");
                } else {
                    // With 11 or more digits, at least nine follow the parentheses, so the dash is
                    // always placed after five of them: 11987654321 becomes (11)98765-4321.
                    phoneStringFormatado = phoneStringFormatado.replaceAll("(\\d{5})(\\d+)", "$1-$2");
                }
            }

        }

        return phoneStringFormatado;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_telefone);

        this.input = findViewById(R.id.editTextDadoPessoal);
        this.continueButton = findViewById(R.id.buttonContinuar);

        this.watcher = new SolicitarTelefoneTextWatcher(this);

        this.input.addTextChangedListener(watcher);

        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new SolicitarTelefoneBackListener(this));
        findViewById(R.id.buttonContinuar).setOnClickListener(new SolicitarTelefoneConfirmListener(this));

        try {
            SharedPreferences prefs = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
            String corPrincipal = prefs.getString("mivivex::TAG_COR_PRINCIPAL", null);

            if(!TextUtils.isBlank(corPrincipal)) {
                findViewById(R.id.background_header).setBackgroundColor(Color.parseColor(corPrincipal));
                findViewById(R.id.buttonContinuar).setBackgroundColor(Color.parseColor(corPrincipal));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.input.requestFocus();

        // The keyboard is requested 500 ms after focus. SHOW_IMPLICIT is only a hint, and a null
        // service is skipped.
        this.input.postDelayed(() -> {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Deseja realmente cancelar?");
        alertDialog.setMessage("Sem seu telefone, não conseguimos continuar. Deseja sair mesmo assim?");
        alertDialog.setPositiveButton("Sim, cancelar mesmo assim", (dialog, which) -> {
            dialog.dismiss();

            // Cancelling reports RESULT_OK with an Intent that carries no extras.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        });
        alertDialog.setNegativeButton("Não, quero continuar", (dialog, which) -> dialog.dismiss());

        AlertDialog finalDialog = alertDialog.create();
        // The positive button exists only after show, so it is tinted red from the show listener.
        finalDialog.setOnShowListener(dialogInterface -> finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark)));

        finalDialog.show();
    }
}
