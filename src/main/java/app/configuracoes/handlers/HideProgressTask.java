package app.configuracoes.handlers;

import android.view.View;

public final class HideProgressTask implements Runnable {
    public final QrCodeGeneratorThread activity;

    public HideProgressTask(QrCodeGeneratorThread activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The generator thread posts this last, even when QR encoding failed.
        this.activity.activity.progressBar.setVisibility(View.GONE);
    }
}
