/*
 * Shows a numeric keypad where the user types an installment count, checks it against limits read
 * from the launching Intent, and finishes with a result. The Keyboard pushes each typed value
 * through onChanged into textViewValor, and the confirm button reads that text back in continuar.
 * Every outcome reuses the launching Intent as the result: a refusal or back press sets
 * RESULT_CANCELED with a "mensagem" extra, and acceptance sets RESULT_OK with the typed text under
 * the response key.
 */
package br.com.belveto.android.smartpos.domain.ui.parcelas;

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

public class ParcelasActivity extends AppCompatActivity implements Observer<String> {

    public static final int REQUEST_CODE = 1060;

    public static String REQUEST_KEY_TITULO = "REQUEST_KEY_TITULO";
    public static final String REQUEST_KEY_DESCRICAO = "REQUEST_KEY_DESCRICAO";

    public static final String RESPONSE_KEY = "RESPONSE_KEY_VALOR";
    public static final String CUSTOM_RESPONSE_KEY = "CUSTOM_RESPONSE_KEY";

    /**
     * The launching Intent, which is also returned as the result Intent, so the caller gets back
     * its own extras plus the added ones.
     */
    private Intent currentIntent;
    private TextView textViewValor;

    private double valor;
    private double valorMin, valorMax;
    private int min, max;

    /**
     * Extra key for the accepted value; the caller can rename it through CUSTOM_RESPONSE_KEY.
     */
    private String RESPONSE = RESPONSE_KEY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int primaryColor = Color.parseColor(POSAppearnce.getColorPrimaryCode());

        getWindow().setStatusBarColor(primaryColor);

        setContentView(R.layout.activity_parcelas);

        currentIntent = getIntent();

        if (currentIntent.hasExtra(CUSTOM_RESPONSE_KEY)) {
            RESPONSE = currentIntent.getStringExtra(CUSTOM_RESPONSE_KEY);
        }

        textViewValor = findViewById(R.id.textViewValor);
        LinearLayout linearLayoutValor = findViewById(R.id.linearLayoutValor);
        Keyboard keyboard = findViewById(R.id.keyboard);

        keyboard.setKeyboardType(Keyboard.KeyboardType.NUMBER);
        keyboard.setText("");

        ((TextView) findViewById(br.com.belveto.android.componentes.R.id.textViewTitulo)).setText("Parcelamento");
        ((TextView) findViewById(br.com.belveto.android.componentes.R.id.textViewDescricao)).setText("Informe a quantidade de parcelas");

        linearLayoutValor.setBackgroundColor(primaryColor);

        findViewById(R.id.buttonConfirmar).setOnClickListener(this::continuar);
        findViewById(br.com.belveto.android.componentes.R.id.back_button).setOnClickListener(this::onBackPressed);

        keyboard.setValueListener(this);

        // Defaults used when the caller omits an extra: 2 to 12 installments, each between 1 and
        // 99999. valor defaults to 0, which turns off all checks in continuar.
        min = currentIntent.getIntExtra("REQUEST_KEY_MIN_PARCELA", 2);
        max = currentIntent.getIntExtra("REQUEST_KEY_MAX_PARCELA", 12);
        valorMin = currentIntent.getDoubleExtra("REQUEST_KEY_VALOR_MIN_PARCELA", 1);
        valorMax = currentIntent.getDoubleExtra("REQUEST_KEY_VALOR_MAX_PARCELA", 99999);
        valor = currentIntent.getDoubleExtra("REQUEST_KEY_VALOR", 0);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back action through the same cancel path as the on-screen back button.
        onBackPressed(null);
    }

    /**
     * Every way out of the screen without confirming ends as RESULT_CANCELED with a fixed
     * cancellation message.
     */
    private void onBackPressed(View view) {
        currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(RESULT_CANCELED, currentIntent);
        finish();
    }

    /**
     * The checks run in a fixed order: minimum count, maximum count, minimum installment amount,
     * maximum installment amount. The first one that fails cancels with its own message. For
     * example, valor 100 and 3 installments with valorMin 50 passes both count checks but fails
     * the amount check, since 33.33 is below 50.
     */
    private void continuar(View view) {
        if (valor > 0) {
            // Nothing typed counts as 0 installments, which is below any minimum.
            String texto = textViewValor.getText().toString();
            int parcela = texto.isEmpty() ? 0 : Integer.parseInt(texto);
            if (parcela < min) {
                currentIntent.putExtra("mensagem", "O número de parcelas informado é menor do que o mínimo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }

            if (parcela > max) {
                currentIntent.putExtra("mensagem", "O número de parcelas informado é maior do que o máximo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }

            // The minimum-count check has already rejected 0, so this division only runs when
            // parcela is at least min.
            double valorParcela = valor / parcela;

            if (valorParcela < valorMin) {
                currentIntent.putExtra("mensagem", "O valor das parcelas é menor do que o mínimo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }

            if (valorParcela > valorMax) {
                currentIntent.putExtra("mensagem", "O valor das parcelas é maior do que o máximo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }
        }

        // Returns the raw typed text, not the parsed number. When valor is 0 or less, this text is
        // returned unchecked, even if it is empty.
        currentIntent.putExtra(RESPONSE, textViewValor.getText().toString());
        setResult(RESULT_OK, currentIntent);
        finish();
    }

    @Override
    public void onChanged(String valor) {
        textViewValor.setText(valor);
    }
}
