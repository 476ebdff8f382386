/*
 * Builds the terminal's shared services (logger, API client, auth, operation store and the two
 * syncers) and runs the data-collection steps that come before a payment. Before a payment,
 * confirmReceiptPrint may show a yes/no print dialog, and the dialog's listeners continue to
 * requestPlacaKm. requestPlacaKm may open the placa/km screen, whose result observer finally calls
 * the caller's Observer. buildTransacao maps an operation onto the SDK's Transacao, and
 * printReceipt renders the receipt layout to a bitmap and sends it to the terminal printer. A
 * failed reprint marks the operation as denied.
 */
package checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import app.activation.AuthManager;
import app.encoding.Base64Encoder;
import app.license.LicenseUpdater;
import api2.ApiClient;
import app.storage.OperationStore;
import app.validation.TextUtils;
import br.com.belveto.android.smartpos.SmartPOS;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;
import br.com.belveto.contrato.smartpos.domain.model.FormaPagamento;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarPlacaKmActivity;
import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;
import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.connecttef.adapters.server.ServerAdapter;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;
import media.sync.AdvertisementSyncer;
import pos.callback.ActivityGate;
import modules.ModuleExternal;
import tef.guard.TefActivityLauncher;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class PosController implements ModuleExternal {

    /**
     * Cast from the application context, so the application class must implement SmartPOSDeps or
     * construction throws ClassCastException.
     */
    public final SmartPOSDeps smartPOSDeps;

    public final Context context;
    /**
     * Used to start payment, reversal and printing; printReceipt puts its bitmap on
     * smartPOSDeps.getSmartPOS() but starts printing through this field.
     */
    public final SmartPOS smartPOS;

    public final FileLogger getErrorHandler() {
        return errorHandler;
    }

    public final FileLogger errorHandler;
    /**
     * The constructor only accepts a TefActivityLauncher, which is why every cast of this field to
     * that type holds.
     */
    public final ActivityGate activityHolder;
    public final LicenseUpdater syncStore;
    public final AuthManager authManager;

    public final OperationStore getOperationStore() {
        return operationStore;
    }

    public final OperationStore operationStore;

    public final AdvertisementSyncer dataStore;

    /**
     * Not assigned in the constructor, so it is null until set from outside.
     */
    public ServerAdapter server;

    /**
     * Each call returns a new flow whose only state is this controller.
     */
    public final TransactionFlow newTransactionFlow() {
        return new TransactionFlow(this);
    }

    /**
     * errorHandler is created first because the operation store, the auth manager and both syncers
     * all receive it. The API client is built next, from the smartpos.p12 asset.
     */
    public PosController(Context context, Base64Encoder encoder, TefActivityLauncher activityHolder) {
        this.context = context;

        this.smartPOS = new SmartPOS();
        smartPOSDeps = (SmartPOSDeps) context.getApplicationContext();

        this.activityHolder = activityHolder;
        this.errorHandler = new FileLogger(this, encoder);
        final ApiClient api;
        try {
            api = new ApiClient(
                    context.getAssets().open("smartpos.p12"),
                    new LogForwarder(this)
            );
        } catch (Exception e) {
            // An unreadable or missing smartpos.p12 asset makes construction fail with an
            // unchecked exception, so no controller exists without an API client.
            throw new RuntimeException(e);
        }

        // "mivivex::preferencia_app" is shared by AuthManager, OperationStore and both syncers.
        // Android hands back the same instance for the same name within a process.
        this.authManager = new AuthManager(
                api,
                errorHandler,
                context.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE)
        );
        // Six separate preference files back the store; the preferencia_app one is the same file
        // that the auth manager and the syncers use.
        this.operationStore = new OperationStore(
                context.getSharedPreferences("mivivex::operacao_em_execucao", Context.MODE_PRIVATE),
                context.getSharedPreferences("mivivex::sincronizacao", Context.MODE_PRIVATE),
                context.getSharedPreferences("mivivex::operacoes_pendentes", Context.MODE_PRIVATE),
                context.getSharedPreferences("mivivex::cancelar_operacao", Context.MODE_PRIVATE),
                context.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE),
                context.getSharedPreferences("mivivex::operacoes_executadas", Context.MODE_PRIVATE),
                errorHandler
        );

        SharedPreferences preferenciaApp =
                context.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);

        // dataStore must exist before syncStore because the license updater receives it.
        this.dataStore = new AdvertisementSyncer(api, preferenciaApp, errorHandler, context);
        this.syncStore = new LicenseUpdater(api, preferenciaApp, errorHandler, dataStore, context);
    }

    /**
     * Any operation still recorded as running when the app closes is marked cancelled with an
     * operator message. After that, the given launcher is assigned as the store's listener.
     */
    public final void onAppClosed(TefActivityLauncher activityLauncher) {
        final DomainModelIntpos operacaoEmExecucao = operationStore.getCurrentOperation();

        if (operacaoEmExecucao != null) {
            operacaoEmExecucao.setTextoEspecialOperador("Encerramento inesperado da aplicação");
            operationStore.updateStatus(operacaoEmExecucao, DomainModelStatusOperacao.OPERACAO_CANCELADA);
        }

        operationStore.listener = activityLauncher;
    }

    /**
     * Opens the placa/km screen only when the operation asks for it; otherwise next runs at once
     * with null. The host activity is chosen by the type of the current activity.
     */
    public final void requestPlacaKm(DomainModelIntpos intpos, Observer next) {
        final Activity activity;
        if (intpos.solicitarPlacaKm) {
            // The PlacaKm observer goes to the multiple-payments activity and the Home observer to
            // any other activity. Each observer is set in a static field of the host activity
            // before that activity's static launcher starts the screen.
            if ((activity = ((TefActivityLauncher) activityHolder).activity) instanceof MultiplosPagamentosActivity) {
                MultiplosPagamentosActivity.cpfObserver = new PlacaKmResultObserver(intpos, next);
                final Intent intent = new Intent(activity, SolicitarPlacaKmActivity.class);
                MultiplosPagamentosActivity.resultLauncher.launch(intent);
            } else {
                HomeActivity.observer = new HomePlacaKmResultObserver(intpos, next);
                final Intent intent = new Intent(activity, SolicitarPlacaKmActivity.class);
                HomeActivity.activityResultLauncher.launch(intent);
            }
        } else
            next.onChanged(null);
    }

    /**
     * Static entry point that the document-entry observer uses to continue into the print
     * confirmation step.
     */
    public static void runPrintConfirmation(PosController controller, DomainModelIntpos intpos, Observer afterPrint) {
        controller.confirmReceiptPrint(intpos, afterPrint);
    }

    /**
     * Both branches end at requestPlacaKm with afterPrint: directly when no confirmation is
     * requested, or through the yes/no listener chosen in the dialog.
     */
    public final void confirmReceiptPrint(DomainModelIntpos intpos, Observer afterPrint) {
        if (intpos.solicitarConfirmacaoImpressaoComprovanteVenda) {
            // Defaults to no printing until the operator answers; each listener sets the final
            // value and clears the confirmation flag.
            intpos.imprimirComprovanteVenda = false;

            final View popupConfirmarImpressaoComprovante = LayoutInflater.from(((TefActivityLauncher) activityHolder).activity).inflate(R.layout.layout_solicitar_confirmacao_impressao_comprovante_venda, null, false);

            final AlertDialog.Builder builder = new AlertDialog.Builder(((TefActivityLauncher) activityHolder).activity);

            // Back and outside taps cannot close the dialog, so the flow continues only through
            // one of the two buttons.
            builder.setCancelable(false);
            builder.setView(popupConfirmarImpressaoComprovante);

            // The listeners are attached after show(), and each one dismisses this dialog before
            // continuing.
            final AlertDialog dialog = builder.show();

            popupConfirmarImpressaoComprovante.findViewById(R.id.buttonSimConfirmacaoImpressaoComprovante)
                    .setOnClickListener(new PrintConfirmYesListener(this, dialog, intpos, afterPrint));

            popupConfirmarImpressaoComprovante.findViewById(R.id.buttonNaoConfirmacaoImpressaoComprovante)
                    .setOnClickListener(new PrintConfirmNoListener(this, dialog, intpos, afterPrint));
        } else {
            requestPlacaKm(intpos, afterPrint);
        }
    }

    /**
     * Builds the SDK transaction: an id from the hash, receipt flags, NSU, the ids taken from
     * finalizacao, the amount, the payment form, the installment count and whether the customer is
     * charged.
     */
    public static Transacao buildTransacao(PosController controller, DomainModelIntpos intpos) {
        boolean taxarCliente = false;
        FormaPagamento formaPagamento = null;

        // A hash longer than 10 characters is cut to its first 10, so a 32-character hash keeps
        // 10; a shorter hash is used whole. A null hash throws.
        Transacao transacao = new Transacao(intpos.getHash().length() > 10 ? intpos.getHash().substring(0, 10) : intpos.getHash());

        transacao.imprimirViaCliente = intpos.imprimirComprovanteCliente;
        transacao.imprimirViaLoja = intpos.imprimirComprovanteLoja;

        transacao.setNsu(intpos.getNumeroTransacao());

        if (!TextUtils.isBlank(intpos.getFinalizacao())) {
            // finalizacao is read as transactionId|transactionCode|authorizationCode; "A|B" sets
            // id A and code B and leaves the authorization code unset, and parts beyond the third
            // are ignored.
            final String[] finalizacao = intpos.getFinalizacao().split("\\|");
            transacao.setTransactionId(finalizacao[0]);
            if (finalizacao.length > 1)
                transacao.setTransactionCode(finalizacao[1]);
            if (finalizacao.length > 2)
                transacao.setAutorizationCode(finalizacao[2]);
        }

        transacao.setPrintData(intpos.isImprimirComprovante());

        transacao.setValor(TextUtils.parseAmount(intpos.getValorTotal()));

        transacao.setNsu(intpos.getNumeroTransacao());

        // If fromValor yields null or a type outside the six cases, formaPagamento stays null and
        // is set that way.
        final DomainModelTipoTransacao tipoTransacao = DomainModelTipoTransacao.fromValor(intpos.getTipoTransacao());
        if (tipoTransacao != null) {
            switch (tipoTransacao) {
                case CARTAO_CRED_AVISTA:
                    formaPagamento = FormaPagamento.CREDITO_A_VISTA;
                    break;
                case CARTAO_CRED_PARC_ESTAB:
                    formaPagamento = FormaPagamento.CREDITO_PARCELADO;
                    break;
                // Installments financed by the card administrator form the only case that sets
                // taxarCliente.
                case CARTAO_CRED_PARC_ADM:
                    formaPagamento = FormaPagamento.CREDITO_PARCELADO;
                    taxarCliente = true;
                    break;
                case CARTAO_DEBITO_AVISTA:
                    formaPagamento = FormaPagamento.DEBITO;
                    break;
                case VOUCHER:
                    formaPagamento = FormaPagamento.VOUCHER;
                    break;
                case PIX:
                    formaPagamento = FormaPagamento.PIX;
                    break;
            }
        }


        transacao.setFormaPagamento(formaPagamento);

        // A non-blank count must be a plain integer: "03" gives 3, while "3x" throws
        // NumberFormatException out of this method.
        if (!TextUtils.isBlank(intpos.getQuantidadeParcelas()))
            transacao.setParcelas(Integer.valueOf(intpos.getQuantidadeParcelas()));

        transacao.setTaxarCliente(taxarCliente);

        return transacao;
    }

    /**
     * Any exception while rendering or printing is logged, and the operation is then marked
     * NEGADA_ADIQUIRENTE with a reprint error message.
     */
    public static void printReceipt(PosController controller, Activity activity, boolean isCustomerReceipt, DomainModelIntpos intpos) {
        try {
            View layoutComprovante = LayoutInflater.from(activity).inflate(R.layout.layout_comprovante, null);

            // The customer copy keeps the layout's own via text; only the store copy replaces it.
            if (!isCustomerReceipt)
                ((TextView) layoutComprovante.findViewById(R.id.operacaoVia)).setText("VIA ESTABELECIMENTO");

            TextView textViewRazao = layoutComprovante.findViewById(R.id.textViewRazao);
            TextView textViewCnpj = layoutComprovante.findViewById(R.id.textViewCnpj);
            TextView textViewDataHora = layoutComprovante.findViewById(R.id.textViewDataHora);
            TextView textViewFormaPagamento = layoutComprovante.findViewById(R.id.textViewFormaPagamento);
            TextView textViewValorPagamento = layoutComprovante.findViewById(R.id.textViewValorPagamento);
            TextView textViewBandeiraNumeroCartao = layoutComprovante.findViewById(R.id.textViewBandeiraNumeroCartao);
            TextView textViewAutorizacao = layoutComprovante.findViewById(R.id.textViewAutorizacao);
            TextView textViewOperacao = layoutComprovante.findViewById(R.id.textViewOperacao);
            TextView textViewNumeroTransacao = layoutComprovante.findViewById(R.id.textViewNumeroTransacao);

            textViewRazao.setText(intpos.razaoSocial);
            textViewCnpj.setText(TextUtils.formatDocument(intpos.cnpj));
            textViewDataHora.setText(TextUtils.formatDateTime(intpos.getDataTransacaoComprovante(), intpos.getHoraTransacaoComprovante()));

            DomainModelTipoTransacao tipo = DomainModelTipoTransacao.fromValor(intpos.getTipoTransacao());
            if (tipo != null) {
                textViewFormaPagamento.setText(tipo.getLabel());
            }

            double valor = TextUtils.parseAmount(intpos.getValorTotal());

            textViewValorPagamento.setText(NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor));
            // Underscores become spaces, so MASTER_CARD prints as MASTER CARD; a null brand prints
            // as "null".
            textViewBandeiraNumeroCartao.setText(String.valueOf(intpos.bandeiraCartao).replaceAll("_", " "));
            textViewAutorizacao.setText("AUT " + intpos.getCodigoAutorizacaoTransacao());
            textViewOperacao.setText(intpos.getNomeAdministradora());
            textViewNumeroTransacao.setText("NSU " + intpos.getNumeroTransacao());

            int largura = 0, altura = 0;
            // The view is never attached to a window, so it is measured with UNSPECIFIED specs
            // (the 0 sizes are ignored) and laid out at its natural size. Without this, its width
            // and height would be 0 and createBitmap would throw.
            layoutComprovante.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(altura, View.MeasureSpec.UNSPECIFIED));
            layoutComprovante.layout(0, 0, layoutComprovante.getMeasuredWidth(), layoutComprovante.getMeasuredHeight());
            layoutComprovante.setDrawingCacheEnabled(true);
            layoutComprovante.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(layoutComprovante.getWidth(), layoutComprovante.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layoutComprovante.draw(canvas);

            // Redimensiona para 384 px de largura
            final int novaLargura = 384;
            // The scale keeps the aspect ratio: a 768x1200 render gives a scale of 0.5 and a
            // 384x600 bitmap.
            double escala = (double) novaLargura / bitmap.getWidth();
            int novaAltura = (int) (bitmap.getHeight() * escala);
            Bitmap bitmapRedimensionado = Bitmap.createScaledBitmap(bitmap, novaLargura, novaAltura, true);

            // The print request carries an empty path list, so the bitmap set here is the only
            // content handed over for printing.
            controller.smartPOSDeps.getSmartPOS().setBitmaps(Collections.singletonList(bitmapRedimensionado));
            ImpressaoRequest request = new ImpressaoRequest();
            request.setPaths(new ArrayList<>());
            controller.smartPOS.impressao(activity, request);
        } catch (Exception e) {
            controller.errorHandler.logException(e);

            intpos.setTextoEspecialOperador("Erro ao reimprimir comprovante");

            controller.operationStore.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
        }
    }
}
