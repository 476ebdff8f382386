/*
 * Bridges the app's SmartPOS contract to an external payment app and a bound printer service. The
 * constructor binds the printer service. setContexto registers one activity-result launcher.
 * executarTransacao and estornarTransacao each install a result handler in the shared
 * activityResultObserver field and then launch a deep-link intent. The launcher callback forwards
 * the returned ActivityResult to whichever handler was installed last, and that handler reports to
 * the caller's Observer. Printing walks the bitmaps list one image at a time through printer
 * callbacks. The last authorized transaction is kept as JSON in private SharedPreferences.
 */
package br.com.mivivex.sdk.getnet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.app.CalcularParcelasUserCase;
import br.com.belveto.contrato.smartpos.app.FormasPagamentoUserCase;
import br.com.belveto.contrato.smartpos.app.TerminaisUserCase;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.FormaPagamento;
import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.ItemImpressao;
import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.belveto.java.utils.NumberUtils;

import com.dalvivo.posdigital.PosDigital;
import com.dalvivo.posdigital.printer.IPrinterCallback;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GetNetAdapter implements SmartPOS {

    /**
     * Used to bind the printer service and to open the SharedPreferences file that stores the last
     * authorized transaction.
     */
    private final Context applicationContext;
    /**
     * Created in setContexto. Payment and refund fail until setContexto has run, because launching
     * through a null launcher throws and that method's catch turns it into a POSException for the
     * observer.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private static final int REQUEST_CODE_PAGAMENTO = 10;
    private static final int REQUEST_CODE_ESTORNO = 11;
    private static final int REQUEST_CODE_REIMPRESSAO = 12;
    /**
     * Set by setContexto. The reprint methods start activities through it directly rather than
     * through the launcher.
     */
    private AppCompatActivity activity;
    /**
     * Holds only one handler at a time. Each payment or refund call replaces it, so the next
     * activity result goes to the most recent call's observer.
     */
    private Observer<ActivityResult> activityResultObserver;
    /**
     * Images that imprimir sends to the printer in list order. Every element must be an android
     * Bitmap, because executarImpressao casts each one.
     */
    private List<Object> bitmaps = new ArrayList<>();

    public GetNetAdapter(Context context) {
        this.applicationContext = context;
        // Binding starts as soon as the adapter is built, so the printer may already be
        // initialised before any print request arrives.
        connectPosDigitalService();
    }

    /**
     * Registers with the printer service. A bind error unregisters the instance if it had been
     * initiated and then registers again by calling this method.
     */
    private void connectPosDigitalService() {
        PosDigital.register(applicationContext, new PosDigital.BindCallback() {
            @Override
            public void onError(Exception e) {
                if (PosDigital.getInstance().isInitiated())
                    PosDigital.unregister(applicationContext);

                connectPosDigitalService();
            }

            @Override
            public void onConnected() {
                try {
                    // The printer is initialised once the service connects. A RemoteException here
                    // is rethrown unchecked from the binder callback.
                    PosDigital.getInstance().getPrinter().init();
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onDisconnected() {
                Log.d("xxx","onDisconnected");

            }
        });
    }

    @Override
    public List<Object> getBitmaps() {
        return null;
    }

    @Override
    public void setBitmaps(List<Object> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public void coletarDados(String valor, Observer<Object> observer) throws POSException {

    }

    @Override
    public String geNumeroSerie() {
        return null;
    }

    @Override
    public void setListener(Observer<Transacao> listenerTransacao, Observer<String> listenerMensagem) {
    }

    @Override
    public TerminaisUserCase terminaisUserCase() {
        return null;
    }

    @Override
    public void iniciarComunicacao(Observer<String> observer) throws POSException {

    }

    @Override
    public void iniciarComunicacao() throws POSException {

    }

    @Override
    public void ativarTerminal(String terminal,Observer<String> listenerMensagem) throws POSException {
    }

    @Override
    public void cancelarOperacao() throws POSException {
    }

    /**
     * Starts a payment in the external app and returns null at once. The outcome reaches the
     * observer later, as the updated Transacao, a POSException or a cancellation message.
     */
    @Override
    public Transacao executarTransacao(Transacao transacao, Observer<Object> observer) throws POSException {
        try {
            // The handler is installed before the launch so it is in place when the result comes
            // back. No result Intent at all is reported as a cancellation.
            activityResultObserver = result -> {
                Intent data = result.getData();
                if (data == null) {
                    observer.update("Operação cancelada");
                    return;
                }

                Bundle extras = data.getExtras();

                if (extras != null) {

                    // The external app signals success with the result string "0". Any other
                    // non-null value is an error, and a missing value is treated as a
                    // cancellation.
                    String resultado = extras.getString("result");

                    if (resultado != null) {
                        if (resultado.equals("0")) { // sucesso

                            transacao.setCardBrand(data.getStringExtra("brand"));
                            transacao.setHolderName(data.getStringExtra("cardHolderName"));
                            transacao.setHolder(data.getStringExtra("cardLastDigits"));
                            transacao.setNsu(data.getStringExtra("nsu"));
                            transacao.setAutorizationCode(data.getStringExtra("authorizationCode"));
                            transacao.setTransactionCode(data.getStringExtra("cvNumber"));
                            // callerId is the reference that was sent in the request, so it is
                            // echoed back as the transaction id.
                            transacao.setTransactionId(data.getStringExtra("callerId"));

                            // no PIX o código de autorização é o transactionId do payload
                            String pixPayloadResponse = data.getStringExtra("pixPayloadResponse");
                            // The literal text "null" is rejected as well as null and empty
                            // values. Only then is the JSON parsed, and a usable transactionId
                            // overrides the authorization code set above.
                            if (pixPayloadResponse != null && !pixPayloadResponse.isEmpty() && !pixPayloadResponse.equals("null")) {
                                Gson gson = new Gson();
                                Map<String,String> map = gson.fromJson(pixPayloadResponse, Map.class);

                                String transactionId = map.get("transactionId");
                                if (transactionId != null && !transactionId.isEmpty() && !transactionId.equals("null")){
                                    transacao.setAutorizationCode(transactionId);
                                }
                            }

                            try {
                                // gmtDateTime carries no year, so the parse defaults it and the
                                // current year is put back afterwards. For example, 0315143000
                                // parsed as GMT is 14:30:00 on 15 March, which becomes
                                // 15-03-<year> and 11:30:00 in a UTC-3 zone.
                                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                Date gmtDate = sdf.parse(data.getStringExtra("gmtDateTime"));

                                Calendar localCalendar = Calendar.getInstance();
                                localCalendar.setTime(gmtDate);
                                localCalendar.set(Calendar.YEAR, currentYear);

                                SimpleDateFormat localDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                                localDateFormat.setTimeZone(TimeZone.getDefault());

                                SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                                localTimeFormat.setTimeZone(TimeZone.getDefault());

                                String localDate = localDateFormat.format(localCalendar.getTime());
                                String localTime = localTimeFormat.format(localCalendar.getTime());

                                transacao.setDate(localDate);
                                transacao.setTime(localTime);

                            } catch (ParseException e) {
                                // On a ParseException the date and time stay unchanged, and the
                                // transaction is still reported as approved.
                                e.printStackTrace();
                            }

                            observer.update(transacao);

                        } else { // erro
                            String resultDetails = data.getStringExtra("resultDetails");
                            // Supplies a fallback message when the app sends no details, so the
                            // POSException always has text.
                            if (resultDetails == null) resultDetails = "Falha ao realizar pagamento";
                            observer.update(new POSException(resultDetails, ""));
                        }
                    } else { // operação cancelada
                        observer.update("Operação cancelada");
                    }
                } else { // operação cancelada
                    observer.update("Operação cancelada");
                }
            };

            Bundle extras = new Bundle();

            // Maps the payment form to the app's paymentType. Only installment credit also sends
            // an installment count and a creditType, which depends on whether the customer is
            // charged.
            switch (transacao.getFormaPagamento()) {
                case DEBITO:
                    extras.putString("paymentType", "debit");
                    break;
                case CREDITO_A_VISTA:
                    extras.putString("paymentType", "credit");
                    break;
                case CREDITO_PARCELADO:
                    extras.putString("paymentType", "credit");
                    extras.putString("installments", String.valueOf(transacao.getParcelas()));
                    if (transacao.isTaxarCliente()){
                        extras.putString("creditType", "creditIssuer");
                    } else {
                        extras.putString("creditType", "creditMerchant");
                    }
                    break;
                case VOUCHER:
                    extras.putString("paymentType", "voucher");
                    break;
                case PIX:
                    extras.putString("paymentType", "pix");
                    break;
            }

            // %012d left-pads the integer amount with zeros to twelve digits. For example, a
            // converted value of 1050 is sent as 000000001050. A non-numeric conversion makes
            // parseLong throw, and the catch below reports it.
            String amount = String.format("%012d", Long.parseLong(NumberUtils.toAmountInteger(transacao.getValor())));

            extras.putString("amount", amount);
            extras.putString("callerId", transacao.getReferencia());
            // When the caller prints the receipt itself, printing inside the payment app is turned
            // off, and the reverse.
            extras.putBoolean("allowPrintCurrentTransaction", !transacao.isPrintData());
            extras.putString("currencyPosition", "CURRENCY_AFTER_AMOUNT");
            extras.putString("currencyCode", "986");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("getnet://pagamento/v3/payment"));
            intent.putExtras(extras);

            activityResultLauncher.launch(intent);

        } catch (Exception e){
            // Any failure while building or launching the request reaches the observer as a
            // POSException with code ERROR instead of being thrown.
            observer.update(new POSException(e.getMessage(), "ERROR"));
        }
        return null;
    }

    /**
     * Reverses a previous payment through the refund deep link. It reports through the observer in
     * the same way as executarTransacao and also returns null.
     */
    @Override
    public Transacao estornarTransacao(Transacao transacao, Observer<Object> observer) throws POSException {
        try {
            activityResultObserver = result -> {
                Intent data = result.getData();
                if (data == null) {
                    observer.update("Operação cancelada");
                    return;
                }

                Bundle extras = data.getExtras();

                if (extras != null) {

                    String resultado = extras.getString("result");

                    if (resultado != null) {
                        if (resultado.equals("0")) { // sucesso

                            transacao.setCardBrand(data.getStringExtra("brand"));
                            transacao.setHolderName(data.getStringExtra("cardHolderName"));
                            transacao.setHolder(data.getStringExtra("cardLastDigits"));
                            // The original NSU has to be copied into nsuOrigem before the refund's
                            // own NSU overwrites nsu. Otherwise the link to the reversed payment
                            // would be lost.
                            transacao.setNsuOrigem(transacao.getNsu());
                            transacao.setNsu(data.getStringExtra("nsu"));
                            transacao.setAutorizationCode(data.getStringExtra("authorizationCode"));
                            transacao.setTransactionCode(data.getStringExtra("cvNumber"));

                            try {
                                int currentYear = Calendar.getInstance().get(Calendar.YEAR);

                                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
                                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                Date gmtDate = sdf.parse(data.getStringExtra("gmtDateTime"));

                                Calendar localCalendar = Calendar.getInstance();
                                localCalendar.setTime(gmtDate);
                                localCalendar.set(Calendar.YEAR, currentYear);

                                SimpleDateFormat localDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                                SimpleDateFormat localTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                                String localDate = localDateFormat.format(localCalendar.getTime());
                                String localTime = localTimeFormat.format(localCalendar.getTime());

                                transacao.setDate(localDate);
                                transacao.setTime(localTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            observer.update(transacao);

                        } else { // erro
                            String resultDetails = data.getStringExtra("resultDetails");
                            if (resultDetails == null) resultDetails = "Falha ao realizar pagamento";
                            observer.update(new POSException(resultDetails, ""));
                        }
                    } else { // operação cancelada
                        observer.update("Operação cancelada");
                    }
                } else { // operação cancelada
                    observer.update("Operação cancelada");
                }
            };

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("getnet://pagamento/v1/refund"));

            // The amount is optional here. Without a value the extra is omitted and the app
            // decides the amount.
            if (transacao.getValor() != null) {
                String amountFormatted = String.format("%012d", Long.parseLong(NumberUtils.toAmountInteger(transacao.getValor())));
                intent.putExtra("amount", amountFormatted);
            }

            // cvNumber is the transaction code that the payment stored, and it identifies which
            // payment to reverse.
            intent.putExtra("cvNumber", transacao.getTransactionCode());

            // Rebuilds MMddHHmmss in GMT from the stored local date and time, which must be in
            // dd-MM-yyyy and HH:mm:ss as a payment writes them. For example, 15-03-<year> 11:30:00 in
            // a UTC-3 zone becomes 0315143000, the payment's own gmtDateTime.
            if (transacao.getDate() != null) {
                SimpleDateFormat std = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                try {
                    Date date = std.parse(transacao.getDate() + " " + transacao.getTime());
                    String gmt = sdf.format(date);
                    intent.putExtra("gmtDateTime", gmt);

                } catch (ParseException parseException) {
                    // A stored date or time that does not match the expected pattern aborts the
                    // refund before launch. The outer catch then reports it to the observer.
                    throw new POSException(parseException.getMessage(), "ERROR");
                }
            }

            activityResultLauncher.launch(intent);
        } catch (Exception e){
            observer.update(new POSException(e.getMessage(), "ERROR"));
        }
        return null;
    }

    /**
     * The text argument is not printed. The returned list is the same object that fills in as
     * printer callbacks arrive, and the observer gets it once every bitmap has been handled.
     */
    @Override
    public List<ItemImpressao> imprimir(String text, Observer<Object> observer) throws POSException {
        List<ItemImpressao> impressoes = new ArrayList<>();
        executarImpressao(0, impressoes, observer);
        return impressoes;
    }

    /**
     * Recursion continues through printer callbacks rather than a loop, so each image is printed
     * only after the previous one has finished. Each bitmap adds exactly one ItemImpressao,
     * whether it succeeds or fails.
     */
    private void executarImpressao(int index, List<ItemImpressao> impressoes, Observer<Object> observer) {
        // With an empty list the observer receives the empty result immediately. Otherwise it
        // first gets a progress message, such as "Imprimindo item 2 de 3" for index 1 of three.
        if (index >= bitmaps.size()) {
            observer.update(impressoes);
            return;
        } else {
            observer.update("Imprimindo item " + (index + 1) + " de " + bitmaps.size());
        }

        Bitmap bitmap = (Bitmap) bitmaps.get(index);

        try {
            // If queuing the image fails, the failure is recorded and the next image is tried
            // without calling print.
            PosDigital.getInstance().getPrinter().addImageBitmap(1, bitmap);
        } catch (RemoteException e) {
            ItemImpressao itemImpressao = new ItemImpressao(null);
            itemImpressao.setSucesso(false);
            itemImpressao.setMensagem(e.getMessage());
            impressoes.add(itemImpressao);
            executarImpressao(index + 1, impressoes, observer);
            return;
        }

        try {
            // onSuccess and onError both move on to the next index, so a failed image never stops
            // the rest of the batch.
            PosDigital.getInstance().getPrinter().print(new IPrinterCallback.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    ItemImpressao itemImpressao = new ItemImpressao(null);
                    itemImpressao.setSucesso(true);
                    impressoes.add(itemImpressao);
                    executarImpressao(index + 1, impressoes, observer);
                }

                @Override
                public void onError(int i) throws RemoteException {
                    ItemImpressao itemImpressao = new ItemImpressao(null);
                    itemImpressao.setSucesso(false);
                    itemImpressao.setMensagem("Erro ao imprimir");
                    impressoes.add(itemImpressao);
                    executarImpressao(index + 1, impressoes, observer);
                }
            });
        } catch (Exception e) {
            ItemImpressao itemImpressao = new ItemImpressao(null);
            itemImpressao.setSucesso(false);
            itemImpressao.setMensagem(e.getMessage());
            impressoes.add(itemImpressao);
            executarImpressao(index + 1, impressoes, observer);
        }
    }

    @Override
    public boolean cnpjAutorizado(String cnpj) throws POSException {
        return true;
    }

    @Override
    public String cnpjEstabelecimento() {
        return null;
    }

    @Override
    public void onResultSuccess(Transacao transacao) {
    }

    @Override
    public void onResultError(String message) {
    }

    /**
     * Opens the reprint screen through startActivityForResult on the stored activity, so
     * setContexto must have run first. The result goes to that activity's own onActivityResult,
     * not to the launcher callback.
     */
    @Override
    public void imprimirSegundaViaCartaoCliente(String transacao, boolean mostrarPreview, Observer<Object> observer) throws POSException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("getnet://pagamento/v1/reprint"));
        activity.startActivityForResult(intent, REQUEST_CODE_REIMPRESSAO);
    }

    @Override
    public void imprimirSegundaViaCartaoLoja(String documento, boolean mostrarPreview, Observer<Object> observer) throws POSException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("getnet://pagamento/v1/reprint"));
        activity.startActivityForResult(intent, REQUEST_CODE_REIMPRESSAO);
    }

    @Override
    public void configurarFormasPagamento(FormasPagamentoUserCase formasPagamento) {
    }

    @Override
    public void configurarFormasPagamento() {
    }

    @Override
    public void configurarCalculoParcelas(CalcularParcelasUserCase calcularParcelas) {
    }

    @Override
    public void configurarCalculoParcelas() {
    }

    @Override
    public void lerCodigoBarra(String s, Observer<Object> observer) throws POSException {
    }

    /**
     * Offers installment plans from 2 to 12, each showing valor divided by the count alongside the
     * full total. For example, if valor is 120, the three-installment entry shows 40 per
     * installment.
     */
    @Override
    public CalcularParcelasUserCase calcularParcelasUserCase() {
        return (valor, observer) -> {
            List<Item<Integer>> items = new ArrayList<>();

            for (int i = 2; i <= 12; i++){
                String descricao = String.format("%sX de %s", i, NumberUtils.toRealBrasil(valor / i));
                String detalhe = String.format("Total: %s", NumberUtils.toRealBrasil(valor));
                items.add(new Item<>(i, descricao, detalhe));
            }
            observer.update(items);
        };
    }

    /**
     * Lists the five supported payment forms in a fixed order. Each item's id is the enum name,
     * which the caller can map back to FormaPagamento.
     */
    @Override
    public FormasPagamentoUserCase formasPagamentoUserCase() {
        return observer -> {
            List<Item<String>> items = new ArrayList<>();
            addFormaPagamento(items, FormaPagamento.DEBITO);
            addFormaPagamento(items, FormaPagamento.CREDITO_A_VISTA);
            addFormaPagamento(items, FormaPagamento.CREDITO_PARCELADO);
            addFormaPagamento(items, FormaPagamento.PIX);
            addFormaPagamento(items, FormaPagamento.VOUCHER);
            observer.update(items);
        };
    }

    private static void addFormaPagamento(List<Item<String>> items, FormaPagamento formaPagamento) {
        items.add(new Item<>(formaPagamento.name(), formaPagamento.getTitulo(), formaPagamento.getDescricao()));
    }

    /**
     * The argument is not used. The method reads whatever setUltimaTransacaoAutorizada last stored
     * and returns null when nothing has been saved.
     */
    @Override
    public Transacao getLastApprovedTransaction(String transacao) throws POSException {
        SharedPreferences sp = applicationContext.getSharedPreferences("GetNet", Context.MODE_PRIVATE);
        String json = sp.getString("UltimaTransacaoAutorizada", null);
        return json != null ? new Gson().fromJson(json, Transacao.class) : null;
    }

    @Override
    public void setContexto(Object contexto) {
        activity = (AppCompatActivity) contexto;
        // Per AndroidX rules, registration must happen before the activity reaches STARTED. The
        // single callback dispatches to whatever handler activityResultObserver holds at the time
        // the result arrives.
        activityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A result that arrives before any payment or refund has installed a
                        // handler is dropped.
                        if (activityResultObserver != null) {
                            activityResultObserver.update(result);
                        }
                    }
                });
    }

    @Override
    public void setUltimaTransacaoAutorizada(Object transacao) {
        SharedPreferences sp = applicationContext.getSharedPreferences("GetNet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Replaces the previous value under the same key that getLastApprovedTransaction reads.
        // apply writes asynchronously, but an immediate read still sees the new value in memory.
        editor.putString("UltimaTransacaoAutorizada", new Gson().toJson(transacao));
        editor.apply();
    }
}
