/*
 * Lets the user choose an installment count for an amount passed in the launching Intent, and
 * returns that choice as the activity result. onCreate checks the amount, builds the view model
 * through its factory and observes its LiveData. It then starts the calculation on a single
 * background thread. When the list arrives, setupView filters it by the count and per-installment
 * value limits read from the same Intent. Every exit writes into the launching Intent and
 * finishes: RESULT_OK with the chosen count under the response key, or RESULT_CANCELED with a
 * "mensagem" extra that says why.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitarparcelas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewAdapter;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.java.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SolicitarParcelasActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 1020;
    public static final String CUSTOM_RESPONSE_KEY = "CUSTOM_RESPONSE_KEY";
    /**
     * Extra key under which the chosen count is returned. It starts equal to RESPONSE_KEY and is
     * replaced by the CUSTOM_RESPONSE_KEY extra when the caller supplies one.
     */
    private String RESPONSE = "RESPONSE_KEY_PARCELAS";
    public static final String RESPONSE_KEY = "RESPONSE_KEY_PARCELAS";

    public static final String REQUEST_KEY_VALOR = "REQUEST_KEY_VALOR";
    public static final String REQUEST_KEY_MIN_PARCELA = "REQUEST_KEY_MIN_PARCELA";
    public static final String REQUEST_KEY_MAX_PARCELA = "REQUEST_KEY_MAX_PARCELA";
    public static final String REQUEST_KEY_VALOR_MIN_PARCELA = "REQUEST_KEY_VALOR_MIN_PARCELA";
    public static final String REQUEST_KEY_VALOR_MAX_PARCELA = "REQUEST_KEY_VALOR_MAX_PARCELA";

    private Intent currentIntent;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parsed once and reused for the status bar and for the background of the value header.
        final var colorPrimary = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(colorPrimary);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_parcelas);

        // The launching Intent is also used as the result Intent, so the caller gets back its own
        // request extras plus the added "mensagem" or response extra.
        currentIntent = getIntent();
        if (currentIntent.hasExtra(CUSTOM_RESPONSE_KEY))
            RESPONSE = currentIntent.getStringExtra(CUSTOM_RESPONSE_KEY);

        // A missing amount defaults to 0, which the next check rejects. The screen then closes
        // with "Valor inválido" before any view or view model is set up.
        final var valor = currentIntent.getDoubleExtra(REQUEST_KEY_VALOR, 0);

        if (valor <= 0) {
            currentIntent.putExtra("mensagem", "Valor inválido");
            setResult(RESULT_CANCELED, currentIntent);
            finish();
            return;
        }

        recyclerView = findViewById(R.id.recyclerView);

        LinearLayout linearLayoutValor = findViewById(R.id.linearLayoutValor);
        TextView textViewTitulo = findViewById(R.id.textViewTitulo);
        TextView textViewDescricao = findViewById(br.com.belveto.android.componentes.R.id.textViewDescricao);

        textViewTitulo.setText(R.string.parcelamento);
        textViewDescricao.setText(R.string.selecione_o_n_mero_de_parcelas);
        linearLayoutValor.setBackgroundColor(colorPrimary);

        findViewById(br.com.belveto.android.componentes.R.id.back_button).setOnClickListener(v -> onBackPressed());

        SolicitarParcelasViewModel viewModel = new ViewModelProvider(this, new SolicitarParcelasViewModelFactory(this)).get(SolicitarParcelasViewModel.class);
        // setupView runs on each list the view model publishes, and only while this activity is at
        // least started.
        viewModel.getParcelas().observe(this, this::setupView);

        // The use case runs off the UI thread. Calling shutdown right after execute still lets the
        // queued task run, then stops the thread. A POSException cancels the screen with the
        // exception's message.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                viewModel.calcularParcelas(valor);
            } catch (POSException e) {
                currentIntent.putExtra("mensagem", e.getMessage());
                setResult(RESULT_CANCELED, currentIntent);
                finish();
            }
        });
        executor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Both the system back action and the header back button end here, cancelling with a fixed
        // message.
        currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(RESULT_CANCELED, currentIntent);
        finish();
    }

    private void setupView(List<ItemAdapter<Integer>> parcelas) {
        // When the caller omits the limits, they default to 2 to 12 installments and 1.00 to
        // 20000.00 per installment.
        final var minParcela = currentIntent.getIntExtra(REQUEST_KEY_MIN_PARCELA, 2);
        final var maxParcela = currentIntent.getIntExtra(REQUEST_KEY_MAX_PARCELA, 12);
        final var minValorParcela = currentIntent.getDoubleExtra(REQUEST_KEY_VALOR_MIN_PARCELA, 1.00);
        final var maxValorParcela = currentIntent.getDoubleExtra(REQUEST_KEY_VALOR_MAX_PARCELA, 20000.00);

        final var listFiltrada = new ArrayList<ItemAdapter<Integer>>();
        for (ItemAdapter<Integer> parcela : parcelas) {
            if (parcela.getData() >= minParcela && parcela.getData() <= maxParcela && parcela.getData() != 1) {
                double valorParcela = NumberUtils.toDouble(NumberUtils.toRealBrasil(NumberUtils.toDouble(parcela.getDescription()) / parcela.getData()));
                if (valorParcela < minValorParcela)
                    continue;
                if (valorParcela > maxValorParcela)
                    continue;
                listFiltrada.add(parcela);
            }
        }

        // When no option passes the filter, the screen cancels with a message listing the amount
        // and every limit applied.
        if (listFiltrada.size() == 0) {
            var valor = NumberUtils.toRealBrasil(currentIntent.getDoubleExtra(REQUEST_KEY_VALOR, 0));
            var valorMinParcela = NumberUtils.toRealBrasil(minValorParcela);
            var valorMaxParcela = NumberUtils.toRealBrasil(maxValorParcela);

            var message = "Não foi possível calcular o parcelamento para o valor informado (" + valor + "). " +
                    "Verifique se o valor mínimo e máximo de parcelas estão corretos.\n" +
                    "Valor mínimo de parcela: " + valorMinParcela + "\n" +
                    "Valor máximo de parcela: " + valorMaxParcela + "\n" +
                    "Quantidade mínima de parcelas: " + minParcela + "\n" +
                    "Quantidade máxima de parcelas: " + maxParcela;
            currentIntent.putExtra("mensagem", message);
            setResult(RESULT_CANCELED, currentIntent);
            finish();
        } else {
            // The layout manager is only set on this branch, because the failure branch never
            // shows the list.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemViewCacheSize(50);
            RecyclerViewAdapter<Integer> recyclerViewAdapter = new RecyclerViewAdapter<>(listFiltrada, this::parcelaSelecionada);
            recyclerView.setAdapter(recyclerViewAdapter);
        }
    }

    /**
     * Receives the tapped item's data, which is its installment count, and returns it under the
     * RESPONSE key.
     */
    private void parcelaSelecionada(Integer parcela) {
        currentIntent.putExtra(RESPONSE, parcela);
        setResult(RESULT_OK, currentIntent);
        finish();
    }

}
