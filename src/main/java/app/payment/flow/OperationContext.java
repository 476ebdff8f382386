package app.payment.flow;

import app.encoding.Base64Encoder;
import app.storage.KeyStoreLoader;
import checkout.FileLogger;
import contract.ErrorListener;
import contract.ErrorReporter;

/**
 * Groups the components shared by the operation handlers.
 */
public final class OperationContext {

    public final KeyStoreLoader presenter;

    public final ErrorReporter repository;

    public final ErrorListener notifier;

    /**
     * Stores the concrete loader, encoder and logger, but repository and notifier are visible only
     * as ErrorReporter and ErrorListener.
     */
    public OperationContext(KeyStoreLoader presenter,
                          Base64Encoder repository,
                          FileLogger notifier) {
        this.presenter = presenter;
        this.repository = repository;
        this.notifier = notifier;
    }
}
