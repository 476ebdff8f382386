/*
 * Collects the details of an earlier transaction from the launching Intent, fills the inherited
 * transacao field with them and hands it to EstornoViewModel.estornar, which reports back through
 * this activity's CallbackPOS methods. When the SmartPOS exposes terminals and no terminal uuid
 * was given, it first routes through TerminaisActivity and reruns processarRequisicao when that
 * returns. onActivityResult also takes results arriving under request codes 801, 200 and 11, each
 * copying NSU, authorization and related fields from the result into transacao. Finishing paths
 * return currentIntent as the result: RESULT_OK with the Transacao as JSON, or RESULT_CANCELED,
 * mostly with a "mensagem" extra.
 */
package br.com.belveto.android.smartpos.domain.ui.estorno;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.android.smartpos.domain.ui.impressao.ImpressaoViewModel;
import br.com.belveto.android.smartpos.domain.ui.impressao.ImpressaoViewModelFactory;
import br.com.belveto.android.smartpos.domain.ui.processor.ProcessorActivity;
import br.com.belveto.android.smartpos.domain.ui.terminais.TerminaisActivity;
import br.com.belveto.android.smartpos.infra.theme.POSAppearnce;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.FormaPagamento;
import br.com.belveto.contrato.smartpos.domain.model.ItemImpressao;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.belveto.java.utils.NumberUtils;

import com.google.gson.Gson;

import java.util.Objects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Typed on Transacao so the inherited transacao field and the CallbackPOS passed as this to the
 * view model both carry Transacao.
 */
public class EstornoActivity extends ProcessorActivity<Transacao> {

    public static final int REQUEST_CODE = 1070;
    /**
     * Although named as a response key, it is read from the incoming Intent in processarRequisicao
     * as the transaction id.
     */
    public static final String RESPONSE_KEY_TRANSACTION_ID = "RESPONSE_KEY_TRANSACTION_ID";
    public static final String REQUEST_KEY_VALOR = "REQUEST_KEY_VALOR";
    public static final String REQUEST_KEY_FORMA_PAGAMENTO = "REQUEST_KEY_FORMA_PAGAMENTO";
    public static final String REQUEST_KEY_TRANSACTION_CODE = "REQUEST_KEY_TRANSACTION_CODE";
    public static final String REQUEST_KEY_AUTHORIZATION_CODE = "REQUEST_KEY_AUTHORIZATION_CODE";
    public static final String REQUEST_KEY_NSU = "REQUEST_KEY_NSU";
    public static final String REQUEST_KEY_DATA = "REQUEST_KEY_DATA";
    public static final String REQUEST_KEY_HORA = "REQUEST_KEY_HORA";
    /**
     * Key under which onSuccess returns the final Transacao serialized with Gson.
     */
    public static final String RESPONSE_KEY_TRANSACAO = "RESPONSE_KEY_TRANSACAO";
    /**
     * Both view models are created in onCreate; impressaoViewModel is used only to print receipts
     * in the request-code-200 branch.
     */
    private EstornoViewModel viewModel;
    private ImpressaoViewModel impressaoViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory casts the application context to SmartPOSDeps to obtain the SmartPOS this
        // view model wraps.
        this.viewModel = new ViewModelProvider(this, new EstornoViewModelFactory(this))
                .get(EstornoViewModel.class);

        impressaoViewModel = new ViewModelProvider(this, new ImpressaoViewModelFactory(this))
                .get(ImpressaoViewModel.class);

        // Called before processarRequisicao so the SmartPOS already holds this activity when
        // estornarTransacao runs.
        this.viewModel.setContext(this);
        processarRequisicao();
    }

    /**
     * Runs from onCreate and again after TerminaisActivity returns; it either redirects to
     * terminal selection or builds transacao and starts the estorno, which completes
     * asynchronously through the callbacks.
     */
    private void processarRequisicao(){

        boolean isConnecttef = viewModel.isConnecttef();

        String uuidTerminal = currentIntent.getStringExtra("uuidTerminal");
        // A missing, empty or literal "null" uuid counts as no terminal; when isConnecttef is
        // false the uuid is not checked at all.
        if(isConnecttef && (uuidTerminal == null || uuidTerminal.isEmpty() || uuidTerminal.equals("null"))){

            // The redirect below sets isTerminalEditable, so its presence means selection was
            // already tried without a usable uuid; cancelling here keeps this method from
            // reopening TerminaisActivity again and again.
            if(currentIntent.hasExtra("isTerminalEditable")){
                setResult(RESULT_CANCELED, currentIntent);
                finish();
                return;
            }

            Intent intent = new Intent(this, TerminaisActivity.class);
            // All original extras are forwarded together with the two flags, so they are available
            // to TerminaisActivity.
            intent.putExtras(currentIntent);
            intent.putExtra("requestTerminal", true);
            intent.putExtra("isTerminalEditable", true);
            startActivityForResult(intent, TerminaisActivity.REQUEST_CODE);
            return;
        }

        textViewMensagem.setText(POSAppearnce.getMensagem());

        // A missing value defaults to 0, which the title shows as "Valor não informado".
        final double valor = currentIntent.getDoubleExtra(REQUEST_KEY_VALOR, 0);

        FormaPagamento formaPagamento = null;
        // An unknown name makes FormaPagamento.valueOf throw; the exception is caught,
        // formaPagamento stays null and the estorno goes ahead without a payment method.
        try{

            if (currentIntent.hasExtra(REQUEST_KEY_FORMA_PAGAMENTO)){
                String formaPagamentoExtra =  currentIntent.getStringExtra(REQUEST_KEY_FORMA_PAGAMENTO);
                if(formaPagamentoExtra != null && !formaPagamentoExtra.isEmpty() && !formaPagamentoExtra.equals("null")){
                    formaPagamento = FormaPagamento.valueOf(formaPagamentoExtra);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // The subtitle is the payment description, a newline, then "Estorno", or just "Estorno"
        // when there is no payment method; it is upper-cased when shown.
        StringBuilder builder = new StringBuilder();
        if (formaPagamento != null){
            builder.append(formaPagamento.getDescricao());
            builder.append("\n");
        }
        builder.append("Estorno");

        runOnUiThread(()->{
            this.textViewTitulo.setText(valor <= 0 ? "Valor não informado" : String.format("Valor: %s", NumberUtils.toRealBrasil(valor)));
            // A subtitle that already has text is left as it is.
            if(this.textViewSubtitulo.getText().toString().isEmpty()){
                this.textViewSubtitulo.setText(builder.toString().toUpperCase());
            }
        });

        // The reference is read under a literal key; onActivityResult later updates this same
        // transacao object.
        transacao = new Transacao(currentIntent.getStringExtra("REQUEST_KEY_REFERENCIA"));
        transacao.setValor(valor);
        transacao.setUuidTerminal(uuidTerminal);
        transacao.setFormaPagamento(formaPagamento);
        transacao.setTransactionId(currentIntent.getStringExtra(RESPONSE_KEY_TRANSACTION_ID));
        transacao.setTransactionCode(currentIntent.getStringExtra(REQUEST_KEY_TRANSACTION_CODE));
        transacao.setAutorizationCode(currentIntent.getStringExtra(REQUEST_KEY_AUTHORIZATION_CODE));
        // printData decides whether the request-code-200 branch prints receipts through
        // impressaoViewModel.
        transacao.setPrintData(currentIntent.getBooleanExtra("REQUEST_KEY_IMPRIMIR_COMPROVANTE", false));
        transacao.setNsu(currentIntent.getStringExtra(REQUEST_KEY_NSU));
        transacao.setDate(currentIntent.getStringExtra(REQUEST_KEY_DATA));
        transacao.setTime(currentIntent.getStringExtra(REQUEST_KEY_HORA));

        transacao.imprimirViaCliente = currentIntent.getBooleanExtra("REQUEST_KEY_IMPRIMIR_VIA_CLIENTE", false);
        transacao.imprimirViaLoja = currentIntent.getBooleanExtra("REQUEST_KEY_IMPRIMIR_VIA_LOJA", false);

        // Runs on a background thread inside the view model; this activity then gets onChanges
        // messages and a final onSuccess or onError.
        this.viewModel.estornar(transacao, this);
    }

    /**
     * A non-null result Intent first replaces currentIntent, so the putExtra and setResult calls
     * below work on the returned Intent rather than the launching one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultadoCode, Intent intentResultado) {
        super.onActivityResult(requestCode, resultadoCode, intentResultado);

        if(intentResultado != null) this.currentIntent = intentResultado;

        if (requestCode == TerminaisActivity.REQUEST_CODE) {

            // A failed selection shows the returned message and, when the terminal was editable,
            // drops uuidTerminal, so the rerun reaches the cancel path instead of reusing the old
            // uuid.
            if(resultadoCode != RESULT_OK && this.currentIntent != null) {
                Toast.makeText(this, this.currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
                if(this.currentIntent.getBooleanExtra("isTerminalEditable", false)) this.currentIntent.removeExtra("uuidTerminal");
            }
            processarRequisicao();
            return;
        }

        // Under 801, RESULT_OK with a non-empty AUTORIZACAO is approval, RESULT_OK with ERRO or
        // with no Intent cancels, and RESULT_CANCELED cancels with a fixed message.
        if (requestCode == 801) {
            if (resultadoCode == RESULT_OK) {

                if (intentResultado == null) {
                    this.currentIntent.putExtra("mensagem", "Transação rejeitada!");
                    setResult(RESULT_CANCELED, this.currentIntent);
                    finish();
                } else if (intentResultado.hasExtra("AUTORIZACAO") && !Objects.equals(intentResultado.getStringExtra("AUTORIZACAO"), "")) {

                    final Bundle bundle = intentResultado.getExtras();

                    this.transacao.setRede(intentResultado.getStringExtra("NOME_ADQUIRENTE"));
                    this.transacao.setCnpj(intentResultado.getStringExtra("CNPJ_ESTABELECIMENTO"));

                    // The NSU received in the request is kept as nsuOrigem before the loop
                    // overwrites nsu with the result's.
                    this.transacao.setNsuOrigem(this.transacao.getNsu());

                    // Copies the known keys; the new NSU also becomes transactionCode and
                    // transactionId, and PARCELAS is parsed only when non-empty, e.g. "3" gives 3,
                    // while a non-numeric text throws NumberFormatException.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        switch (key) {
                            case "NSU":
                                this.transacao.setNsu((String) value);
                                this.transacao.setTransactionCode(this.transacao.getNsu());
                                this.transacao.setTransactionId(this.transacao.getNsu());
                                break;
                            case "PARCELAS":
                                if(value != null){
                                    String parcela = (String) value;
                                    if(!parcela.isEmpty()) this.transacao.setParcelas(Integer.parseInt(parcela));
                                }

                                break;
                            case "NOME_ADQUIRENTE":
                                this.transacao.setRede((String) value);
                                break;
                            case "CNPJ_ESTABELECIMENTO":
                                this.transacao.setCnpj((String) value);
                                break;
                            case "AUTORIZACAO":
                                this.transacao.setAutorizationCode((String) value);
                                break;
                        }
                    }
                    this.viewModel.setUltimaTransacaoAutorizada(this.transacao);
                    onSuccess(transacao);
                } else if (intentResultado.hasExtra("ERRO")) {
                    this.currentIntent.putExtra("mensagem", intentResultado.getStringExtra("ERRO"));
                    setResult(RESULT_CANCELED, this.currentIntent);
                    finish();
                }

            } else if (resultadoCode == RESULT_CANCELED) {
                this.currentIntent.putExtra("mensagem", "Transação cancelada!");
                setResult(RESULT_CANCELED, this.currentIntent);
                finish();
            }

            return;
        }

        // Under 200, NSU and authorization code come from NSU_HOST and COD_AUTORIZACAO, falling
        // back to sitefTransactionId and authCode when missing, empty or "null".
        if (requestCode == 200) {
            if (resultadoCode == RESULT_OK) {
                String nsuHost = intentResultado.getExtras().getString("NSU_HOST");
                String codAutorizacao = intentResultado.getExtras().getString("COD_AUTORIZACAO");

                if (nsuHost == null || nsuHost.isEmpty() || nsuHost.equals("null"))
                    nsuHost = intentResultado.getExtras().getString("sitefTransactionId");
                if (codAutorizacao == null || codAutorizacao.isEmpty() || codAutorizacao.equals("null"))
                    codAutorizacao = intentResultado.getExtras().getString("authCode");

                this.transacao.setNsuOrigem(this.transacao.getNsu());

                // With no NSU from the request, the original transaction id is used as nsuOrigem.
                if(this.transacao.getNsuOrigem() == null || this.transacao.getNsuOrigem().isEmpty() || this.transacao.getNsuOrigem().equals("null")) this.transacao.setNsuOrigem(this.transacao.getTransactionId());

                this.transacao.setNsu(nsuHost);
                this.transacao.setTransactionCode(codAutorizacao);
                this.transacao.setTransactionId(nsuHost);

                // Date and time are taken from the device clock, not from the result; the time has
                // no separators, e.g. 14:05:09 becomes "140509".
                SimpleDateFormat formatoData = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                Date data = new Date();
                String dataFormatada = formatoData.format(data);
                this.transacao.setDate(dataFormatada);

                SimpleDateFormat formatoHora = new SimpleDateFormat("HHmmss", Locale.getDefault());
                Date dataHora = new Date();
                String horaFormatada = formatoHora.format(dataHora);
                this.transacao.setTime(horaFormatada);

                // Each receipt text is looked up under two alternative keys and passed to
                // setUltimaTransacaoAutorizada tagged VIA_ESTABELECIMENTO: or VIA_CLIENTE:, before
                // onSuccess passes the Transacao itself.
                String viaLoja = intentResultado.getExtras().getString("VIA_ESTABELECIMENTO");
                if(viaLoja == null || viaLoja.isEmpty()) viaLoja = intentResultado.getExtras().getString("merchantReceipt");
                if(viaLoja != null && !viaLoja.isEmpty()) this.viewModel.setUltimaTransacaoAutorizada(String.format("VIA_ESTABELECIMENTO:%s", viaLoja));

                String viaCliente = intentResultado.getExtras().getString("VIA_CLIENTE");
                if(viaCliente == null || viaCliente.isEmpty()) viaCliente = intentResultado.getExtras().getString("customerReceipt");
                if(viaCliente != null && !viaCliente.isEmpty()) this.viewModel.setUltimaTransacaoAutorizada(String.format("VIA_CLIENTE:%s", viaCliente));

                // Both printing callbacks end in onSuccess, so the estorno is reported as done
                // whether or not the receipt printed.
                if(this.transacao.isPrintData()){
                    impressaoViewModel.imprimirFiserv(intentResultado, new CallbackPOS<List<ItemImpressao>>() {
                        @Override
                        public void onSuccess(List<ItemImpressao> itensImpressao) {
                            EstornoActivity.this.onSuccess(transacao);
                        }

                        @Override
                        public void onError(POSException exception) {
                            EstornoActivity.this.onSuccess(transacao);
                        }

                        @Override
                        public void onChanges(String mensagem) {
                            EstornoActivity.this.onChanges(mensagem);
                        }
                    });
                }else {
                    onSuccess(this.transacao);
                }

            } else {
                // Any non-OK result cancels without adding a message.
                setResult(RESULT_CANCELED, this.currentIntent);
                finish();
            }
        }

        // Under 11, success needs RESULT_OK and a "result" extra equal to "0"; card and
        // authorization data are copied, and the earlier NSU is kept as nsuOrigem.
        if (requestCode == 11) {
            if(resultadoCode == RESULT_OK && intentResultado != null && "0".equals(intentResultado.getStringExtra("result"))) {

                this.transacao.setCardBrand(intentResultado.getStringExtra("brand"));
                this.transacao.setHolderName(intentResultado.getStringExtra("cardHolderName"));
                this.transacao.setHolder(intentResultado.getStringExtra("cardLastDigits"));
                this.transacao.setNsuOrigem(this.transacao.getNsu());
                this.transacao.setNsu(intentResultado.getStringExtra("nsu"));
                this.transacao.setAutorizationCode(intentResultado.getStringExtra("authorizationCode"));
                this.transacao.setTransactionCode(intentResultado.getStringExtra("cvNumber"));

                try {
                    // gmtDateTime has month, day and time but no year, so the current year is set
                    // before reformatting, e.g. time digits 143005 become "14:30:05"; a
                    // ParseException leaves the request's date and time and still ends in
                    // onSuccess.
                    int ano = Calendar.getInstance().get(Calendar.YEAR);

                    SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
                    Date data = sdf.parse(intentResultado.getStringExtra("gmtDateTime"));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(data);
                    calendar.set(Calendar.YEAR, ano);

                    SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                    this.transacao.setDate(formatDate.format(calendar.getTime()));
                    this.transacao.setTime(formatTime.format(calendar.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                onSuccess(this.transacao);
            }else{
                // The failure message comes from resultDetails, or from a fixed text when there is
                // no result Intent.
                this.currentIntent.putExtra("mensagem", intentResultado != null ? intentResultado.getStringExtra("resultDetails") : "Falha ao realizar pagamento");
                setResult(RESULT_CANCELED, this.currentIntent);
                finish();
            }
        }
    }

    /**
     * Shared exit for every approved path: records the Transacao with the SmartPOS, serializes it
     * under RESPONSE_KEY_TRANSACAO and finishes with RESULT_OK.
     */
    @Override
    public void onSuccess(Transacao transacao) {

        viewModel.setUltimaTransacaoAutorizada(transacao);

        currentIntent.putExtra(RESPONSE_KEY_TRANSACAO, new Gson().toJson(transacao));
        setResult(RESULT_OK, currentIntent);
        finish();
    }

    /**
     * Runs the inherited cancel first, then has the view model ask the SmartPOS to cancel on a
     * background thread.
     */
    @Override
    protected void cancelarOperacao() {
        super.cancelarOperacao();
        this.viewModel.cancelarOperacao(this);
    }

    @Override
    public void onBackPressed() {
        // The SmartPOS operation is cancelled only when terminals are exposed; back navigation
        // goes ahead in both cases.
        if (viewModel.isConnecttef()) cancelarOperacao();
        super.onBackPressed();
    }
}
