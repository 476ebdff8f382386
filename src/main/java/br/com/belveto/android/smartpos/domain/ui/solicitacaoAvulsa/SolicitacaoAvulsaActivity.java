/*
 * Collects one typed value on a keypad screen and returns it to the caller as the activity result.
 * onCreate reads the request extras: title, description, keyboard type, response key and
 * installment limits. Each keypad change arrives in onChanged, which shows the text and masks it
 * when the CPF/CNPJ type was requested. Confirming, or completing on the keypad, runs continuar.
 * When a positive total amount was passed, continuar reads the text as an installment count and
 * checks it against the limits before answering. Every result, OK or cancelled, is the launching
 * Intent with extras added, so the request extras go back too.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitacaoAvulsa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import br.com.belveto.android.componentes.KeyboardAlph;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;

public class SolicitacaoAvulsaActivity extends AppCompatActivity implements Observer<String> {

    public static final int REQUEST_CODE = 1060;

    public static final String CUSTOM_RESPONSE_KEY = "CUSTOM_RESPONSE_KEY";
    public static final String RESPONSE_KEY = "RESPONSE_KEY_VALOR";
    public static final String REQUEST_KEY_KEYBOARD_TYPE = "REQUEST_KEY_KEYBOARD_TYPE";

    public static final String REQUEST_KEY_DESCRICAO = "REQUEST_KEY_DESCRICAO";
    public static String REQUEST_KEY_TITULO = "REQUEST_KEY_TITULO";

    public static final String REQUEST_KEY_TYPE_NUMBER = "REQUEST_KEY_TYPE_NUMBER";
    public static final String REQUEST_KEY_TYPE_ALPH = "REQUEST_KEY_TYPE_ALPH";
    public static final String REQUEST_KEY_TYPE_CPF_CNJP = "REQUEST_KEY_TYPE_CPF_CNJP";

    /**
     * Key under which the entered text is returned; a CUSTOM_RESPONSE_KEY extra replaces it in
     * onCreate, so the caller must read the result with the key it sent.
     */
    private String RESPONSE = RESPONSE_KEY;

    private Intent currentIntent;
    private TextView textViewValorSolicitacaoAvulsa;


    private int min;
    private int max;
    private double valorMin;
    private double valorMax;
    /**
     * Total amount to split; the default 0.0 skips every installment check in continuar.
     */
    private double valor;

    /**
     * Set to REQUEST_KEY_TYPE_NUMBER when the extra is absent; onChanged compares against it to
     * decide whether to mask.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int colorPrimary = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(colorPrimary);

        setContentView(R.layout.activity_solicitacao_avulsa);

        currentIntent = getIntent();
        if(currentIntent.hasExtra(CUSTOM_RESPONSE_KEY))
            RESPONSE = currentIntent.getStringExtra(CUSTOM_RESPONSE_KEY);

        textViewValorSolicitacaoAvulsa = findViewById(R.id.textViewValorSolicitacaoAvulsa);

        LinearLayout linearLayoutValor = findViewById(R.id.linearLayoutValorSolicitacaoAvulsa);

        KeyboardAlph keyboard = findViewById(R.id.keyboardSolicitacaoAvulsa);

        if(currentIntent.hasExtra(REQUEST_KEY_DESCRICAO)) {
            TextView textViewDescricao = findViewById(R.id.textViewDescricaoSolicitacaoAvulsa);
            textViewDescricao.setText(currentIntent.getStringExtra(REQUEST_KEY_DESCRICAO));
        }

        if(currentIntent.hasExtra(REQUEST_KEY_TITULO)) {
            TextView textViewTitulo = findViewById(R.id.textViewTituloSolicitacaoAvulsa);
            textViewTitulo.setText(currentIntent.getStringExtra(REQUEST_KEY_TITULO));
        }

        linearLayoutValor.setBackgroundColor(colorPrimary);

        findViewById(R.id.buttonConfirmarSolicitacaoAvulsa).setOnClickListener(this::continuar);
        // The method reference resolves to the private onBackPressed(View) overload, which cancels
        // with the same message as the system back key.
        findViewById(R.id.voltarSolicitacaoAvulsa).setOnClickListener(this::onBackPressed);

        keyboard.setValueListener(this);
        keyboard.setOnCompleteListener( v -> continuar(null));

        type = currentIntent.getStringExtra(REQUEST_KEY_KEYBOARD_TYPE);
        // String.valueOf turns a missing extra into "null", so none of these branches match it and
        // the null check below picks the number keyboard; a non-null value matching none of the
        // three keys leaves setType uncalled.
        if(String.valueOf(type).equals(REQUEST_KEY_TYPE_NUMBER)){
            keyboard.setType("number");

        }else if(String.valueOf(type).equals(REQUEST_KEY_TYPE_ALPH)){
            keyboard.setType("alph");
        }else if(String.valueOf(type).equals(REQUEST_KEY_TYPE_CPF_CNJP)){
            keyboard.setType("number");
        }

        if(type == null) {
            keyboard.setType("number");
            type = REQUEST_KEY_TYPE_NUMBER;
        }

        // With no extras the limits are 2 to 12 installments and 1.00 to 99999.0 per installment.
        min = currentIntent.getIntExtra("REQUEST_KEY_MIN_PARCELA",2);
        max = currentIntent.getIntExtra("REQUEST_KEY_MAX_PARCELA",12);
        valorMin = currentIntent.getDoubleExtra("REQUEST_KEY_VALOR_MIN_PARCELA", 1.00);
        valorMax = currentIntent.getDoubleExtra("REQUEST_KEY_VALOR_MAX_PARCELA", 99999.0);
        valor = currentIntent.getDoubleExtra("REQUEST_KEY_VALOR", 0.0);

    }

    @Override
    public void onBackPressed() {
        onBackPressed(null);
    }

    private void onBackPressed(View view) {
        currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(RESULT_CANCELED,currentIntent);
        finish();
    }


    private void continuar(View view) {

        // The displayed text must be a plain integer here. Integer.parseInt throws on non-digit
        // text; empty text counts as 0, below any minimum.
        if(valor > 0) {
            String texto = textViewValorSolicitacaoAvulsa.getText().toString();
            int numParcelas = texto.isEmpty() ? 0 : Integer.parseInt(texto);
            // Each rejection closes the screen with RESULT_CANCELED and a reason under "mensagem";
            // the user cannot re-enter a value here.
            if (numParcelas < min) {
                currentIntent.putExtra("mensagem", "O número de parcelas informado é menor do que o mínimo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            } else if (numParcelas > max) {
                currentIntent.putExtra("mensagem", "O número de parcelas informado é maior do que o máximo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }

            // Example: valor 100.0 and text "4" pass the default count check (2 ≤ 4 ≤ 12) and give
            // 25.0 per installment, inside 1.00 to 99999.0, so the result is OK with "4".
            double valorParcela = valor / numParcelas;

            if (valorParcela < valorMin) {
                currentIntent.putExtra("mensagem", "O valor das parcelas é menor do que o mínimo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            } else if (valorParcela > valorMax) {
                currentIntent.putExtra("mensagem", "O valor das parcelas é maior do que o máximo permitido para este plano de pagamento.");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }
        }

        // Reached when valor is not positive or all checks passed; the displayed text goes back
        // unchanged, mask characters included.
        currentIntent.putExtra(RESPONSE, textViewValorSolicitacaoAvulsa.getText().toString());
        setResult(RESULT_OK,currentIntent);
        finish();
    }


    @Override
    public void onChanged(String s) {

        // This local shadows the valor field, so only the displayed string changes, never the
        // amount continuar divides.
        String valor = s;

        if(REQUEST_KEY_TYPE_CPF_CNJP.equals(type))
            valor = toCpfCnpj(valor);

        textViewValorSolicitacaoAvulsa.setText(valor);
    }

    /**
     * Keeps only digits, then inserts separators with repeated regex passes; each pass splits at
     * the first digit run long enough to match, so separators from earlier passes stop it matching
     * the same digits again.
     */
    private String toCpfCnpj(String value) {
        if (value == null) {
            return "";
        }
        value = value.replaceAll("[^0-9]", "");
        if (value.isEmpty()) {
            return value;
        }
        // More than 11 digits take the CNPJ pattern: "12345678901234" becomes
        // "12.345.678/9012-34". Otherwise the CPF pattern applies: "12345678901" becomes
        // "123.456.789-01", and a partial "12345" becomes "123.45".
        if (value.length() > 11)
            return value
                    .replaceAll("(\\d{2})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1/$2")
                    .replaceAll("(\\d{4})(\\d+)", "$1-$2");
        else
            return value
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1-$2");
    }

}
