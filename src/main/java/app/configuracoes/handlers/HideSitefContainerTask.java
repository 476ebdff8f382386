package app.configuracoes.handlers;

import android.view.View;

import br.com.mivivex.connecttef.R;

/**
 * Hides containerSitef. It is posted through runOnUiThread because views cannot change off the UI
 * thread.
 */
public final class HideSitefContainerTask implements Runnable {
    public final QrCodeGeneratorThread activity;

    public HideSitefContainerTask(QrCodeGeneratorThread activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.activity.findViewById(R.id.containerSitef).setVisibility(View.GONE);
    }
}
