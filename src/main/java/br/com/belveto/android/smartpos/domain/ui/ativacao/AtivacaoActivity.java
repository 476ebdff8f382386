/*
 * Activates the terminal with a code read from the launch intent. If the code is missing or empty,
 * it starts SolicitarCodigoActivity to ask for one and runs again once that returns OK. Activation
 * itself runs in AtivacaoViewModel on a worker thread, which reports back through this activity's
 * onChanges, onSuccess and onError. The inherited currentIntent is both the source of the code and
 * the intent handed back to the caller in setResult.
 */
package br.com.belveto.android.smartpos.domain.ui.ativacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.smartpos.R;
import br.com.belveto.android.smartpos.domain.ui.processor.ProcessorActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitarcodigo.SolicitarCodigoActivity;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;

public class AtivacaoActivity
        extends ProcessorActivity<Boolean> {

    public static final String REQUEST_KEY_CODIGO_ATIVACAO = "REQUEST_KEY_CODIGO_ATIVACAO";
    public static final int REQUEST_CODE = 1080;

    private AtivacaoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AtivacaoViewModelFactory factory = new AtivacaoViewModelFactory(this);
        viewModel = new ViewModelProvider(this, factory).get(AtivacaoViewModel.class);
        // Hands this activity to the shared SmartPOS as its context before processarRequisicao can
        // start activation.
        viewModel.setContext(this);
        processarRequisicao();
    }

    private void processarRequisicao() {
        String codigoAtivacao = currentIntent.getStringExtra(REQUEST_KEY_CODIGO_ATIVACAO);

        // A missing extra, a null value or "" all lead to the code prompt. Current extras are
        // forwarded, and CUSTOM_RESPONSE_KEY names REQUEST_KEY_CODIGO_ATIVACAO as the answer key,
        // so the next pass can find the code in the returned intent.
        if (!currentIntent.hasExtra(REQUEST_KEY_CODIGO_ATIVACAO)
                || codigoAtivacao == null
                || codigoAtivacao.isEmpty()) {
            Intent intent = new Intent(this, SolicitarCodigoActivity.class);
            intent.putExtras(currentIntent);
            intent.putExtra("isCodigoAtivacaoEditable", true);
            intent.putExtra("CUSTOM_RESPONSE_KEY", REQUEST_KEY_CODIGO_ATIVACAO);
            startActivityForResult(intent, SolicitarCodigoActivity.REQUEST_CODE);
            return;
        }

        textViewMensagem.setText(POSAppearnce.getMensagem());
        // For code "ABC123" the title reads "Código: ABC123".
        textViewTitulo.setText(String.format("Código: %s", codigoAtivacao));
        textViewSubtitulo.setText(R.string.label_ativacao);

        // Passes this activity as the CallbackPOS, so the callbacks below arrive on the worker
        // thread.
        viewModel.ativar(codigoAtivacao, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent replaces currentIntent before branching. A rerun of
        // processarRequisicao then reads the entered code from it, and a cancel passes it back to
        // the caller.
        currentIntent = data;
        if (requestCode == SolicitarCodigoActivity.REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            processarRequisicao();
        } else {
            setResult(Activity.RESULT_CANCELED, currentIntent);
            finish();
        }
    }

    @Override
    public void onSuccess(Boolean result) {
        // A false result adds a "mensagem" extra and ends canceled; true ends with RESULT_OK and
        // the current intent.
        if (result) {
            setResult(Activity.RESULT_OK, currentIntent);
        } else {
            currentIntent.putExtra("mensagem", "Erro ao ativar o terminal");
            setResult(Activity.RESULT_CANCELED, currentIntent);
        }
        finish();
    }

    @Override
    public void onError(POSException exception) {
        // Only shows the error, posted to the UI thread because it comes from the worker; the
        // activity stays open and sets no result.
        runOnUiThread(() -> Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show());
    }

    @Override
    public void onChanges(String message) {
        // Progress text from the SmartPOS observer arrives off the UI thread.
        runOnUiThread(() -> textViewMensagem.setText(message));
    }
}
