/*
 * Adds no behavior: the constructor passes its four collaborators to AbstractProcessor, so execute
 * and everything else come from the base class.
 */
package app.payment.flow;

import app.storage.OperationStore;
import checkout.FileLogger;
import checkout.TransactionFlow;
import tef.guard.TefActivityLauncher;

/**
 * Handler that relies on the base processing behaviour.
 */
public final class DefaultOperationHandler extends AbstractProcessor {
    public DefaultOperationHandler(TransactionFlow sdkController,
                                   OperationStore intposRepository,
                                   FileLogger fileLogger,
                                   TefActivityLauncher activityGateway) {
        super(sdkController, intposRepository, fileLogger, activityGateway);
    }
}
