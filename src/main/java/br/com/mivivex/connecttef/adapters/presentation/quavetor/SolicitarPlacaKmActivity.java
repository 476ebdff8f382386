/*
 * Collects two entries, placaInput and kmInput. Unlike the other request screens, it attaches no
 * text watcher and keeps no continue-button field; cancel and continue listeners built with this
 * activity handle the buttons. onResume focuses placaInput and requests the keyboard. Back asks
 * "Sim" or "Não" before finishing with RESULT_OK and an empty Intent.
 */
package br.com.mivivex.connecttef.adapters.presentation.quavetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.mivivex.connecttef.R;

import app.quavetor.listeners.SolicitarPlacaKmBackListener;
import app.quavetor.listeners.SolicitarPlacaKmConfirmListener;

import app.validation.TextUtils;

public class SolicitarPlacaKmActivity extends AppCompatActivity {

    /**
     * These are public, so the listeners constructed with this activity can read both fields.
     */
    public EditText placaInput, kmInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placa_km);

        this.placaInput = findViewById(R.id.editTextPlaca);
        this.kmInput = findViewById(R.id.editTextKm);

        findViewById(R.id.buttonCancelarOperacao).setOnClickListener(new SolicitarPlacaKmBackListener(this));
        findViewById(R.id.buttonContinuar).setOnClickListener(new SolicitarPlacaKmConfirmListener(this));

        // An unparsable stored color is only logged, and the default colors are kept.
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

        // Focus and the keyboard go to placaInput only; the user has to move to kmInput
        // themselves.
        this.placaInput.requestFocus();

        // The request is delayed 500 ms. SHOW_IMPLICIT is a hint the input method may ignore.
        this.placaInput.postDelayed(() -> {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(this.placaInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    public final void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Deseja realmente cancelar?");
        alertDialog.setPositiveButton("Sim", (dialog, which) -> {
            dialog.dismiss();

            setResult(Activity.RESULT_OK, new Intent());
            finish();
        });
        alertDialog.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());

        // There is no show listener here, so the dialog's buttons keep their default colors.
        alertDialog.create().show();
    }
}
