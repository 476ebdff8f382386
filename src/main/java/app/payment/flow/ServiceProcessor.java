package app.payment.flow;

import contract.LicenseSettings;
import app.storage.OperationStore;
import checkout.FileLogger;
import checkout.TransactionFlow;
import media.sync.AdvertisementSyncer;
import tef.guard.TefActivityLauncher;

/**
 * Processador das operações SRV.
 */
public final class ServiceProcessor extends AbstractProcessor {

    /**
     * Declared as LicenseSettings but always set from an AdvertisementSyncer. The SRV type "8"
     * cast depends on that.
     */
    public final LicenseSettings reversalHandler;

    public ServiceProcessor(
            TransactionFlow sdkController,
            OperationStore intposRepository,
            TefActivityLauncher activityGate,
            FileLogger logger,
            AdvertisementSyncer reversalHandler
    ) {
        super(sdkController, intposRepository, logger, activityGate);
        this.reversalHandler = reversalHandler;
    }

}
