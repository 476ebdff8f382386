/*
 * Lists the terminals available to the device and returns the chosen terminal's uuid, with a
 * button that opens VinculacaoActivity to link a new one. onCreate wires the views and observes
 * the view model's LiveData. onResume runs a new search each time the screen becomes visible, so
 * coming back from linking reloads the list. When the caller sets the "requestTerminal" extra,
 * setupView returns a lone terminal automatically or cancels when there is none.
 */
package br.com.belveto.android.smartpos.domain.ui.terminais;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.android.componentes.adapter.recyclerview.RecyclerViewAdapter;
import br.com.belveto.android.componentes.button.ButtonRound;
import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;

import java.util.List;

public class TerminaisActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 1110;
    RecyclerViewAdapter<String> terminaisAdapter;

    private RecyclerView recyclerView;
    private Intent currentIntent;
    private TerminaisViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final var colorPrimary = Color.parseColor(POSAppearnce.getColorPrimaryCode());
        getWindow().setStatusBarColor(colorPrimary);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminais);

        // The launching Intent is reused as the result Intent for both cancel and selection.
        currentIntent = getIntent();

        recyclerView = findViewById(R.id.recyclerView);
        // Set once here, because setupView replaces only the adapter on each new list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemViewCacheSize(50);

        LinearLayout linearLayoutValor = findViewById(R.id.linearLayoutValor);
        linearLayoutValor.setBackgroundColor(colorPrimary);

        findViewById(br.com.belveto.android.componentes.R.id.back_button).setOnClickListener(v -> onBackPressed());

        ButtonRound buttonVincular = findViewById(R.id.buttonVincular);
        buttonVincular.setColorEnabled(POSAppearnce.getColorPrimaryCode());
        buttonVincular.setText("Vincular Terminal");
        buttonVincular.setOnClickListener(v ->  startActivity(new Intent(this, VinculacaoActivity.class)));

        viewModel = new ViewModelProvider(this, new TerminaisViewModelFactory(this)).get(TerminaisViewModel.class);
        viewModel.getTerminais().observe(this, this::setupView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every return to this screen, including from
        // VinculacaoActivity. Each answer rebuilds the adapter.
        viewModel.buscarTerminais();
    }

    @Override
    public void onBackPressed() {
        currentIntent.putExtra("mensagem", "Operação cancelada pelo usuário");
        setResult(RESULT_CANCELED, currentIntent);
        finish();
    }

    private void setupView(List<ItemAdapter<String>> terminais) {
        final var requestTerminal = getIntent().getBooleanExtra("requestTerminal", false);

        if (requestTerminal) {
            // With "requestTerminal", a single terminal is returned without showing the list. With
            // two or more, the list is shown as usual. Without the flag, even an empty list is
            // simply shown.
            if (terminais.size() == 1) {
                terminalSelecionado(terminais.get(0).getData());
                return;
            }

            if (terminais.size() == 0) {
                currentIntent.putExtra("mensagem", "Nenhum terminal disponível");
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }
        }

        // Tapping an item passes its data, the terminal uuid, to terminalSelecionado.
        terminaisAdapter = new RecyclerViewAdapter<>(terminais, this::terminalSelecionado);
        recyclerView.setAdapter(terminaisAdapter);
    }

    /**
     * Returns the uuid under the "uuidTerminal" extra with RESULT_OK.
     */
    private void terminalSelecionado(String uuid) {
        currentIntent.putExtra("uuidTerminal", uuid);
        setResult(RESULT_OK, currentIntent);
        finish();
    }
}
