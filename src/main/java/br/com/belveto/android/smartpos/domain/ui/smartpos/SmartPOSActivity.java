/*
 * Entry screen for POS operations, which first checks the device and then either lists the
 * operations or runs the one the caller asked for. If the launching intent carries an
 * establishment, the view model validates it; otherwise it starts communication with the device.
 * Both checks run in the background and answer through the CallbackPOS methods at the end of this
 * class. When the intent names an operation type, that operation's screen is launched with all of
 * the caller's extras, and its result is passed back to the caller. A DEVICE_NOT_ACTIVATED error
 * detours through AtivacaoActivity, and on its return the whole check runs again.
 */
package br.com.belveto.android.smartpos.domain.ui.smartpos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewAdapter;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.belveto.android.smartpos.domain.ui.ativacao.AtivacaoActivity;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.ErroType;

import java.util.Objects;

import java.util.List;

/**
 * Because it implements CallbackPOS, the view model reports back here from a worker thread, so
 * every callback switches to runOnUiThread before touching the UI or finishing.
 */
public class SmartPOSActivity extends AppCompatActivity implements CallbackPOS<Boolean> {

    private SmartPOSViewModel viewModel;
    /**
     * The launching intent is captured once in onCreate. It supplies extras to every child screen
     * and also serves as the result intent when this screen cancels with a "mensagem" extra.
     */
    private Intent currentIntent;
    private RecyclerView recyclerView;
    private View loading;

    /**
     * Keys for extras the caller puts in the launching intent. This class reads only
     * ESTABELECIMENTO and TIPO_OPERACAO and forwards all extras unchanged to the child screens.
     */
    public static final String REQUEST_KEY_PATH = "REQUEST_KEY_PATH";
    public static final String REQUEST_KEY_ARRAY_PATH = "REQUEST_KEY_ARRAY_PATH";
    public static final String REQUEST_KEY_TRANSACTION_CODE = "REQUEST_KEY_TRANSACTION_CODE";

    public static final String REQUEST_KEY_MIN_PARCELA = "REQUEST_KEY_MIN_PARCELA";
    public static final String REQUEST_KEY_MAX_PARCELA = "REQUEST_KEY_MAX_PARCELA";
    public static final String REQUEST_KEY_VALOR_MIN_PARCELA = "REQUEST_KEY_VALOR_MIN_PARCELA";
    public static final String REQUEST_KEY_VALOR_MAX_PARCELA = "REQUEST_KEY_VALOR_MAX_PARCELA";
    public static final String REQUEST_KEY_TEXT = "REQUEST_KEY_TEXT";
    public static final String REQUEST_KEY_VALOR = "REQUEST_KEY_VALOR";
    public static final String REQUEST_KEY_PARCELAS = "REQUEST_KEY_PARCELAS";
    public static final String REQUEST_KEY_REFERENCIA = "REQUEST_KEY_REFERENCIA";
    public static final String REQUEST_KEY_TAXAR_CLIENTE = "REQUEST_KEY_TAXAR_CLIENTE";
    public static final String REQUEST_KEY_ESTABELECIMENTO = "REQUEST_KEY_ESTABELECIMENTO";
    /**
     * The value must be the exact name of a TipoOperacaoPOS constant, because it is resolved with
     * valueOf.
     */
    public static final String REQUEST_KEY_TIPO_OPERACAO = "REQUEST_KEY_TIPO_OPERACAO";
    public static final String REQUEST_KEY_IMPRIMIR_COMPROVANTE = "REQUEST_KEY_IMPRIMIR_COMPROVANTE";
    public static final String REQUEST_KEY_IMPRIMIR_VIA_LOJA = "REQUEST_KEY_IMPRIMIR_VIA_LOJA";
    public static final String REQUEST_KEY_IMPRIMIR_VIA_CLIENTE = "REQUEST_KEY_IMPRIMIR_VIA_CLIENTE";
    public static final String REQUEST_KEY_INTEGRACAO_VIA_INTENT = "REQUEST_KEY_INTEGRACAO_VIA_INTENT";
    public static final String REQUEST_KEY_FORMA_PAGAMENTO = "REQUEST_KEY_FORMA_PAGAMENTO";
    public static final String REQUEST_KEY_SEGUNDA_VIA_CARTAO_LOJA = "REQUEST_KEY_SEGUNDA_VIA_CARTAO_LOJA";
    public static final String REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE = "REQUEST_KEY_SEGUNDA_VIA_CARTAO_CLIENTE";

    public static final String RESPONSE_KEY_TRANSACTION_CODE = "RESPONSE_KEY_TRANSACTION_CODE";
    public static final String RESPONSE_KEY_IMPRESSAO = "RESPONSE_KEY_IMPRESSAO";
    public static final String RESPONSE_KEY_TRANSACTION_ID = "RESPONSE_KEY_TRANSACTION_ID";
    public static final String RESPONSE_KEY_DATE = "RESPONSE_KEY_DATE";
    public static final String RESPONSE_KEY_NSU = "RESPONSE_KEY_NSU";
    public static final String RESPONSE_KEY_CARD_BRAND_NAME = "RESPONSE_KEY_CARD_BRAND_NAME";
    public static final String RESPONSE_KEY_CARD_HOLDER_NAME = "RESPONSE_KEY_CARD_HOLDER_NAME";
    public static final String RESPONSE_KEY_SENHA = "RESPONSE_KEY_SENHA";
    public static final String RESPONSE_KEY_NUMERO = "RESPONSE_KEY_NUMERO";


    public static final String CUSTOM_RESPONSE_KEY_SENHA = "CUSTOM_RESPONSE_KEY_SENHA";
    public static final String CUSTOM_RESPONSE_KEY_NUMERO = "CUSTOM_RESPONSE_KEY_NUMERO";

    private static final String RESPONSE_SENHA = "RESPONSE_KEY_SENHA";
    private static final String RESPONSE_NUMERO = "RESPONSE_KEY_NUMERO";
    public static final int REQUEST_CODE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Color.parseColor throws IllegalArgumentException if the theme's code string cannot be
        // parsed as a color.
        window.setStatusBarColor(Color.parseColor(POSAppearnce.getColorPrimaryDarkCode()));
        setContentView(R.layout.activity_smart_pos);

        recyclerView = findViewById(R.id.recyclerView);
        loading = findViewById(R.id.loading);
        currentIntent = getIntent();
        viewModel = new ViewModelProvider(
                this,
                new SmartPOSViewModelFactory(this)
        ).get(SmartPOSViewModel.class);

        // This runs on every onCreate, so a recreated activity repeats the validation or
        // initialization.
        processarRequest();
    }

    /**
     * Chooses which check to run. The answer arrives asynchronously in onSuccess or onError. This
     * is also rerun after activation, and after any child result in list mode.
     */
    private void processarRequest() {
        if (currentIntent.hasExtra(REQUEST_KEY_ESTABELECIMENTO)) {
            viewModel.validarCNPJ(currentIntent.getStringExtra(REQUEST_KEY_ESTABELECIMENTO), this);
        } else {
            viewModel.inicializar(this);
        }
    }

    /**
     * Reached only after a positive onSuccess. In list mode it hides the spinner and shows the
     * list. In direct mode it leaves the spinner visible and jumps straight into the requested
     * operation.
     */
    private void continuar() {
        if (!responderSolicitacao()) {
            loading.setVisibility(View.GONE);
            viewModel.getOperacoes().observe(this, this::setupView);
            return;
        }
        startActivity(currentIntent.getStringExtra(REQUEST_KEY_TIPO_OPERACAO));
    }

    private void setupView(List<ItemAdapter<TipoOperacaoPOS>> operacoes) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemViewCacheSize(10);
        // Row selections are passed to the startActivity overloads below, which open the chosen
        // operation screen.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter<>(operacoes, this::startActivity);
        recyclerView.setAdapter(adapter);
    }

    private void startActivity(String tipoOperacaoPOS) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null one.
        startActivity(TipoOperacaoPOS.valueOf(tipoOperacaoPOS));
    }

    private void startActivity(TipoOperacaoPOS tipoOperacaoPOS) {
        Intent operacaoIntent = new Intent(this, tipoOperacaoPOS.getActivityClass());
        // Copies every extra of the caller's intent, TIPO_OPERACAO included, so the operation
        // screen sees the same request.
        operacaoIntent.putExtras(currentIntent);
        // The enum supplies the request code, which onActivityResult compares with
        // AtivacaoActivity.REQUEST_CODE.
        startActivityForResult(operacaoIntent, tipoOperacaoPOS.getRequestCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A successful activation (1080) goes on to the requested operation.
            if (responderSolicitacao() && requestCode != AtivacaoActivity.REQUEST_CODE) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                processarRequest();
            }
        } else {
            // A child can supply a "mensagem" extra to explain a cancel or failure. It is toasted
            // here before deciding what to do next.
            if (data != null && data.hasExtra("mensagem")) {
                Toast.makeText(this, data.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
            }
            if (responderSolicitacao()) {
                setResult(Activity.RESULT_CANCELED, data);
                finish();
            } else {
                processarRequest();
            }
        }
    }

    /**
     * Direct mode is defined only by the presence of the TIPO_OPERACAO extra.
     */
    private boolean responderSolicitacao() {
        return currentIntent.hasExtra(REQUEST_KEY_TIPO_OPERACAO);
    }

    @Override
    public void onSuccess(Boolean response) {
        runOnUiThread(() -> {
            if (!response) {
                Toast.makeText(this, "Não autorizado", Toast.LENGTH_SHORT).show();
                currentIntent.putExtra("mensagem", "Estabelecimento não autorizado");
                setResult(Activity.RESULT_CANCELED, currentIntent);
                finish();
            } else {
                continuar();
            }
        });
    }

    @Override
    public void onError(POSException error) {
        // The error code string is compared with the enum constant's name. The activation intent
        // is built on the worker thread but started on the UI thread.
        if (Objects.equals(error.getCode(), ErroType.DEVICE_NOT_ACTIVATED.name())) {
            Intent ativacaoIntent = new Intent(this, AtivacaoActivity.class);
            ativacaoIntent.putExtras(currentIntent);
            runOnUiThread(() -> startActivityForResult(ativacaoIntent, AtivacaoActivity.REQUEST_CODE));
        } else if (responderSolicitacao()) {
            currentIntent.putExtra("mensagem", error.getMessage());
            runOnUiThread(() -> {
                setResult(Activity.RESULT_CANCELED, currentIntent);
                finish();
            });
        } else {
            // In list mode only a toast appears. The spinner stays up and no list is shown,
            // because continuar is never reached.
            runOnUiThread(() -> {
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }

    @Override
    public void onChanges(String message) {
        runOnUiThread(() -> {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        });
    }
}
