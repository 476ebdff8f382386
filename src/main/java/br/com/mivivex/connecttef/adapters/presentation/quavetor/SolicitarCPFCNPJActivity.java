/*
 * Asks for the user's CPF or CNPJ in a single field. A SolicitarCPFCNPJTextWatcher, kept in a
 * public field, is attached to the input, and formatCpfCnpj provides the digit masking as a static
 * helper. onCreate also wires cancel and continue listeners built with this activity and tints the
 * header and continue button from the stored main color. onResume focuses the input and requests
 * the keyboard. Back asks for confirmation before finishing with RESULT_OK and an empty Intent.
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

import app.quavetor.listeners.SolicitarCPFCNPJTextWatcher;
import app.quavetor.listeners.SolicitarCPFCNPJBackListener;
import app.quavetor.listeners.SolicitarCPFCNPJConfirmListener;

import app.validation.TextUtils;

public class SolicitarCPFCNPJActivity extends AppCompatActivity {

    public EditText input;
    public View continueButton;
    /**
     * The watcher is held in a field, so it stays reachable through the activity after onCreate.
     */
    public SolicitarCPFCNPJTextWatcher watcher;

    // Keeps only digits and masks them as CPF (up to 11 digits) or CNPJ
    public static String formatCpfCnpj(SolicitarCPFCNPJActivity solicitarCPFCNPJActivity, String cpfCnpjString) {

        // Non-digits are stripped first, so "123.456" and "123456" format alike. Null input, or
        // input with no digits, yields an empty string.
        String cpfCnpjStringFormatado = "";

        if (cpfCnpjString != null) {

            cpfCnpjStringFormatado = cpfCnpjString.replaceAll("[^0-9]", "");

            if(!cpfCnpjStringFormatado.isEmpty()) {
                // More than 11 digits selects the CNPJ mask. Each replaceAll is global, but the
                // greedy \d+ swallows the rest of the digit run, and later patterns only match
                // runs after the punctuation already added. For example, 12345678000195 becomes
                // 12.345678000195, then 12.345.678000195, then 12.345.678/000195, then
                // 12.345.678/0001-95.
                if (cpfCnpjStringFormatado.length() > 11) {
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{2})(\\d+)", "$1.$2");
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{3})(\\d+)", "$1.$2");
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{3})(\\d+)", "$1/$2");
                    // The dash needs at least five digits after the slash, so a 12-digit entry
                    // such as 123456789012 stops at 12.345.678/9012.
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{4})(\\d+)", "$1-$2");
                } else {
                    // Up to 11 digits takes the CPF mask: 12345678901 becomes 123.45678901, then
                    // 123.456.78901, then 123.456.789-01. Partial input is masked only as far as
                    // it goes; for example, 1234 stays 123.4 because the later patterns need more
                    // than three digits in one run.
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{3})(\\d+)", "$1.$2");
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{3})(\\d+)", "$1.$2");
                    cpfCnpjStringFormatado = cpfCnpjStringFormatado.replaceAll("(\\d{3})(\\d+)", "$1-$2");
                }
            }

        }

        return cpfCnpjStringFormatado;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_cpfcnpj);

        this.input = findViewById(R.id.editTextDadoPessoal);
        this.continueButton = findViewById(R.id.buttonContinuar);

        this.watcher = new SolicitarCPFCNPJTextWatcher (this);

        this.input.addTextChangedListener(this.watcher);

        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new SolicitarCPFCNPJBackListener(this));
        findViewById(R.id.buttonContinuar).setOnClickListener(new SolicitarCPFCNPJConfirmListener(this));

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
        // service skips the request.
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
        alertDialog.setMessage("Sem seu CPF ou CNPJ, não conseguimos continuar. Deseja sair mesmo assim?");
        alertDialog.setPositiveButton("Sim, cancelar mesmo assim", (dialog, which) -> {
            dialog.dismiss();

            // Cancelling reports RESULT_OK with an Intent that has no extras.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        });
        alertDialog.setNegativeButton("Não, quero continuar", (dialog, which) -> dialog.dismiss());

        AlertDialog finalDialog = alertDialog.create();
        // Both buttons exist only once the dialog is shown, so they are colored here: the cancel
        // choice red and the continue choice green.
        finalDialog.setOnShowListener(dialogInterface -> {
            finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            finalDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        });

        finalDialog.show();
    }
}
