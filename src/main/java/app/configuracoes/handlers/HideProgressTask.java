/*
 * UI-thread task that hides the settings activity's progress bar, posted by QrCodeGeneratorThread
 * as its last step.
 */
package app.configuracoes.handlers;

import android.view.View;

public final class HideProgressTask implements Runnable {
    public final QrCodeGeneratorThread owner;

    public HideProgressTask(QrCodeGeneratorThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.progressBar.setVisibility(View.GONE);
    }
}
