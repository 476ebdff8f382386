/*
 * UI-thread task posted at the start of QrCodeGeneratorThread.run; it hides the settings
 * activity's containerSitef view and removes it from layout.
 */
package app.configuracoes.handlers;

import android.view.View;

import br.com.mivivex.connecttef.R;

public final class HideSitefContainerTask implements Runnable {
    public final QrCodeGeneratorThread owner;

    public HideSitefContainerTask(QrCodeGeneratorThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.findViewById(R.id.containerSitef).setVisibility(View.GONE);
    }
}
