/*
 * UI-thread task that places the bitmap rendered by QrCodeGeneratorThread into the settings
 * screen's qrCodeImage view.
 */
package app.configuracoes.handlers;

import android.graphics.Bitmap;

public final class ShowQrCodeImageTask implements Runnable {
    public final Bitmap bitmap;
    public final QrCodeGeneratorThread owner;

    public ShowQrCodeImageTask(QrCodeGeneratorThread owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.activity.qrCodeImage.setImageBitmap(bitmap);
    }
}
