/*
 * Reconciles the operation held as current in the store with the last transaction the base class
 * resolves for it, then settles that operation's final status. A transaction matches when its id
 * or code appears in a pipe-separated finalization, or when its NSU, original NSU or reference
 * equals the operation's numbers or the first ten characters of its hash. Every outcome except the
 * RECEBIDA_POS case passes the operation through processor.reverseTransaction, records it as not
 * confirmed or denied, and clears the current operation.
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

public final class NcnHandler extends AbstractProcessor {
    public final TransactionProcessor processor;

    public NcnHandler(TransactionFlow sdk, TefActivityLauncher activityGuard, OperationStore intposRepository, FileLogger errorHandler, ReceiptBuilder processor) {
        super(sdk, intposRepository, errorHandler, activityGuard);
        this.processor = processor;
    }

    /**
     * The finalization match is computed first because it can replace intpos with the previous
     * execution; every later comparison reads whichever record was chosen.
     */
    @Override
    public final void execute() {
        DomainModelIntpos intpos = intposRepository.getCurrentOperation();
        if (intpos == null) return;
        // Operations already settled as not confirmed or denied are only removed from the current
        // slot, and their stored record is left as it is.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE || intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE) {
            intposRepository.clearCurrentOperation();
            return;
        }
        Transacao tr = resolveLastTransaction(intpos);
        // Set when the transaction has no original NSU; such a transaction is then matched by NSU
        // and hash reference only.
        boolean legacyInternavia = false;
        boolean finalizacaoEquals = false;
        if (tr != null) {
            // Finalization is stored pipe-separated, e.g. "T1|C9|A5" as ReceiptBuilder writes it,
            // so a transaction with code C9 matches on the second token. The pipe is escaped
            // because split takes a regex.
            if (!FormatUtils.isNullOrEmpty(intpos.getFinalizacao()))
                for (String oldFinalizacao : intpos.getFinalizacao().split("\\|"))
                    if (tr.getTransactionCode().equals(oldFinalizacao) || tr.getTransactionId().equals(oldFinalizacao)) {
                        finalizacaoEquals = true;
                        break;
                    }
            // The last execution is consulted only when it has the same identification and a
            // finalization; on a match intpos is replaced, so the rest of the method settles the
            // earlier record.
            DomainModelIntpos prevIntpos = ((OperationStore) intposRepository).getLastExecution();
            if (!finalizacaoEquals && prevIntpos != null && intpos.getIdentificacao().equals(prevIntpos.getIdentificacao()) && !FormatUtils.isNullOrEmpty(prevIntpos.getFinalizacao())) {
                for (String oldFinalizacao : prevIntpos.getFinalizacao().split("\\|"))
                    if (tr.getTransactionCode().equals(oldFinalizacao) || tr.getTransactionId().equals(oldFinalizacao)) {
                        finalizacaoEquals = true;
                        break;
                    }
                if (finalizacaoEquals)
                    intpos = prevIntpos;
            }
        }
        if (tr != null && FormatUtils.isNullOrEmpty(tr.getNsuOrigem()))
            legacyInternavia = true;
        if (tr == null) {
            DomainModelIntpos reversion;
            reversion = processor.reverseTransaction(intpos, null);
            reversion.setTextoEspecialOperador("Transação não confirmada");
            intposRepository.updateStatus(reversion, DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE);
            intposRepository.clearCurrentOperation();
            return;
        } else if (legacyInternavia) {
            final var nsu = tr.getNsu();
            var referenciaTef = tr.getReferencia();
            // The hash is cut to its first ten characters before the reference comparison, e.g.
            // "ABCDEFGHIJKL" gives "ABCDEFGHIJ"; shorter hashes are compared whole. With no match
            // of any kind the operation is not confirmed.
            if (!finalizacaoEquals && !nsu.equals(intpos.getNumeroTransacao()) && !nsu.equals(intpos.getNumeroTransacaoCancelada()) && !referenciaTef.equals(intpos.getHash().length() > 10 ? intpos.getHash().substring(0, 10) : intpos.getHash())) {
                DomainModelIntpos reversion;
                reversion = processor.reverseTransaction(intpos, null);
                reversion.setTextoEspecialOperador("Transação não confirmada");
                intposRepository.updateStatus(reversion, DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE);
                intposRepository.clearCurrentOperation();
                return;
            } else if (FormatUtils.isNullOrEmpty(intpos.getFinalizacao()) && (tr.getReferencia().equals(intpos.getHash().length() > 10 ? intpos.getHash().substring(0, 10) : intpos.getHash())
                || (!FormatUtils.isNullOrEmpty(tr.getNsu()) && tr.getNsu().equals(intpos.getNumeroTransacao()))))
                intpos.setFinalizacao(tr.getTransactionId() + "|" + tr.getTransactionCode());
        } else {
            final var nsuTransaction = tr.getNsu();
            final var nsuTransactionCancelled = tr.getNsuOrigem();
            final var referenciaTef = tr.getReferencia();
            // The last acquirer transaction is a cancellation of this operation
            if (finalizacaoEquals || nsuTransaction.equals(intpos.getNumeroTransacao()) || nsuTransaction.equals(intpos.getNumeroTransacaoCancelada()) || nsuTransactionCancelled.equals(intpos.getNumeroTransacao()) || nsuTransactionCancelled.equals(intpos.getNumeroTransacaoCancelada()) || referenciaTef.equals(intpos.getHash().length() > 10 ? intpos.getHash().substring(0, 10) : intpos.getHash())) {
                DomainModelIntpos reversion;
                reversion = processor.reverseTransaction(intpos, tr);
                reversion.setTextoEspecialOperador("Transação não confirmada");
                intposRepository.updateStatus(reversion, DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE);
                intposRepository.clearCurrentOperation();
                return;
            }
        }
        // An operation that reaches here still without a finalization is settled as not confirmed.
        if (FormatUtils.isNullOrEmpty(intpos.getFinalizacao())) {
            DomainModelIntpos reversion = processor.reverseTransaction(intpos, null);
            reversion.setTextoEspecialOperador("Transação não confirmada");
            intposRepository.updateStatus(reversion, DomainModelStatusOperacao.NAO_CONFIRMADA_ADIQUIRENTE);
            intposRepository.clearCurrentOperation();
            return;
        }

        // An operation only received on the terminal gets a reversal through the SDK and is marked
        // as sent to the acquirer; it is not cleared, and waitForFinalization is called.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS) {
            ((TransactionFlow) sdkController).reverseTransaction(intpos);
            intposRepository.updateStatus(intpos, DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE);
            waitForFinalization();
            return;
        }
        // Any operator text already set is kept; the default is supplied only when it is empty.
        if (FormatUtils.isNullOrEmpty(intpos.getTextoEspecialOperador()))
            intpos.setTextoEspecialOperador("Transação não autorizada");
        DomainModelIntpos negada = processor.reverseTransaction(intpos, null);
        intposRepository.updateStatus(negada, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
        intposRepository.clearCurrentOperation();
    }

}
