/*
 * Dispatches the repository's current operation by its header. processPending first waits while
 * the top activity is still allowed, asking the SmartPOS SDK to cancel on each pass. It then
 * brings the payment app to the foreground and runs the gate's callback on the UI thread. NCN,
 * CRT, CNC and ADM go to their handlers, while CNF, CDP and SRV are handled inline. CDP and SRV
 * launch a screen or print by transaction type, mark the operation ENVIADA_ADIQUIRENTE and block
 * in waitForFinalization. A CDP or SRV operation already AUTORIZADA_ADIQUIRENTE or
 * NEGADA_ADIQUIRENTE is cleared instead, so a finished operation is removed on the next call.
 */
package app.payment.flow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.activation.AuthManager;
import app.format.FormatUtils;
import app.error.MessageException;
import contract.AuthGateway;
import contract.ErrorListener;
import contract.IntposRepository;
import contract.OperationObserver;
import contract.PaymentGateway;
import app.storage.OperationStore;
import app.sync.OperationSyncManager;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarAvaliacaoActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarEmailActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity;
import br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity;
import br.com.mivivex.connecttef.adapters.server.ServerAdapter;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import checkout.FileLogger;
import checkout.PosController;
import checkout.TransactionFlow;
import pos.callback.ActivityGate;
import tef.guard.TefActivityLauncher;

import java.util.ArrayList;
import java.util.Collections;

public final class TransactionDispatcher {

    public final IntposRepository intposRepository;
    public final ActivityGate activityGate;
    /**
     * Must be a TransactionFlow at runtime, since processPending casts it to reach the SDK
     * controller; the constructor accepts only that type.
     */
    public final PaymentGateway sdkController;
    public final AuthGateway sessionManager;
    public final ErrorListener logger;
    /**
     * One handler per header: NCN, CNF, CRT, CNC and ADM here, with CDP and SRV using cdpProcessor
     * and srvProcessor below. For CNF only cnfHandler's repository is used.
     */
    public final NcnHandler ncnHandler;
    public final NoopOperationHandler cnfHandler;
    public final ConfirmationHandler crtHandler;
    public final CancelTransactionHandler cncHandler;
    public final AdminOperationHandler admHandler;
    public final ServerAdapter serverAdapter;
    public final OperationObserver operationObserver;
    public final DefaultOperationHandler cdpProcessor;
    public final ServiceProcessor srvProcessor;

    public boolean historyRunning = false;
    public boolean transactionRunning = false;

    public TransactionDispatcher(
            OperationStore intposRepository,
            TefActivityLauncher activityGate,
            TransactionFlow sdkController,
            AuthManager sessionManager,
            FileLogger logger,
            NcnHandler ncnHandler,
            NoopOperationHandler cnfHandler,
            ConfirmationHandler crtHandler,
            CancelTransactionHandler cncHandler,
            AdminOperationHandler admHandler,
            ServerAdapter serverAdapter,
            OperationSyncManager operationObserver,
            DefaultOperationHandler cdpProcessor,
            ServiceProcessor srvProcessor) {
        this.intposRepository = intposRepository;
        this.activityGate = activityGate;
        this.sdkController = sdkController;
        this.sessionManager = sessionManager;
        this.logger = logger;
        this.ncnHandler = ncnHandler;
        this.cnfHandler = cnfHandler;
        this.crtHandler = crtHandler;
        this.cncHandler = cncHandler;
        this.admHandler = admHandler;
        this.serverAdapter = serverAdapter;
        this.operationObserver = operationObserver;
        this.cdpProcessor = cdpProcessor;
        this.srvProcessor = srvProcessor;
    }

    /**
     * Synchronized, so only one thread dispatches at a time. Returns at once when there is no
     * current operation. Any header not matched below is denied, and cleared on the next pass.
     */
    public final synchronized void processPending() {
        DomainModelIntpos intpos = null;

        // Every branch of the header chain returns, so the body runs at most once per call and the
        // loop never repeats.
        do {
            intpos = this.intposRepository.getCurrentOperation();

            if (intpos == null) {
                break;
            }

            // While the gate still allows the top activity, this sleeps one second, logs and asks
            // the SDK to cancel its current operation. Cancel failures are only printed, so the
            // wait goes on until the gate reports otherwise.
            while (this.activityGate.isTopActivityAllowed()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                this.logger.writeLog("mivivex:historico", "Aguardando encerramento do SDK");
                TransactionFlow transactionFlow = (TransactionFlow) this.sdkController;
                try {
                    transactionFlow.controller.smartPOSDeps.getSmartPOS().cancelarOperacao();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Next, the TEF app or callback is launched once a second until the payment app is in
            // the foreground; this step always starts only after the SDK wait above has ended.
            while (!this.activityGate.isPaymentAppForeground()) {
                this.activityGate.launchTefOrCallback();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                this.logger.writeLog("mivivex:historico", "Aguardando activity");
            }

            // Runs after both waits and before dispatch, whatever the header.
            this.activityGate.runCallbackOnUiThread();

            // The header must be non-null, because each test calls equals on it. Matching is exact
            // and case-sensitive, so "ncn" falls through to the final branches.
            if (intpos.getHeader().equals("NCN")) {
                this.ncnHandler.execute();
                return;
            } else if (intpos.getHeader().equals("CNF")) {
                NoopOperationHandler cnfHandler = this.cnfHandler;
                // CNF ends here: the current operation is cleared if it is still present, with no
                // status change.
                if (cnfHandler.intposRepository.getCurrentOperation() != null) {
                    cnfHandler.intposRepository.clearCurrentOperation();
                }
                return;
            } else if (intpos.getHeader().equals("CRT")) {
                this.crtHandler.execute();
                return;
            } else if (intpos.getHeader().equals("CNC")) {
                this.cncHandler.execute();
                return;
            } else if (intpos.getHeader().equals("ADM")) {
                this.admHandler.execute();
                return;
            } else if (intpos.getHeader().equals("CDP")) {
                DefaultOperationHandler processor = this.cdpProcessor;

                // Read again through the handler's repository, which can return null if the
                // operation was cleared after the first read; in that case both branches below are
                // skipped and the method returns.
                intpos = processor.intposRepository.getCurrentOperation();

                // A CDP operation whose result is already in, denied or authorised, is cleared
                // without launching anything; this is how an operation sent on a previous call
                // gets removed.
                if (intpos != null && (intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE || intpos.getStatusOperacao() == DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE)) {
                    processor.intposRepository.clearCurrentOperation();

                } else if (intpos != null) {
                    if (!FormatUtils.isNullOrEmpty(intpos.getTipoTransacao())) {

                        // Each known type opens one screen from the launcher's activity with its
                        // own request code; for example, type "2" opens SolicitarEmailActivity
                        // with 403. The activity holder must be a TefActivityLauncher for the cast
                        // to succeed. Type "4" also passes the customer special text as the
                        // "mensagem" extra.
                        switch (intpos.getTipoTransacao()) {
                            case "0": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) processor.sdkController).controller.activityHolder).activity;
                                activity.startActivityForResult(new Intent(activity, SolicitarCPFCNPJActivity.class), 401);
                                break;
                            }
                            case "1": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) processor.sdkController).controller.activityHolder).activity;
                                activity.startActivityForResult(new Intent(activity, SolicitarTelefoneActivity.class), 402);
                                break;
                            }
                            case "2": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) processor.sdkController).controller.activityHolder).activity;
                                activity.startActivityForResult(new Intent(activity, SolicitarEmailActivity.class), 403);
                                break;
                            }
                            case "3": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) processor.sdkController).controller.activityHolder).activity;
                                activity.startActivityForResult(new Intent(activity, SolicitarAvaliacaoActivity.class), 404);
                                break;
                            }
                            case "4": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) processor.sdkController).controller.activityHolder).activity;
                                Intent intent = new Intent(activity, SolicitacaoAvulsaActivity.class);
                                intent.putExtra("mensagem", intpos.getTextoEspecialCliente());
                                activity.startActivityForResult(intent, 405);
                                break;
                            }
                            // An unknown type is denied with a message and returns before any
                            // screen opens, so nothing is waited for.
                            default:
                                intpos.setTextoEspecialOperador("Operação não suportada");
                                processor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                                return;

                        }

                        // The status must be ENVIADA_ADIQUIRENTE before the wait, because
                        // waitForFinalization stops at any status outside RECEBIDA_POS and
                        // ENVIADA_ADIQUIRENTE. The wait blocks this synchronized method, so no
                        // other dispatch runs until the status changes, the operation is cleared
                        // or the gate disallows the top activity.
                        processor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE);
                        processor.waitForFinalization();

                    } else {
                        // A blank transaction type is denied with a different message from an
                        // unknown one, so the two cases can be told apart.
                        intpos.setTextoEspecialOperador("Operação não identificada");
                        processor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                        return;
                    }

                }
                return;

            } else if (intpos.getHeader().equals("SRV")) {

                ServiceProcessor serviceProcessor = this.srvProcessor;
                // Same re-read and clearing of authorised or denied operations as CDP, done before
                // any type handling.
                intpos = serviceProcessor.intposRepository.getCurrentOperation();

                if (intpos != null && (intpos.getStatusOperacao() == DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE
                        || intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE)) {
                    serviceProcessor.intposRepository.clearCurrentOperation();

                } else if (intpos != null) {
                    if (!FormatUtils.isNullOrEmpty(intpos.getTipoTransacao())) {

                        // Types "0" and "1" both open ScannerActivity with request code 400, and
                        // type "2" prints the base64 receipt carried by the operation.
                        switch (intpos.getTipoTransacao()) {
                            case "0": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) serviceProcessor.sdkController).controller.activityHolder).activity;
                                activity.startActivityForResult(new Intent(activity, ScannerActivity.class), 400);
                                break;
                            }
                            case "1": {
                                Activity activity = ((TefActivityLauncher) ((TransactionFlow) serviceProcessor.sdkController).controller.activityHolder).activity;
                                activity.startActivityForResult(new Intent(activity, ScannerActivity.class), 400);
                                break;
                            }
                            case "2":
                                ((TransactionFlow) serviceProcessor.sdkController).printBase64Receipt(intpos);
                                break;
                            case "3": {
                                TransactionFlow transactionFlow = (TransactionFlow) serviceProcessor.sdkController;
                                Activity activity = ((TefActivityLauncher) transactionFlow.controller.activityHolder).activity;
                                // Render the receipt text into a bitmap scaled to the printer width
                                View view = LayoutInflater.from(activity).inflate(R.layout.layout_comprovante_texto, null);
                                ((TextView) view.findViewById(R.id.textViewComprovante))
                                        .setText(String.valueOf(intpos.getComprovante()));
                                // Measuring with UNSPECIFIED lets the view take its natural text
                                // size, and layout() then sets the width and height read below. A
                                // view that measures zero would make createBitmap throw, and a
                                // null receipt shows as the text "null" through String.valueOf.
                                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                                view.setDrawingCacheEnabled(true);
                                view.buildDrawingCache();
                                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                                        Bitmap.Config.ARGB_8888);
                                view.draw(new Canvas(bitmap));
                                double height = bitmap.getHeight();
                                // The height scales by the same factor as the width, so the aspect
                                // ratio holds: a 768 x 1200 render becomes 384 x 600, with the
                                // height truncated to an int.
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 384,
                                        (int) ((double) 384 / bitmap.getWidth() * height), true);
                                // The bitmap is set on the SmartPOS from smartPOSDeps before
                                // impressao is called on controller.smartPOS with an empty path
                                // list.
                                transactionFlow.controller.smartPOSDeps.getSmartPOS().setBitmaps(Collections.singletonList(scaledBitmap));
                                ImpressaoRequest request = new ImpressaoRequest();
                                request.setPaths(new ArrayList<>());
                                transactionFlow.controller.smartPOS.impressao(activity, request);
                                break;
                            }
                            case "4": {
                                PosController controller = ((TransactionFlow) serviceProcessor.sdkController).controller;
                                // When especifica is set, printReceipt prints this operation's
                                // receipt, with false here and true for type "5"; otherwise
                                // imprimirSegundaViaCartaoLoja runs. Types "6" and "7" call the
                                // second-copy methods whatever especifica holds.
                                if (intpos.especifica) {
                                    PosController.printReceipt(controller, ((TefActivityLauncher) controller.activityHolder).activity, false, intpos);
                                    break;
                                }
                                controller.smartPOS.imprimirSegundaViaCartaoLoja(((TefActivityLauncher) controller.activityHolder).activity, true);
                                break;
                            }
                            case "5": {
                                PosController controller = ((TransactionFlow) serviceProcessor.sdkController).controller;
                                if (intpos.especifica) {
                                    PosController.printReceipt(controller, ((TefActivityLauncher) controller.activityHolder).activity, true, intpos);
                                    break;
                                }
                                controller.smartPOS.imprimirSegundaViaCartaoCliente(((TefActivityLauncher) controller.activityHolder).activity, true);
                                break;
                            }
                            case "6": {
                                PosController controller = ((TransactionFlow) serviceProcessor.sdkController).controller;
                                controller.smartPOS.imprimirSegundaViaCartaoLoja(((TefActivityLauncher) controller.activityHolder).activity, true);
                                break;
                            }
                            case "7": {
                                PosController controller = ((TransactionFlow) serviceProcessor.sdkController).controller;
                                controller.smartPOS.imprimirSegundaViaCartaoCliente(((TefActivityLauncher) controller.activityHolder).activity, true);
                                break;
                            }
                            // This type is marked authorised at once and skips the wait for
                            // finalisation.
                            case "8":
                                // If the sync throws, the status stays unchanged and the exception
                                // leaves processPending.
                                serviceProcessor.advertisementSyncer.syncAdvertisements();
                                serviceProcessor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                                return;
                            default:
                                intpos.setTextoEspecialOperador("Operação não suportada");
                                serviceProcessor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                                return;

                        }

                        // The same send-then-wait step as CDP; the printing types "2" to "7" also
                        // wait here until the status moves on.
                        serviceProcessor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE);
                        serviceProcessor.waitForFinalization();

                    } else {
                        intpos.setTextoEspecialOperador("Operação não identificada");
                        serviceProcessor.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                        return;
                    }

                }
                return;
            } else if (intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE) {
                this.intposRepository.clearCurrentOperation();
                return;
            } else {
                intpos.setTextoEspecialOperador("Operação não suportada");
                this.intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                return;
            }

        } while (true);

    }

    /**
     * Passes the JSON unchanged to the session manager's registerToken, and any MessageException
     * from it reaches the caller.
     */
    public final void send(String json) throws MessageException {
        this.sessionManager.registerToken(json);
    }

}
