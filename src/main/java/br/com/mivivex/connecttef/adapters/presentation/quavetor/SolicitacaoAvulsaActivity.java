/*
 * Collects a free-text answer to a prompt that arrives in the launching intent's "mensagem" extra
 * and is shown as the subtitle. onCreate attaches a text watcher and cancel and continue listeners
 * to the layout, each constructed with this activity. It then tints the header and continue button
 * from a color stored in shared preferences. onResume focuses the input and asks for the soft
 * keyboard. Back opens a confirmation dialog whose positive button ends the activity with
 * RESULT_OK.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.mivivex.connecttef.R;

import app.quavetor.listeners.SolicitacaoAvulsaBackListener;
import app.quavetor.listeners.SolicitacaoAvulsaConfirmListener;
import app.quavetor.listeners.SolicitacaoAvulsaTextWatcher;

import app.validation.TextUtils;

public class SolicitacaoAvulsaActivity extends AppCompatActivity {

    /**
     * These are public, so code holding the activity, such as the listeners constructed with it,
     * can reach the input field and the continue button.
     */
    public EditText input;
    public View continueButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacao_avulsa);

        String mensagem = getIntent().getStringExtra("mensagem");

        // When TextUtils.isBlank accepts the extra, a fixed fallback message is shown as the
        // subtitle instead.
        if (TextUtils.isBlank(mensagem)) {
            mensagem = "Mensagem não informada";
        }

        this.input = findViewById(R.id.editTextDadoPessoal);
        this.continueButton = findViewById(R.id.buttonContinuar);

        ((TextView) findViewById(R.id.textViewSubtitulo)).setText(mensagem);

        input.addTextChangedListener(new SolicitacaoAvulsaTextWatcher(this));

        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new SolicitacaoAvulsaBackListener(this));
        findViewById(R.id.buttonContinuar).setOnClickListener(new SolicitacaoAvulsaConfirmListener(this));

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and the
        // catch only logs it, leaving the layout's default colors. Both calls parse the same
        // string, so a bad value fails at the header before anything is tinted.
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

        input.requestFocus();

        // The keyboard request is posted 500 ms after focus is requested rather than made at once.
        // SHOW_IMPLICIT is only a hint the input method may decline, and a null service simply
        // skips the request.
        input.postDelayed(() -> {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Deseja realmente cancelar?");
        alertDialog.setPositiveButton("Sim, cancelar mesmo assim", (dialog, which) -> {
            dialog.dismiss();

            // Cancelling still reports RESULT_OK, with an Intent that carries no extras for the
            // caller to read.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        });
        alertDialog.setNegativeButton("Não, quero continuar", (dialog, which) -> dialog.dismiss());

        AlertDialog finalDialog = alertDialog.create();
        // getButton returns the dialog's buttons only once the dialog is shown, which is why the
        // red tint on the confirm button is applied from the show listener.
        finalDialog.setOnShowListener(dialogInterface -> finalDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark)));

        finalDialog.show();
    }
}
