/*
 * Implements the payment gateway on the controller's SmartPOS: starting a payment, reversing one,
 * and printing a receipt supplied as a base64 image. When the operation asks for a CPF/CNPJ, print
 * confirmation or placa/km, startPayment posts a UI chain (document, then print confirmation, then
 * placa/km). The calling thread polls a shared AtomicBoolean that the last step of the chain sets,
 * and only after that builds the Transacao and calls pagamento. Print failures mark the operation
 * as denied through the operation store.
 */
package checkout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.lifecycle.Observer;

import app.validation.TextUtils;
import br.com.belveto.android.smartpos.SmartPOS;
import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;
import br.com.mivivex.connecttef.adapters.presentation.home.HomeActivity;
import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import contract.PaymentGateway;
import tef.guard.TefActivityLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TransactionFlow implements PaymentGateway {
    public final PosController controller;

    public TransactionFlow(PosController controller) {
        this.controller = controller;
    }

    /**
     * afterData is the last step of the chain and is the only place finished becomes true. The
     * document screen opens only when it is requested and the operation has no document yet;
     * otherwise the chain starts at the print confirmation.
     */
    public final void requestDataThenRun(DomainModelIntpos intpos, AtomicBoolean finished) {
        Observer afterData = (o -> finished.set(true));

        if (intpos.solicitarCpfCnpj && TextUtils.isBlank(intpos.getDocumentoPessoa())) {
            // A blank document becomes null, so a cancelled or invalid entry leaves it null rather
            // than blank.
            intpos.setDocumentoPessoa(null);

            final Activity activity = ((TefActivityLauncher) controller.activityHolder).activity;
            if (activity instanceof MultiplosPagamentosActivity) {
                // The multiple-payments activity gets an ActivityResultObserver and any other
                // activity gets a CpfCnpjResultObserver; both end with afterData.
                MultiplosPagamentosActivity.cpfObserver = new ActivityResultObserver(controller, intpos, afterData);
                final Intent intent = new Intent(activity, SolicitarCPFCNPJActivity.class);
                MultiplosPagamentosActivity.resultLauncher.launch(intent);
            } else {
                HomeActivity.observer = new CpfCnpjResultObserver(controller, intpos, afterData);
                final Intent intent = new Intent(activity, SolicitarCPFCNPJActivity.class);
                HomeActivity.activityResultLauncher.launch(intent);
            }
        } else {
            controller.confirmReceiptPrint(intpos, afterData);
        }
    }

    @Override
    public void startPayment(DomainModelIntpos intpos) {
        final SmartPOS gateway;
        final Activity activity;

        // With nothing to collect, the payment starts at once on the calling thread.
        if (!intpos.solicitarCpfCnpj && !intpos.solicitarConfirmacaoImpressaoComprovanteVenda && !intpos.solicitarPlacaKm) {
            gateway = controller.smartPOS;
            activity = ((TefActivityLauncher) controller.activityHolder).activity;
        } else {
            // This branch must not run on the UI thread. runOnUiThread would then run the chain
            // inline, and the loop below would block the very thread that has to set finished.
            final AtomicBoolean finished = new AtomicBoolean(false);

            ((TefActivityLauncher) controller.activityHolder).activity.runOnUiThread(() -> requestDataThenRun(intpos, finished));

            // Aguarda a coleta dos dados na thread de UI
            while (!finished.get()) {
                try {
                    // Polls once a second, so the payment starts up to a second after the last
                    // step ends; an interrupt aborts with RuntimeException.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            gateway = controller.smartPOS;
            // The activity is read after the wait, so the payment uses whichever activity the
            // holder has at that point.
            activity = ((TefActivityLauncher) controller.activityHolder).activity;
        }

        gateway.pagamento(activity, PosController.buildTransacao(controller, intpos));
    }

    @Override
    public void reverseTransaction(DomainModelIntpos intpos) {
        // The reversal uses the same mapping as the payment, including the hash-derived id and the
        // finalizacao parts.
        final Transacao transacao = PosController.buildTransacao(controller, intpos);

        controller.smartPOS.estorno(((TefActivityLauncher) controller.activityHolder).activity, transacao);
    }

    @Override
    public void printBase64Receipt(DomainModelIntpos intpos) {
        try {
            final String base64;

            // A null, empty or literal "null" string marks the operation NEGADA_ADIQUIRENTE and
            // returns without printing.
            if ((base64 = intpos.base64) == null || base64.isEmpty() || base64.equals("null")) {
                intpos.setTextoEspecialOperador("Base64 vazio");
                controller.operationStore.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                return;
            }

            // Flag 0 is Base64.DEFAULT. Bytes that are not an image make decodeByteArray return
            // null, so createBitmap throws and the catch runs.
            byte[] decodedString = Base64.decode(base64, 0);
            Bitmap bitmap = Bitmap.createBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

            controller.smartPOSDeps.getSmartPOS().setBitmaps(Collections.singletonList(bitmap));
            ImpressaoRequest request = new ImpressaoRequest();
            request.setPaths(new ArrayList<>());
            controller.smartPOS.impressao(((TefActivityLauncher) controller.activityHolder).activity, request);

        } catch (Exception e) {
            // On failure the operation is marked denied with the exception message and status "1".
            // The thread then waits five seconds before rethrowing, so the caller still receives
            // the error.
            controller.errorHandler.logException(e);

            intpos.setTextoEspecialOperador(e.getMessage());
            intpos.setStatusTransacao("1");

            controller.operationStore.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);

            try {
                Thread.sleep(5_000L);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }

            throw new RuntimeException(e);
        }
    }
}
