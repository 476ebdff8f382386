// Stand-in for the POS device SDK's PosDigital service binding (not served by any registry here):
// plain, no device. register() connects at once (onConnected on the main thread); the printer
// takes the queued bitmaps as one page and keeps it as a PNG under the app's files dir
// (files/printed/<n>.png), then reports success.
package com.dalvivo.posdigital;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.dalvivo.posdigital.printer.IPrinter;
import com.dalvivo.posdigital.printer.IPrinterCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PosDigital {

    public interface BindCallback {
        void onError(Exception e);

        void onConnected();

        void onDisconnected();
    }

    private static final PosDigital INSTANCE = new PosDigital();

    private volatile boolean initiated;
    private volatile IPrinter printer;

    private PosDigital() {
    }

    public static void register(Context context, BindCallback callback) {
        INSTANCE.printer = new PagePrinter(new File(context.getApplicationContext().getFilesDir(), "printed"));
        INSTANCE.initiated = true;
        new Handler(Looper.getMainLooper()).post(callback::onConnected);
    }

    public static void unregister(Context context) {
        INSTANCE.initiated = false;
    }

    public static PosDigital getInstance() {
        return INSTANCE;
    }

    public boolean isInitiated() {
        return initiated;
    }

    public IPrinter getPrinter() {
        return printer;
    }

    /** Stacks the queued bitmaps on a white page, aligned 0 left, 1 centre, 2 right. */
    private static final class PagePrinter implements IPrinter {
        private final File dir;
        private final List<Bitmap> bitmaps = new ArrayList<>();
        private final List<Integer> aligns = new ArrayList<>();

        PagePrinter(File dir) {
            this.dir = dir;
        }

        @Override
        public synchronized void init() {
            bitmaps.clear();
            aligns.clear();
        }

        @Override
        public synchronized void addImageBitmap(int align, Bitmap bitmap) {
            bitmaps.add(bitmap);
            aligns.add(align);
        }

        @Override
        public void print(IPrinterCallback callback) throws RemoteException {
            try {
                writePage();
            } catch (IOException e) {
                callback.onError(1);
                return;
            }
            callback.onSuccess();
        }

        private synchronized void writePage() throws IOException {
            int width = 0;
            int height = 0;
            for (Bitmap bitmap : bitmaps) {
                width = Math.max(width, bitmap.getWidth());
                height += bitmap.getHeight();
            }
            final Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            int top = 0;
            for (int i = 0; i < bitmaps.size(); i++) {
                final Bitmap bitmap = bitmaps.get(i);
                final int align = aligns.get(i);
                final int left = align == 1 ? (width - bitmap.getWidth()) / 2 : align == 2 ? width - bitmap.getWidth() : 0;
                canvas.drawBitmap(bitmap, left, top, null);
                top += bitmap.getHeight();
            }
            bitmaps.clear();
            aligns.clear();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            final String[] printed = dir.list();
            final File file = new File(dir, (printed == null ? 1 : printed.length + 1) + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
