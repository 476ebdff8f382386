package app.payment.flow;

import app.storage.OperationStore;
import checkout.TransactionFlow;

/**
 * Handler created without a logger or activity launcher.
 */
public final class NoopOperationHandler extends AbstractProcessor {

    /**
     * Passes null for the logger and the activity launcher, so the base class gets neither.
     */
    public NoopOperationHandler(TransactionFlow sdkController, OperationStore intposRepository) {
        super(sdkController, intposRepository, null, null);
    }
}
