/*
 * Screen that collects a monetary amount from an on-screen keypad and returns it to the caller as
 * a double. The keyboard component pushes each updated text to onChanged, which mirrors it into
 * the value view. Confirming parses that text and finishes with RESULT_OK and the amount in the
 * result intent. Back, by hardware key or the header button, finishes with RESULT_CANCELED and a
 * cancellation message. The caller may rename the result extra through CUSTOM_RESPONSE_KEY and may
 * supply a description to show above the amount.
 */
package br.com.belveto.android.smartpos.domain.ui.valor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import br.com.belveto.android.componentes.Keyboard;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.belveto.java.utils.NumberUtils;

public class SolicitarValorActivity extends AppCompatActivity implements Observer<String> {
    public static final String CUSTOM_RESPONSE_KEY = "CUSTOM_RESPONSE_KEY";
    public static final String RESPONSE_KEY = "RESPONSE_KEY_VALOR";
    public static final String REQUEST_KEY_DESCRICAO = "REQUEST_KEY_DESCRICAO";
    public static final int REQUEST_CODE = 1030;
    /**
     * Extra key the amount is returned under; it starts as RESPONSE_KEY and is replaced in
     * onCreate when the caller sends CUSTOM_RESPONSE_KEY.
     */
    private String RESPONSE = RESPONSE_KEY;
    /**
     * The launching intent is kept and reused as the result intent, so the caller's own extras
     * come back next to the added amount or message.
     */
    private Intent intent;
    private TextView textViewValor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One primary color is used for both the status bar and the header background set below.
        int color = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(color);
        setContentView(R.layout.activity_solicitar_valor);

        intent = getIntent();

        if (intent.hasExtra(CUSTOM_RESPONSE_KEY))
            RESPONSE = intent.getStringExtra(CUSTOM_RESPONSE_KEY);

        textViewValor = findViewById(R.id.textViewValor);
        LinearLayout linearLayout = findViewById(R.id.linearLayoutValor);
        Keyboard keyboard = findViewById(R.id.keyboard);

        if (intent.hasExtra(REQUEST_KEY_DESCRICAO))
            ((TextView) findViewById(br.com.belveto.android.componentes.R.id.textViewDescricao)).setText(intent.getStringExtra(REQUEST_KEY_DESCRICAO));

        linearLayout.setBackgroundColor(color);

        findViewById(R.id.buttonConfirmar).setOnClickListener(this::continuar);
        findViewById(br.com.belveto.android.componentes.R.id.back_button).setOnClickListener(this::onBackPressed);
        keyboard.setValueListener(this);
    }

    @Override
    public void onBackPressed() {
        // Hardware back and the on-screen back button share one cancel path; super is not called,
        // so the activity closes through that helper's finish().
        onBackPressed(null);
    }

    private void onBackPressed(View view) {
        intent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void continuar(View view) {
        // The amount is read from the displayed text at confirm time, so it is whatever text the
        // keyboard last sent to onChanged.
        double valor = NumberUtils.toDouble(textViewValor.getText().toString());
        intent.putExtra(RESPONSE, valor);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onChanged(String valor) {
        textViewValor.setText(valor);
    }
}
