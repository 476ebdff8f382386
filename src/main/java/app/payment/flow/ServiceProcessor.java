/*
 * Processor for SRV operations that keeps the base processor's shared dependencies and adds the
 * advertisement syncer used by SRV type "8".
 */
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
     * Always set from an AdvertisementSyncer; SRV type "8" syncs the advertisements through it.
     */
    public final LicenseSettings advertisementSyncer;

    /**
     * activityGate comes before logger here, the reverse of the base constructor's order.
     */
    public ServiceProcessor(
            TransactionFlow sdkController,
            OperationStore intposRepository,
            TefActivityLauncher activityGate,
            FileLogger logger,
            AdvertisementSyncer advertisementSyncer
    ) {
        super(sdkController, intposRepository, logger, activityGate);
        this.advertisementSyncer = advertisementSyncer;
    }

}
