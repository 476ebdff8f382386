/*
 * Shows a numeric keypad for a six-digit code and returns the typed code as the activity result.
 * The keypad pushes each value to onChanged, which updates the display and enables confirm only at
 * exactly six characters. Confirm returns the displayed text under the response key with
 * RESULT_OK. Back returns RESULT_CANCELED with a "mensagem" extra, and both results reuse the
 * launching Intent.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitarcodigo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import br.com.belveto.android.componentes.Keyboard;
import br.com.belveto.android.componentes.button.ButtonRound;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;

public class SolicitarCodigoActivity extends AppCompatActivity implements Observer<String> {

    public static final int REQUEST_CODE = 1090;

    public static final String CUSTOM_RESPONSE_KEY = "CUSTOM_RESPONSE_KEY";
    public static final String RESPONSE_KEY = "RESPONSE_KEY_CODIGO";

    /**
     * Replaced by the CUSTOM_RESPONSE_KEY extra when the caller sends one.
     */
    private String RESPONSE = RESPONSE_KEY;

    private Intent currentIntent;
    private TextView textViewValor;
    private ButtonRound buttonConfirmar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int colorPrimary = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(colorPrimary);

        setContentView(R.layout.activity_solicitar_codigo);

        LinearLayout linearLayoutValor = findViewById(R.id.linearLayoutValor);
        TextView textViewTitulo = findViewById(br.com.belveto.android.componentes.R.id.textViewTitulo);
        TextView textViewDescricao = findViewById(br.com.belveto.android.componentes.R.id.textViewDescricao);
        textViewValor = findViewById(R.id.textViewValor);
        buttonConfirmar = findViewById(R.id.buttonConfirmar);
        Keyboard keyboard = findViewById(R.id.keyboard);

        textViewTitulo.setText(R.string.header_codigo_titulo);
        textViewDescricao.setText(R.string.header_codigo_descricao);

        linearLayoutValor.setBackgroundColor(colorPrimary);

        findViewById(br.com.belveto.android.componentes.R.id.back_button).setOnClickListener(v -> onBackPressed());
        buttonConfirmar.setOnClickListener(this::continuar);

        keyboard.setKeyboardType(Keyboard.KeyboardType.NUMBER);
        keyboard.setValueListener(this);
        // The keypad is reset before currentIntent is read; onChanged touches only the views, so a
        // change reported during this reset needs nothing else.
        keyboard.clear();
        keyboard.setText("");

        // Six slots, one per expected digit; onChanged puts this placeholder back whenever the
        // value becomes empty.
        textViewValor.setText("_ _ _ _ _ _");

        currentIntent = getIntent();

        if(currentIntent.hasExtra(CUSTOM_RESPONSE_KEY))
            RESPONSE = currentIntent.getStringExtra(CUSTOM_RESPONSE_KEY);

        // Disabled last so the button starts off whatever the reset reported; onChanged enables it
        // again at six characters.
        buttonConfirmar.setEnabled(false);
    }

    private void continuar(View view) {
        // The button is enabled only at length 6, so this is the six-character code and never the
        // placeholder.
        String valor = textViewValor.getText().toString();
        currentIntent.putExtra(RESPONSE, valor);
        setResult(RESULT_OK,currentIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(RESULT_CANCELED,currentIntent);
        finish();
    }

    @Override
    public void onChanged(String s) {
        textViewValor.setText(s.isEmpty() ? "_ _ _ _ _ _" : s);
        buttonConfirmar.setEnabled(s.length() == 6);
    }
}
