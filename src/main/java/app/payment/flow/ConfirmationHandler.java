/*
 * Confirms or denies a payment for the current operation, driven by its status. Final statuses
 * clear the operation. RECEBIDA_POS starts the payment through sdkController and waits. On a later
 * pass, the payment is authorized only if the transaction from resolveLastTransaction has no
 * origin NSU and its reference equals the first ten characters of the operation's hash. Otherwise
 * intposBuilder fills a denial.
 */
package app.payment.flow;

import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import app.format.FormatUtils;
import app.storage.OperationStore;
import checkout.FileLogger;
import checkout.TransactionFlow;
import pos.callback.TransactionProcessor;
import tef.guard.TefActivityLauncher;

/**
 * Handles payment confirmation or denial flow.
 */
public final class ConfirmationHandler extends AbstractProcessor {
    /**
     * Fills the operation from the matched transaction, or from null on denial.
     */
    public final TransactionProcessor intposBuilder;

    public ConfirmationHandler(TransactionFlow sdkController,
                               TefActivityLauncher activityGateway,
                               OperationStore intposRepository,
                               FileLogger fileLogger,
                               ReceiptBuilder intposBuilder
    ) {
        super(sdkController,intposRepository, fileLogger, activityGateway);
        this.intposBuilder = intposBuilder;
    }

    @Override
    public final void execute() {
        DomainModelIntpos intpos = intposRepository.getCurrentOperation();

        if (intpos == null) {
            return;
        }

        // An authorized or denied operation is finished and is only cleared.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE ||
                intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE) {
            intposRepository.clearCurrentOperation();
            return;
        }

        // First pass: the payment is requested, the operation is marked sent, and the call waits.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS) {
            sdkController.startPayment(intpos);
            intposRepository.updateStatus(intpos, DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE);

            waitForFinalization();

            return;
        }

        // Resolve which transaction data to use
        Transacao ultimaTransacao = resolveLastTransaction(intpos);

        // A hash of ten characters or fewer is compared whole, so "ABC" must equal the reference
        // exactly.
        if (ultimaTransacao != null &&
                (ultimaTransacao.getNsuOrigem() == null || ultimaTransacao.getNsuOrigem().isEmpty()) &&
                ultimaTransacao.getReferencia().equals(
                        intpos.getHash().length() > 10
                                ? intpos.getHash().substring(0, 10)
                                : intpos.getHash()
                )) {
            intpos = intposBuilder.processTransaction(intpos, ultimaTransacao);
            intposRepository.updateStatus(intpos, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);

            return;
        }

        // Fallback: deny the operation
        if (FormatUtils.isNullOrEmpty(intpos.getTextoEspecialOperador())) {
            intpos.setTextoEspecialOperador("Transação não autorizada");
        }

        intpos = intposBuilder.processTransaction(intpos, null);
        intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
    }
}
