/*
 * Runnable that asks the view model's LicenseUpdater to sync the license; any failure is only
 * printed, and nothing is reported back to the caller.
 */
package connect;

import app.license.LicenseUpdater;

public final class ReconnectTask implements Runnable {

    public final ConnectViewModel viewModel;

    public ReconnectTask(final ConnectViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        try {
            ((LicenseUpdater) viewModel.updater).syncLicense();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
