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

    public final KeyStoreLoader keyStoreLoader;

    public final ErrorReporter encoder;

    public final ErrorListener logger;

    /**
     * Stores the concrete loader, encoder and logger, but encoder and logger are visible only
     * as ErrorReporter and ErrorListener.
     */
    public OperationContext(KeyStoreLoader keyStoreLoader,
                          Base64Encoder encoder,
                          FileLogger logger) {
        this.keyStoreLoader = keyStoreLoader;
        this.encoder = encoder;
        this.logger = logger;
    }
}
