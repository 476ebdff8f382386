/*
 * Reads a barcode or collects data through SmartPOS and returns the resulting strings as JSON
 * under RESPONSE_KEY. When a TEF terminal use case exists and no uuidTerminal was given, it first
 * opens TerminaisActivity to pick one, then reruns the request with the picker's result.
 * intentRequest keeps the original launch intent for the coleta flag and the reply. The inherited
 * currentIntent follows the latest intent that carries uuidTerminal.
 */
package br.com.belveto.android.smartpos.domain.ui.coletor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.smartpos.domain.ui.processor.ProcessorActivity;
import br.com.belveto.android.smartpos.domain.ui.terminais.TerminaisActivity;

import com.google.gson.Gson;

import java.util.List;

public class ColetorActivity extends ProcessorActivity<List<String>> {

    public static final String REQUEST_KEY_COLETOR_DADOS = "REQUEST_KEY_COLETOR_DADOS";
    public static final String RESPONSE_KEY = "RESPONSE_KEY";
    public static final int REQUEST_CODE = 1120;

    private ColetorViewModel viewModel;
    private Intent intentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept apart from currentIntent, which onActivityResult replaces, so the coleta flag and
        // the reply stay on the launch intent.
        intentRequest = getIntent();
        ColetorViewModelFactory factory = new ColetorViewModelFactory(this);
        viewModel = new ViewModelProvider(this, factory).get(ColetorViewModel.class);
        viewModel.setContext(this);
        processarRequisicao();
    }

    private void processarRequisicao() {
        boolean isConnecttef = viewModel.isConnecttef();
        String uuidTerminal = currentIntent.getStringExtra("uuidTerminal");
        if (isConnecttef
                && (uuidTerminal == null || uuidTerminal.isEmpty() || uuidTerminal.equals("null"))) {
            // This method adds isTerminalEditable when it launches the picker. Finding it here
            // ends the flow canceled instead of opening the picker again.
            if (currentIntent.hasExtra("isTerminalEditable")) {
                setResult(Activity.RESULT_CANCELED, currentIntent);
                finish();
                return;
            }
            Intent intent = new Intent(this, TerminaisActivity.class);
            intent.putExtras(currentIntent);
            intent.putExtra("requestTerminal", true);
            intent.putExtra("isTerminalEditable", true);
            startActivityForResult(intent, TerminaisActivity.REQUEST_CODE);
            return;
        }

        // The flag defaults to false, which means a barcode read; true runs data collection.
        boolean isColeta = intentRequest.getBooleanExtra(REQUEST_KEY_COLETOR_DADOS, false);

        if (isColeta) {
            viewModel.coletarDados(uuidTerminal, this);
        } else {
            viewModel.lerCodigoBarra(uuidTerminal, this);
        }
    }

    @Override
    public void onSuccess(List<String> result) {
        // A null result cancels without a data intent.
        if (result == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // A result of "123" and "456" becomes the JSON text ["123","456"].
        String json = new Gson().toJson(result);

        intentRequest.putExtra(RESPONSE_KEY, json);
        setResult(Activity.RESULT_OK, intentRequest);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TerminaisActivity.REQUEST_CODE) {
            // The toast shows "mensagem" from the intent held before the replacement below.
            if (resultCode != Activity.RESULT_OK && currentIntent != null) {
                Toast.makeText(this, currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
                if (currentIntent.getBooleanExtra("isTerminalEditable", false)) {
                    currentIntent.removeExtra("uuidTerminal");
                }
            }
            // The picker's result intent becomes currentIntent, so processarRequisicao reads the
            // chosen uuidTerminal from it. processarRequisicao runs again whatever the result code.
            currentIntent = data;
            processarRequisicao();
        } else {
            // Request codes other than the picker's go to ProcessorActivity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
