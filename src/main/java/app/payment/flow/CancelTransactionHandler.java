/*
 * Cancels a previous transaction for the current operation, driven by the operation's status.
 * Final statuses clear the operation. RECEBIDA_POS starts the reversal through sdkController and
 * waits. On a later pass, the transaction from resolveLastTransaction is matched against the
 * operation, and intposBuilder fills the result, which is stored as cancelled or denied.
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
 * Cancels a previous payment transaction.
 * <p>
 * Matches the last transaction by NSU, transaction code or reference code.
 */
public final class CancelTransactionHandler extends AbstractProcessor {
    /**
     * Builds the result on the operation, either from the matched transaction or from null when
     * the cancellation is denied.
     */
    public final TransactionProcessor intposBuilder;

    public CancelTransactionHandler(TransactionFlow sdkController,
                                    TefActivityLauncher activityGateway,
                                    OperationStore intposRepository,
                                    FileLogger fileLogger,
                                    ReceiptBuilder intposBuilder) {
        super(sdkController, intposRepository, fileLogger, activityGateway);
        this.intposBuilder = intposBuilder;
    }

    @Override
    public final void execute() {
        DomainModelIntpos intpos = intposRepository.getCurrentOperation();

        if (intpos == null) {
            return;
        }

        // A cancelled or denied operation is finished and is only cleared.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.CANCELADA_ADIQUIRENTE ||
                intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE) {
            intposRepository.clearCurrentOperation();
            return;
        }

        // First pass: the reversal is requested, the operation is marked sent, and the call waits
        // for the result.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS) {
            sdkController.reverseTransaction(intpos);
            intposRepository.updateStatus(intpos, DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE);

            waitForFinalization();

            return;
        }

        Transacao ultimaTransacao = resolveLastTransaction(intpos);

        // valid becomes true when any pipe-separated finalization token equals the transaction's
        // code, id or origin NSU. For example, "ABC|T7" with id "T7" matches.
        boolean valid = false;
        if (ultimaTransacao != null && intpos.getFinalizacao() != null) {
            final String[] splitFinalizacao = intpos.getFinalizacao().split("\\|");
            for (String item: splitFinalizacao) {
                if (item.equals(ultimaTransacao.getTransactionCode()) ||
                        item.equals(ultimaTransacao.getTransactionId()) ||
                        item.equals(ultimaTransacao.getNsuOrigem())) {
                    valid = true;
                    break;
                }
            }
        }

        // A transaction with no origin NSU is treated as manual and follows a separate matching
        // path.
        boolean manual = ultimaTransacao != null && FormatUtils.isNullOrEmpty(ultimaTransacao.getNsuOrigem());

        // Non-manual match by any of: valid, NSU or origin NSU equal to the operation's
        // transaction or cancelled number, or the reference equal to the first ten characters of
        // the hash. For example, hash "0123456789AB" is compared as "0123456789".
        if (ultimaTransacao != null && !manual) {
            String nsuAutomacao = ultimaTransacao.getNsu();
            String nsuOrigACAutomacao = ultimaTransacao.getNsuOrigem();
            String codigoReferenciaAutomacao = ultimaTransacao.getReferencia();

            if (valid ||
                    nsuAutomacao.equals(intpos.getNumeroTransacao()) ||
                    nsuAutomacao.equals(intpos.getNumeroTransacaoCancelada()) ||
                    nsuOrigACAutomacao.equals(intpos.getNumeroTransacao()) ||
                    nsuOrigACAutomacao.equals(intpos.getNumeroTransacaoCancelada()) ||
                    codigoReferenciaAutomacao.equals(intpos.getHash().length() > 10 ? intpos.getHash().substring(0, 10) : intpos.getHash())) {

                intpos = intposBuilder.reverseTransaction(intpos, ultimaTransacao);
                intposRepository.updateStatus(intpos, DomainModelStatusOperacao.CANCELADA_ADIQUIRENTE);

                return;
            }
        }

        // For a manual transaction, missing finalization is rebuilt when the reference or NSU
        // matches. Id "T1" with code "C9" gives "T1|C9"; without a code it stays "T1".
        if (manual) {
            if (FormatUtils.isNullOrEmpty(intpos.getFinalizacao())) {
                if (ultimaTransacao.getReferencia().equals(
                    intpos.getHash().length() > 10
                    ? intpos.getHash().substring(0, 10)
                    : intpos.getHash()
                ) || (!FormatUtils.isNullOrEmpty(ultimaTransacao.getNsu()) && ultimaTransacao.getNsu().equals(intpos.getNumeroTransacao()))) {
                    intpos.setFinalizacao(ultimaTransacao.getTransactionId());
                    if (!FormatUtils.isNullOrEmpty(ultimaTransacao.getTransactionCode())) {
                        intpos.setFinalizacao(intpos.getFinalizacao() + '|' + ultimaTransacao.getTransactionCode());
                    }
                }
            }

            // If finalization is still empty, the cancellation is denied with a specific message.
            if (FormatUtils.isNullOrEmpty(intpos.getFinalizacao())) {
                intpos = intposBuilder.reverseTransaction(intpos, null);
                intpos.setTextoEspecialOperador("Finalização não informada");
                intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);

                return;
            }
        }

        // Remaining cases are denied: no transaction, a non-manual transaction without a match, or
        // a manual one with finalization present. Any operator text already set is kept.
        if (FormatUtils.isNullOrEmpty(intpos.getTextoEspecialOperador())) {
            intpos.setTextoEspecialOperador("Transação não autorizada");
        }

        intpos = intposBuilder.reverseTransaction(intpos, null);
        intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
    }
}
