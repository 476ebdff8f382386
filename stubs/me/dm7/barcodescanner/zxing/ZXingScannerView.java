// Stand-in for the me.dm7 barcode scanner's ZXingScannerView (not served by any registry here): a
// plain view with no camera. startCamera() arms it, stopCamera() disarms it; deliver(text) hands one
// code per arming to the result handler, on the main thread, as a QR code read.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean armed;
    private boolean flash;

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        armed = true;
    }

    public void stopCamera() {
        armed = false;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public boolean getFlash() {
        return flash;
    }

    /** Stands in for a code seen by the camera: dropped unless the view is armed with a handler. */
    public void deliver(String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!armed || resultHandler == null) return;
            armed = false;
            resultHandler.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        });
    }
}
