/*
 * Lists the available payment methods and returns the one the user taps. onCreate builds the
 * ViewModel through its factory, observes its list and then asks it to load. Each list emitted
 * rebuilds the RecyclerView through setupView. A tap finishes with RESULT_OK and the item's string
 * under the response key; back finishes with RESULT_CANCELED and a "mensagem" extra, both on the
 * launching Intent.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitarforma;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewAdapter;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;

import java.util.List;

public class SolicitarFormaPagamentoActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 1050;

    public static final String CUSTOM_RESPONSE_KEY = "CUSTOM_RESPONSE_KEY";
    public static final String RESPONSE_KEY = "RESPONSE_KEY_VALOR";

    private String RESPONSE = RESPONSE_KEY;

    private Intent currentIntent;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int colorPrimary = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(colorPrimary);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitar_forma_pagamento);

        currentIntent = getIntent();

        if(currentIntent.hasExtra(CUSTOM_RESPONSE_KEY))
            RESPONSE = currentIntent.getStringExtra(CUSTOM_RESPONSE_KEY);

        recyclerView = findViewById(R.id.recyclerView);

        SolicitarFormaPagamentoViewModel viewModel = new ViewModelProvider(this, new SolicitarFormaPagamentoViewModelFactory(this)).get(SolicitarFormaPagamentoViewModel.class);
        // Observing before loading means the posted list reaches setupView; LiveData also hands
        // its last list to a new observer, as when the activity is recreated with the same
        // ViewModel.
        viewModel.getFormasPagamento().observe(this, this::setupView);
        viewModel.listarFormasPagamento();
    }

    @Override
    public void onBackPressed() {
        currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(RESULT_CANCELED,currentIntent);
        finish();
    }

    private void setupView(List<ItemAdapter<String>> formas) {
        // Runs on every emission, so the layout manager and adapter are replaced rather than
        // updated.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemViewCacheSize(50);

        // formaSelecionada receives the String data of the chosen item.
        RecyclerViewAdapter<String> adapter = new RecyclerViewAdapter<>(formas, this::formaSelecionada);

        recyclerView.setAdapter(adapter);

    }

    private void formaSelecionada(String forma) {
        currentIntent.putExtra(RESPONSE, forma);
        setResult(RESULT_OK,currentIntent);
        finish();
    }
}
