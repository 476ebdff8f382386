/*
 * Shared base for operation processors, holding the gateway, operation repository, error logger
 * and activity gate that subclasses and the dispatcher reach through public fields.
 * resolveLastTransaction asks the SmartPOS for the last approved transaction of the terminal named
 * in the operation's finalisation text, then fills a blank transaction type and instalment count
 * from it. waitForFinalization polls the repository until the current operation leaves the
 * in-progress statuses.
 */
package app.payment.flow;

import app.error.InternalErrorException;
import app.error.MessageException;
import app.format.FormatUtils;
import contract.ErrorListener;
import contract.IntposRepository;
import contract.PaymentGateway;
import app.storage.OperationStore;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import checkout.FileLogger;
import checkout.TransactionFlow;
import pos.callback.ActivityGate;
import tef.guard.TefActivityLauncher;

public abstract class AbstractProcessor {

    /**
     * Holds a TransactionFlow, because the constructor accepts only that type;
     * resolveLastTransaction and the dispatcher rely on this when they cast it back to reach its
     * controller.
     */
    public final PaymentGateway sdkController;
    public final IntposRepository intposRepository;
    public final ErrorListener logger;
    public final ActivityGate activityGate;

    public AbstractProcessor(TransactionFlow sdkController,
                             OperationStore intposRepository,
                             FileLogger logger,
                             TefActivityLauncher activityGate
    ) {
        this.sdkController = sdkController;
        this.intposRepository = intposRepository;
        this.activityGate = activityGate;
        this.logger = logger;
    }

    /**
     * Loops until it returns: any MessageException escaping the body brings a 3-second pause and a
     * full retry, while other exceptions propagate. The result can be null, and the field filling
     * below is then skipped.
     */
    public final Transacao resolveLastTransaction(DomainModelIntpos intpos) {
        do {
            try {
                String codigoHubTerminal = null;
                String finalizacao = intpos.getFinalizacao();

                // Only the text before the first '|' names the terminal, so "T01|abc" gives "T01".
                // A null or empty text leaves the code null, and so does one made only of
                // separators such as "||", since split drops trailing empty parts.
                if (!FormatUtils.isNullOrEmpty(finalizacao)) {
                    String[] partes = finalizacao.split("\\|");

                    if (partes.length > 0) {
                        codigoHubTerminal = partes[0];
                    }
                }

                Transacao lastTransaction;
                try {
                    // Any failure of the SDK lookup is replaced by InternalErrorException, and the
                    // original cause is not kept.
                    lastTransaction = ((TransactionFlow) sdkController).controller.smartPOSDeps.getSmartPOS().getLastApprovedTransaction(codigoHubTerminal);
                } catch (Exception e) {
                    throw new InternalErrorException();
                }

                try {
                    // Only a blank type is filled, so a type the caller set is kept. For example,
                    // CREDITO_PARCELADO gives "12" with isTaxarCliente true and "11" otherwise,
                    // and a null payment form leaves the type blank.
                    if (FormatUtils.isNullOrEmpty(intpos.getTipoTransacao()) && lastTransaction != null) {
                        if (lastTransaction.getFormaPagamento() != null) {
                            switch (lastTransaction.getFormaPagamento()) {
                                case PIX:
                                    intpos.setTipoTransacao("30");
                                    break;
                                case DEBITO:
                                    intpos.setTipoTransacao("20");
                                    break;
                                case CREDITO_A_VISTA:
                                    intpos.setTipoTransacao("10");
                                    break;
                                case VOUCHER:
                                    intpos.setTipoTransacao("60");
                                    break;
                                case CREDITO_PARCELADO:
                                    if (lastTransaction.isTaxarCliente()) {
                                        intpos.setTipoTransacao("12");
                                    } else {
                                        intpos.setTipoTransacao("11");
                                    }
                                    break;
                                default:
                                    intpos.setTipoTransacao("99");
                                    break;
                            }
                        }
                    }

                    // Copied only when blank and the count is positive: 3 becomes "3", while null
                    // or 0 leaves the field unset.
                    if (FormatUtils.isNullOrEmpty(intpos.getQuantidadeParcelas()) && lastTransaction != null) {
                        if (lastTransaction.getParcelas() != null && lastTransaction.getParcelas() > 0) {
                            intpos.setQuantidadeParcelas(String.valueOf(lastTransaction.getParcelas()));
                        }
                    }
                } catch (Exception e2) {
                    logger.logException(e2);
                }

                return lastTransaction;

            } catch (MessageException e) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e.printStackTrace();
                }
            }
        } while (true);
    }

    /**
     * Sleeps 500 ms before each check and returns when there is no current operation, when its
     * status is neither RECEBIDA_POS nor ENVIADA_ADIQUIRENTE, or when the gate no longer allows
     * the top activity. An interrupt is rethrown as a RuntimeException.
     */
    public final void waitForFinalization() {
        this.logger.writeLog("BASE_PROCESSOR", "Aguardando finalização da transação");

        do {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            DomainModelIntpos intpos = this.intposRepository.getCurrentOperation();

            if (intpos == null) {
                break;
            }

            if (!(intpos.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS || intpos.getStatusOperacao() == DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE)) {
                break;
            }

            if (!this.activityGate.isTopActivityAllowed()) {
                break;
            }

        } while (true);
    }

    public void execute() {
    }
}
