/*
 * Drives one card payment from a request Intent to a result. processarRequisicao checks the
 * request extras in a fixed order: reference, amount, payment method, then fee choice and
 * installments for split credit, then a terminal when the view model reports connecttef. When a
 * piece is missing it opens a helper screen or dialog and returns, and the answer re-enters the
 * method through onActivityResult or the dialog buttons. With everything present it builds a
 * Transacao and hands it to the view model. Results under request codes 800, 10 and 100 fill in
 * the transaction and end in onSuccess, which returns it as JSON.
 */
package br.com.belveto.android.smartpos.domain.ui.pagamento;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.android.smartpos.domain.model.CallbackPOS;
import br.com.belveto.android.smartpos.domain.ui.impressao.ImpressaoViewModel;
import br.com.belveto.android.smartpos.domain.ui.impressao.ImpressaoViewModelFactory;
import br.com.belveto.android.smartpos.domain.ui.parcelas.ParcelasActivity;
import br.com.belveto.android.smartpos.domain.ui.processor.ProcessorActivity;
import br.com.belveto.android.smartpos.domain.ui.solicitarforma.SolicitarFormaPagamentoActivity;
import br.com.belveto.android.smartpos.domain.ui.terminais.TerminaisActivity;
import br.com.belveto.android.smartpos.domain.ui.valor.SolicitarValorActivity;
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
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PagamentoActivity extends ProcessorActivity<Transacao> {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PagamentoViewModel viewModel;
    private ImpressaoViewModel viewModelImpressao;
    /**
     * finalizando is set before every finish() in this class, and onSuccess checks it first, so a
     * late callback cannot overwrite a result that is already set.
     */
    private boolean aguardandoResposta, finalizando, aguardarResposta;

    /**
     * Extra keys shared with callers: processarRequisicao reads the REQUEST_KEY values from
     * currentIntent, and onSuccess writes the finished Transacao as JSON under
     * RESPONSE_KEY_TRANSACAO.
     */
    public static final int REQUEST_CODE = 1010;
    public static final String REQUEST_KEY_REFERENCIA = "REQUEST_KEY_REFERENCIA";
    public static final String REQUEST_KEY_VALOR = "REQUEST_KEY_VALOR";
    public static final String REQUEST_KEY_NUMERO_CUPOM_FISCAL = "REQUEST_KEY_NUMERO_CUPOM_FISCAL";
    public static final String REQUEST_KEY_PARCELAS = "REQUEST_KEY_PARCELAS";
    public static final String REQUEST_KEY_FORMA_PAGAMENTO = "REQUEST_KEY_FORMA_PAGAMENTO";
    public static final String REQUEST_KEY_TAXAR_CLIENTE = "REQUEST_KEY_TAXAR_CLIENTE";
    public static final String REQUEST_KEY_IMPRIMIR_COMPROVANTE = "REQUEST_KEY_IMPRIMIR_COMPROVANTE";
    public static final String RESPONSE_KEY_TRANSACAO = "RESPONSE_KEY_TRANSACAO";
    public static final String REQUEST_KEY_CONNECTTEF = "REQUEST_KEY_CONNECTTEF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both view models come from factories that take this activity. setContext runs on every
        // onCreate, so after a recreation the view model is handed the new activity.
        this.viewModel = new ViewModelProvider(this, new PagamentoViewModelFactory(this)).get(PagamentoViewModel.class);
        this.viewModelImpressao = new ViewModelProvider(this, new ImpressaoViewModelFactory(this)).get(ImpressaoViewModel.class);

        this.viewModel.setContext(this);

        // Starts the validation chain at once. Every later step re-enters processarRequisicao from
        // onActivityResult or from a dialog button.
        processarRequisicao();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A non-null result replaces the request, so extras returned by a helper screen become the
        // input of the next processarRequisicao pass. A null result keeps the previous request,
        // which still gets the error message added below.
        if (data != null) {
            currentIntent = data;
        }

        switch (requestCode) {
            // Outcomes for request code 800: RESULT_OK with a non-empty AUTORIZACAO is a success.
            // RESULT_OK without it is a rejection that uses the ERRO extra when present.
            // RESULT_CANCELED is a cancellation. Any other result code falls through without
            // finishing.
            case 800:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        currentIntent.putExtra("mensagem", "Transação rejeitada!");
                        setResult(Activity.RESULT_CANCELED, currentIntent);
                        finalizando = true;
                        finish();
                        return;
                    } else if (data.hasExtra("AUTORIZACAO") && !Objects.equals(data.getStringExtra("AUTORIZACAO"), "")) {
                        // The date and time come from the COMPROVANTE receipt text. If the pattern
                        // finds nothing, extract returns "N/A", parsing throws, and the current
                        // time is used instead.
                        String pagamentoSucesso = data.getStringExtra("COMPROVANTE");

                        // Use expressões regulares para extrair informações
                        Pattern dataTransacaoPattern = Pattern.compile("(\\d{2}/\\d{2}/\\d{2} \\| \\d{2}:\\d{2})");
                        String dataTransacao = extract(dataTransacaoPattern, pagamentoSucesso);

                        // Crie um objeto SimpleDateFormat para a data original
                        SimpleDateFormat sdfOrigem = new SimpleDateFormat("dd/MM/yy | HH:mm", Locale.getDefault());

                        Date dataHoraTransacao;
                        try {
                            // Converta a string da data para um objeto Date
                            dataHoraTransacao = sdfOrigem.parse(dataTransacao);
                        } catch (ParseException e) {
                            dataHoraTransacao = new Date();
                        }

                        // Crie um objeto SimpleDateFormat para o novo formato de data
                        SimpleDateFormat sdfDestino = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        this.transacao.setDate(sdfDestino.format(dataHoraTransacao));

                        SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        this.transacao.setTime(sdfHora.format(dataHoraTransacao));

                        this.transacao.setCnpj(data.getStringExtra("CNPJ_ESTABELECIMENTO"));
                        this.transacao.setRede(data.getStringExtra("NOME_ADQUIRENTE"));
                        this.transacao.setEstabelecimento(data.getStringExtra("NOME_ESTABELECIMENTO"));
                        this.transacao.setNsu(data.getStringExtra("NSU"));
                        this.transacao.setAutorizationCode(data.getStringExtra("AUTORIZACAO"));
                        // This result carries only an NSU, so the NSU also serves as the
                        // transaction code and the transaction id.
                        this.transacao.setTransactionCode(this.transacao.getNsu());
                        this.transacao.setTransactionId(this.transacao.getNsu());
                        this.transacao.setCardBrand(data.getStringExtra("BANDEIRA"));
                        this.transacao.setHolder(data.getStringExtra("NUMCARTAO"));
                        viewModel.setUltimaTransacaoAutorizada(this.transacao);

                        onSuccess(this.transacao);
                    } else {
                        currentIntent.putExtra("mensagem", data.hasExtra("ERRO") ? data.getStringExtra("ERRO") : "Transação rejeitada!");
                        setResult(Activity.RESULT_CANCELED, currentIntent);
                        finalizando = true;
                        finish();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    currentIntent.putExtra("mensagem", "Transação cancelada!");
                    setResult(Activity.RESULT_CANCELED, currentIntent);
                    finalizando = true;
                    finish();
                }
                break;
            // Outcomes for request code 10: a success needs RESULT_OK and a "result" extra equal
            // to "0". Every other case finishes cancelled, with resultDetails as the message, or a
            // fixed text when there is no data.
            case 10:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getStringExtra("result").equals("0")) {
                        this.transacao.setCardBrand(data.getStringExtra("brand"));
                        this.transacao.setHolderName(data.getStringExtra("cardHolderName"));
                        this.transacao.setHolder(data.getStringExtra("cardLastDigits"));
                        this.transacao.setNsu(data.getStringExtra("nsu"));
                        this.transacao.setAutorizationCode(data.getStringExtra("authorizationCode"));
                        this.transacao.setTransactionCode(data.getStringExtra("cvNumber"));
                        this.transacao.setTransactionId(data.getStringExtra("callerId"));

                        // An optional JSON payload may carry a transactionId. When that id is
                        // present, not empty and not the literal "null", it replaces the
                        // authorizationCode set above.
                        String pixPayload = data.getStringExtra("pixPayloadResponse");
                        if (pixPayload != null && !pixPayload.isEmpty() && !pixPayload.equals("null")) {
                            Gson gson = new Gson();
                            Map<String, String> map = gson.fromJson(pixPayload, Map.class);
                            String transactionId = map.get("transactionId");
                            if (transactionId != null && !transactionId.isEmpty() && !transactionId.equals("null")) {
                                this.transacao.setAutorizationCode(transactionId);
                            }
                        }

                        // gmtDateTime has no year ("MMddHHmmss"), so SimpleDateFormat parses it
                        // into 1970 and the current year is set afterwards. For example,
                        // "0315143005" becomes 15-03 of this year at 14:30:05. A parse failure
                        // leaves the date and time unset, but the payment still succeeds.
                        try {
                            int anoAtual = Calendar.getInstance().get(Calendar.YEAR);
                            SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
                            Date dataHoraTransacao = sdf.parse(data.getStringExtra("gmtDateTime"));
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(dataHoraTransacao);
                            calendar.set(Calendar.YEAR, anoAtual);
                            SimpleDateFormat sdfDestino = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                            SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            this.transacao.setDate(sdfDestino.format(calendar.getTime()));
                            this.transacao.setTime(sdfHora.format(calendar.getTime()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        onSuccess(this.transacao);
                    } else {
                        currentIntent.putExtra("mensagem", data != null ? data.getStringExtra("resultDetails") : "Falha ao realizar pagamento");
                        setResult(Activity.RESULT_CANCELED, currentIntent);
                        finalizando = true;
                        finish();
                    }
                } else {
                    currentIntent.putExtra("mensagem", data != null ? data.getStringExtra("resultDetails") : "Falha ao realizar pagamento");
                    setResult(Activity.RESULT_CANCELED, currentIntent);
                    finalizando = true;
                    finish();
                }
                break;
            // If the terminal picker does not return OK and the terminal was requested by this
            // class, uuidTerminal is removed. The next pass then sees a missing terminal plus
            // isTerminalEditable and cancels the payment instead of asking again. After OK, the
            // pass continues with the returned uuid.
            case TerminaisActivity.REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    if (currentIntent != null) {
                        Toast.makeText(this, currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
                        if (currentIntent.getBooleanExtra("isTerminalEditable", false)) {
                            currentIntent.removeExtra("uuidTerminal");
                        }
                    }
                }
                processarRequisicao();
                break;
            // If the installment screen is backed out and the payment method had been picked
            // through the helper screen, the method is cleared so the next pass reopens the method
            // picker. Otherwise the whole payment is cancelled. After OK, the pass continues with
            // the returned installments.
            case ParcelasActivity.REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    if (currentIntent != null) {
                        Toast.makeText(this, currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
                        boolean isFormaPagamentoEditable = currentIntent.getBooleanExtra("isFormaPagamentoEditable", false);
                        if (isFormaPagamentoEditable) {
                            currentIntent.removeExtra("isFormaPagamentoEditable");
                            currentIntent.removeExtra("REQUEST_KEY_FORMA_PAGAMENTO");
                            processarRequisicao();
                        } else {
                            setResult(Activity.RESULT_CANCELED, currentIntent);
                            finalizando = true;
                            finish();
                        }
                    } else {
                        processarRequisicao();
                    }
                } else {
                    processarRequisicao();
                }
                break;
            // Outcomes for request code 100: after RESULT_OK, fields come from the merchant
            // receipt, the NSU, id and authorization extras. Each value is read under a primary
            // key with an alternative key as fallback. Any other result code cancels with the
            // request unchanged.
            case 100:
                if (resultCode == RESULT_OK) {

                    String viaEstabelecimentoRecibo = data.getExtras().getString("VIA_ESTABELECIMENTO");
                    if (viaEstabelecimentoRecibo == null || viaEstabelecimentoRecibo.isEmpty()) {
                        viaEstabelecimentoRecibo = data.getExtras().getString("merchantReceipt");
                    }

                    String comprovante = viaEstabelecimentoRecibo != null ? viaEstabelecimentoRecibo : "";

                    // Fields are scraped from the merchant receipt text, and each setter runs only
                    // when its pattern matches; without a receipt none matches.
                    Pattern TERM_PATTERN = Pattern.compile("TERM:(\\d+)");
                    Pattern REDE_PATTERN = Pattern.compile("Rede (\\d+)");
                    Pattern CODIGO_TRANSACAO_PATTERN = Pattern.compile("Codigo transacao: (\\d+)");
                    Pattern CODIGO_OPERACAO = Pattern.compile("Codigo operacao: (\\d+)");
                    Pattern ID_PDV_PATTERN = Pattern.compile("ID PDV: ([A-Z0-9]+)");
                    Pattern ESTABELECIMENTO_PATTERN = Pattern.compile("Estab.: (\\d+)");
                    // Each date part is matched as uppercase letters or digits, so group(0) reads
                    // like "dd/MM/yy HH:mm". Text that matches but is not a date throws, is caught
                    // below, and leaves the date unset.
                    Pattern DATA_HORA_LINE_PATTERN = Pattern.compile("([A-Z0-9]+)/([A-Z0-9]+)/([A-Z0-9]+) ([A-Z0-9]+):([A-Z0-9]+)");

                    Matcher matcherTerm = TERM_PATTERN.matcher(comprovante);
                    if (matcherTerm.find()) {
                        String terminalId = matcherTerm.group(1);
                        this.transacao.setTerminalId(terminalId);
                    }

                    try {
                        Matcher matcherDataHora = DATA_HORA_LINE_PATTERN.matcher(comprovante);
                        if (matcherDataHora.find()) {
                            String dataHora = matcherDataHora.group(0);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
                            Date dataHoraTransacao = sdf.parse(dataHora);
                            SimpleDateFormat sdfData = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                            this.transacao.setDate(sdfData.format(dataHoraTransacao));
                            SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                            this.transacao.setTime(sdfHora.format(dataHoraTransacao));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The transaction is rebuilt in every processarRequisicao pass, so a null date
                    // here means the receipt gave none, and the current date and time are used.
                    if (this.transacao.getDate() == null) {
                        SimpleDateFormat sdfData = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        this.transacao.setDate(sdfData.format(new Date()));
                        SimpleDateFormat sdfHora = new SimpleDateFormat("HHmmss", Locale.getDefault());
                        this.transacao.setTime(sdfHora.format(new Date()));
                    }



                    Matcher matcherRede = REDE_PATTERN.matcher(comprovante);
                    if (matcherRede.find()) {
                        String rede = matcherRede.group(1);
                        this.transacao.setRede(rede);
                    }

                    Matcher matcherCodigoTransacao = CODIGO_TRANSACAO_PATTERN.matcher(comprovante);
                    if (matcherCodigoTransacao.find()) {
                        String codigoTransacao = matcherCodigoTransacao.group(1);
                        this.transacao.setTransactionCode(codigoTransacao);
                    }
                    
                    Matcher matcherCodigoOperacao = CODIGO_OPERACAO.matcher(comprovante);
                    if (matcherCodigoOperacao.find()) {
                        String codigoOperacao = matcherCodigoOperacao.group(1);
                        this.transacao.setCodigoOperacao(codigoOperacao);
                    }

                    Matcher matcherIdPDV = ID_PDV_PATTERN.matcher(comprovante);
                    if (matcherIdPDV.find()) {
                        String idPDV = matcherIdPDV.group(1);
                        this.transacao.setIdPDV(idPDV);
                    }
                    
                    Matcher matcherEstabelecimento = ESTABELECIMENTO_PATTERN.matcher(comprovante);
                    if (matcherEstabelecimento.find()) {
                        String estabelecimento = matcherEstabelecimento.group(1);
                        this.transacao.setEstabelecimento(estabelecimento);
                    }

                    // The card brand is the first word of the third line from the end of the
                    // receipt. For example, in a 10-line receipt, line index 7 "XXXX CREDITO"
                    // gives "XXXX". String.split drops trailing empty lines before the count. With
                    // fewer than three lines no index matches and the brand is an empty string.
                    StringBuilder bandeira = new StringBuilder();
                    String[] comprovantes = comprovante.split("\n");
                    for (int i = 0; i < comprovantes.length; i++) {
                        if (i == comprovantes.length - 3) {
                            String[] split = comprovantes[i].trim().split(" ");
                            bandeira.append(split[0]);
                        }
                    }
                    this.transacao.setCardBrand(bandeira.toString());

                    // The NSU prefers NSU_HOST and otherwise uses hostTrasactionId. The
                    // transaction id set in the fallback branch is overwritten a few lines below
                    // in every case.
                    String nsu_host = data.getExtras().getString("NSU_HOST");
                    if (nsu_host == null || nsu_host.isEmpty() || nsu_host.equals("null")) {
                        nsu_host = data.getExtras().getString("hostTrasactionId");
                        this.transacao.setTransactionId(nsu_host);
                    }
                    this.transacao.setNsu(nsu_host);
                    // A missing, empty or literal "null" transaction id falls back to the NSU. The
                    // same three checks treat the authorization code as absent before its fallback
                    // key is used.
                    String transactionId = data.getExtras().getString("sitefTransactionId");
                    if (transactionId == null || transactionId.isEmpty() || transactionId.equals("null")) {
                        transactionId = nsu_host;
                    }
                    this.transacao.setTransactionId(transactionId);

                    String autorizacao = data.getExtras().getString("COD_AUTORIZACAO");
                    if (autorizacao == null || autorizacao.isEmpty() || autorizacao.equals("null")) {
                        autorizacao = data.getExtras().getString("authCode");
                    }
                    this.transacao.setAutorizationCode(autorizacao);
                    
                    // The receipt may lack a "Codigo transacao" line, so the transaction code
                    // falls back to the NSU and is never left empty while an NSU exists.
                    if (this.transacao.getTransactionCode() == null || this.transacao.getTransactionCode().isEmpty()) {
                        this.transacao.setTransactionCode(this.transacao.getNsu());
                    }

                    viewModel.setUltimaTransacaoAutorizada(this.transacao);

                    viaEstabelecimentoRecibo = data.getExtras().getString("VIA_ESTABELECIMENTO");
                    if (viaEstabelecimentoRecibo == null || viaEstabelecimentoRecibo.isEmpty()) {
                        viaEstabelecimentoRecibo = data.getExtras().getString("merchantReceipt");
                    }
                    // Each receipt copy is passed to the view model as one string prefixed with
                    // its key, such as "VIA_CLIENTE:" followed by the receipt text. An absent or
                    // empty copy is skipped.
                    if (viaEstabelecimentoRecibo != null && !viaEstabelecimentoRecibo.isEmpty()) {
                        viewModel.setUltimaTransacaoAutorizada(String.format("%s:%s", "VIA_ESTABELECIMENTO", viaEstabelecimentoRecibo));
                    }

                    String viaClienteRecibo = data.getExtras().getString("VIA_CLIENTE");
                    if (viaClienteRecibo == null || viaClienteRecibo.isEmpty()) {
                        viaClienteRecibo = data.getExtras().getString("customerReceipt");
                    }
                    if (viaClienteRecibo != null && !viaClienteRecibo.isEmpty()) {
                        viewModel.setUltimaTransacaoAutorizada(String.format("%s:%s", "VIA_CLIENTE", viaClienteRecibo));
                    }

                    // Printing only happens when the request asked for a receipt and a customer
                    // copy exists. Both the success and the error callback end in onSuccess, so a
                    // printing failure never turns an approved payment into a failure. Progress
                    // messages are forwarded through onChanges.
                    if (this.transacao.isPrintData()) {
                        aguardandoResposta = false;
                        if (viaClienteRecibo != null) {
                            Intent intentImpressao = new Intent();
                            intentImpressao.putExtra("VIA_CLIENTE", viaClienteRecibo);
                            this.viewModelImpressao.imprimirFiserv(intentImpressao, new CallbackPOS<List<ItemImpressao>>() {

                                @Override
                                public void onSuccess(List<ItemImpressao> itens) {
                                    PagamentoActivity.this.onSuccess(transacao);
                                }

                                @Override
                                public void onError(POSException e) {
                                    PagamentoActivity.this.onSuccess(transacao);
                                }

                                @Override
                                public void onChanges(String mensagem) {
                                    PagamentoActivity.this.onChanges(mensagem);
                                }

                            });
                        } else {
                            onSuccess(this.transacao);
                        }
                    } else {
                        onSuccess(this.transacao);
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED, currentIntent);
                    finalizando = true;
                    finish();
                }
                break;
            // Every result re-runs processarRequisicao. If the amount is still invalid and the
            // returned extras carry isValorTransacaoEditable, that pass cancels instead of opening
            // the amount screen again.
            case SolicitarValorActivity.REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    if (currentIntent != null) {
                        Toast.makeText(this, currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
                        if (currentIntent.getBooleanExtra("isValorTransacaoEditable", false)) {
                            currentIntent.removeExtra("valorTransacao");
                        }
                    }
                }
		        processarRequisicao();
                break;
            // On a non-OK result, each value that this class asked for is dropped together with
            // its flag, so the next pass asks for it again, or cancels when the amount rule above
            // applies.
            case SolicitarFormaPagamentoActivity.REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    if (currentIntent != null) {
                        Toast.makeText(this, currentIntent.getStringExtra("mensagem"), Toast.LENGTH_SHORT).show();
                        boolean isFormaPagamentoEditable = currentIntent.getBooleanExtra("isFormaPagamentoEditable", false);
                        boolean isValorTransacaoEditable = currentIntent.getBooleanExtra("isValorTransacaoEditable", false);
                        if (isFormaPagamentoEditable) {
                            currentIntent.removeExtra("isFormaPagamentoEditable");
                            currentIntent.removeExtra("REQUEST_KEY_FORMA_PAGAMENTO");
                        }

                        if (isValorTransacaoEditable) {
                            currentIntent.removeExtra("isValorTransacaoEditable");
                            currentIntent.removeExtra("valorTransacao");
                        }
                    }
                }
                processarRequisicao();
                break;
        }

    }

    /**
     * Each call walks the checks from the top and stops at the first missing input, so only one
     * helper screen or dialog is open at a time. Values answered in earlier passes stay in
     * currentIntent and are not asked again. Only the final branch starts a transaction and sets
     * aguardarResposta.
     */
    private void processarRequisicao() {

        String codigoExternoTrn = currentIntent.getStringExtra(REQUEST_KEY_REFERENCIA);

        // A missing reference cannot be requested from the user, so the payment is cancelled at
        // once.
        if (codigoExternoTrn == null) {
            currentIntent.putExtra("mensagem", "Referência não informada");
            setResult(Activity.RESULT_CANCELED, currentIntent);
            finalizando = true;
            finish();
            return;
        }

        double valorTransacao = currentIntent.getDoubleExtra(REQUEST_KEY_VALOR, 0.0d);

        // An amount that is absent or not above zero (for example 0.0 or -5.0) opens the amount
        // screen once. CUSTOM_RESPONSE_KEY tells that screen to answer under REQUEST_KEY_VALOR. If
        // isValorTransacaoEditable is already present, the amount was asked before and the payment
        // is cancelled.
        if (!currentIntent.hasExtra(REQUEST_KEY_VALOR) || valorTransacao <= 0.0d) {
            Toast.makeText(this, "Valor da transação inválido", Toast.LENGTH_SHORT).show();
            if (currentIntent.hasExtra("isValorTransacaoEditable")) {
                setResult(Activity.RESULT_CANCELED, currentIntent);
                finalizando = true;
                finish();
            } else {
                Intent intent = new Intent(this, SolicitarValorActivity.class);
                intent.putExtras(currentIntent);
                intent.putExtra("isValorTransacaoEditable", true);
                intent.putExtra("CUSTOM_RESPONSE_KEY", REQUEST_KEY_VALOR);
                intent.putExtra("REQUEST_KEY_DESCRICAO", "Informe o valor da transação");
                startActivityForResult(intent, SolicitarValorActivity.REQUEST_CODE);
            }
            return;
        }

        if (!currentIntent.hasExtra(REQUEST_KEY_FORMA_PAGAMENTO)) {
            Toast.makeText(this, "Forma de pagamento não informada", Toast.LENGTH_SHORT).show();
            // The view model is configured for choosing the payment method before the picker
            // opens. The picker answers under REQUEST_KEY_FORMA_PAGAMENTO.
            viewModel.configurarFormaPagamento();
            Intent intent = new Intent(this, SolicitarFormaPagamentoActivity.class);
            intent.putExtras(currentIntent);
            intent.putExtra("isFormaPagamentoEditable", true);
            intent.putExtra("CUSTOM_RESPONSE_KEY", REQUEST_KEY_FORMA_PAGAMENTO);

            startActivityForResult(intent, SolicitarFormaPagamentoActivity.REQUEST_CODE);

            return;
        }

        FormaPagamento formaPagamento;
        // valueOf accepts only exact enum constant names. Any other string throws
        // IllegalArgumentException, which cancels the payment with a message.
        try {
            String formaPagamentoExtra = currentIntent.getStringExtra(REQUEST_KEY_FORMA_PAGAMENTO);
            formaPagamento = FormaPagamento.valueOf(formaPagamentoExtra);
        } catch (IllegalArgumentException e) {
            currentIntent.putExtra("mensagem", "Forma de pagamento inválida");
            setResult(Activity.RESULT_CANCELED, currentIntent);
            finalizando = true;
            finish();
            return;
        }

        boolean taxarCliente = currentIntent.getBooleanExtra(REQUEST_KEY_TAXAR_CLIENTE, false);
        if (formaPagamento == FormaPagamento.CREDITO_PARCELADO) {
            // The fee question is asked only once. Each button stores a boolean under
            // REQUEST_KEY_TAXAR_CLIENTE and re-enters the method, so the next pass skips the
            // dialog and continues to the installment check.
            if (!currentIntent.hasExtra(REQUEST_KEY_TAXAR_CLIENTE)) {
                //VERIFICAR SE CLIENTE SERÁ TAXADO
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Taxar cliente");
                alert.setMessage("Deseja taxar o cliente?");
                alert.setPositiveButton("Sim", (dialog, i) ->
                        {
                            currentIntent.putExtra(REQUEST_KEY_TAXAR_CLIENTE, true);
                            processarRequisicao();
                        }
                );
                alert.setNegativeButton("Não", (dialog, i) ->
                        {
                            currentIntent.putExtra(REQUEST_KEY_TAXAR_CLIENTE, false);
                            processarRequisicao();
                        }
                );
                alert.show();
                return;
            }
            // Installments may arrive as a String, so they are stored again as an int for
            // getIntExtra. For example, "3" becomes 3 and the method proceeds. An unparseable
            // string stays a String, getIntExtra returns the default 1, and the installment screen
            // opens.
            String parcelas = currentIntent.getStringExtra(REQUEST_KEY_PARCELAS);
            if (parcelas != null) {
                try {
                    currentIntent.putExtra(REQUEST_KEY_PARCELAS, Integer.parseInt(parcelas));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            int numeroParcelas = currentIntent.getIntExtra(REQUEST_KEY_PARCELAS, 1);
            // One installment or fewer is not a valid split, so the installment screen opens.
            // Unless the caller set them, its limits default to 1 to 12 installments and to
            // installment values of 1.0 to 99999.0. The fee choice configures the view model's
            // installment calculation first.
            if (numeroParcelas <= 1) {
                viewModel.configurarCalculoParcelas(taxarCliente);
                currentIntent.putExtra("isParcelasEditable", true);
                POSAppearnce.setColorPrimaryCode("#585D78");
                Intent intent = new Intent(this, ParcelasActivity.class);
                intent.putExtras(currentIntent);
                intent.putExtra("CUSTOM_RESPONSE_KEY", REQUEST_KEY_PARCELAS);
                intent.putExtra("REQUEST_KEY_MIN_PARCELA", currentIntent.getIntExtra("REQUEST_KEY_MIN_PARCELA", 1));
                intent.putExtra("REQUEST_KEY_MAX_PARCELA", currentIntent.getIntExtra("REQUEST_KEY_MAX_PARCELA", 12));
                intent.putExtra("REQUEST_KEY_VALOR_MIN_PARCELA", currentIntent.getDoubleExtra("REQUEST_KEY_VALOR_MIN_PARCELA", 1.0));
                intent.putExtra("REQUEST_KEY_VALOR_MAX_PARCELA", currentIntent.getDoubleExtra("REQUEST_KEY_VALOR_MAX_PARCELA", 99999.0));
                intent.putExtra(REQUEST_KEY_VALOR, valorTransacao);
                startActivityForResult(intent, ParcelasActivity.REQUEST_CODE);
                return;
            }
        }

        // Methods other than split credit default to one installment and to coupon number 0.
        int parcelas = currentIntent.getIntExtra(REQUEST_KEY_PARCELAS, 1);
        int cupomFiscal = currentIntent.getIntExtra(REQUEST_KEY_NUMERO_CUPOM_FISCAL, 0);

        boolean connecttef = this.viewModel.isConnecttef();

        String uuid = currentIntent.getStringExtra("uuidTerminal");
        // A terminal is required only under connecttef, and the string "null" counts as missing.
        // The first miss marks isTerminalEditable and opens the picker. A later miss with that
        // mark cancels the payment.
        if (connecttef && (uuid == null || uuid.isEmpty() || uuid.equals("null"))) {
            Toast.makeText(this, "Terminal não informado", Toast.LENGTH_SHORT).show();
            if (currentIntent.hasExtra("isTerminalEditable")) {
                setResult(Activity.RESULT_CANCELED, currentIntent);
                finalizando = true;
                finish();
            } else {
                currentIntent.putExtra("isTerminalEditable", true);
                Intent intent = new Intent(this, TerminaisActivity.class);
                intent.putExtras(currentIntent);
                intent.putExtra("requestTerminal", true);
                intent.putExtra("isTerminalEditable", true);
                startActivityForResult(intent, TerminaisActivity.REQUEST_CODE);
            }
            return;
        }

        // A fresh Transacao is built from the request each time this point is reached. It carries
        // the amount, method, installments, fee choice and the print flags read by the result
        // handling.
        this.transacao = new Transacao(codigoExternoTrn);
        this.transacao.setUuidTerminal(uuid);
        this.transacao.setNumeroCuponFiscal(cupomFiscal);
        this.transacao.setValor(valorTransacao);
        this.transacao.setFormaPagamento(formaPagamento);
        this.transacao.setParcelas(parcelas);
        this.transacao.setTaxarCliente(taxarCliente);
        this.transacao.setCnpj(currentIntent.getStringExtra("REQUEST_KEY_ESTABELECIMENTO"));
        this.transacao.setPrintData(currentIntent.getBooleanExtra(REQUEST_KEY_IMPRIMIR_COMPROVANTE, false));
        this.transacao.imprimirViaCliente = currentIntent.getBooleanExtra("REQUEST_KEY_IMPRIMIR_VIA_CLIENTE", false);
        this.transacao.imprimirViaLoja = currentIntent.getBooleanExtra("REQUEST_KEY_IMPRIMIR_VIA_LOJA", false);

        this.textViewMensagem.setText(POSAppearnce.getMensagem());
        // The title shows the amount formatted by NumberUtils.toRealBrasil. The subtitle is the
        // method's label for the chosen installment count.
        this.textViewTitulo.setText(String.format("Valor: %s", NumberUtils.toRealBrasil(valorTransacao)));
        this.textViewSubtitulo.setText(formaPagamento.getLabel(parcelas));

        // This activity is the callback for the outcome. The QR code image is wrapped in
        // runOnUiThread so exibirQRCode updates views on the main thread, whichever thread
        // delivers the image.
        viewModel.executarTransacao(this.transacao, this, qrCodeImagem -> runOnUiThread(() -> exibirQRCode(qrCodeImagem)));

        this.aguardarResposta = true;

    }

    /**
     * After the base behaviour, a confirmation dialog opens on the UI thread. "Sim" asks the view
     * model to cancel. "Não" shows linearLayoutCancelarOperacao again so cancelling can be
     * requested later.
     */
    @Override
    protected void cancelarOperacao() {
        super.cancelarOperacao();
        runOnUiThread(() -> {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Cancelar operação");
            builder.setMessage("Deseja cancelar a operação em andamento?");
            builder.setPositiveButton("Sim", (dialog, which) -> {
                viewModel.cancelarOperacao(this);
                dialog.dismiss();
            });
            builder.setNegativeButton("Não", (dialog, which) -> {
                dialog.dismiss();
                linearLayoutCancelarOperacao.setVisibility(View.VISIBLE);
            });
            builder.show();
        });
    }

    /**
     * Returns the requested group of the first match, or "N/A" when nothing matches.
     */
    private static String extractGroup(Pattern pattern, String text, int group) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(group);
        } else {
            return "N/A";
        }
    }

    /**
     * Returns group 1 of the first match, or "N/A". Callers that parse the result get a
     * ParseException for "N/A" and fall back.
     */
    private static String extract(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return "N/A";
        }
    }

    /**
     * Single success exit for the result handlers and the view model callback. It records the
     * transaction, serializes it with Gson under RESPONSE_KEY_TRANSACAO, returns RESULT_OK with
     * the whole request Intent, and finishes. The finalizando guard makes any second call do
     * nothing.
     */
    @Override
    public void onSuccess(Transacao transacao) {
        if (this.finalizando) {
            return;
        }
        viewModel.setUltimaTransacaoAutorizada(transacao);
        this.currentIntent.putExtra(RESPONSE_KEY_TRANSACAO, new Gson().toJson(transacao));
        setResult(Activity.RESULT_OK, this.currentIntent);
        this.finalizando = true;
        finish();
    }

}
