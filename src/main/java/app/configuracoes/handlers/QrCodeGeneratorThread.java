/*
 * Background thread that fills the settings screen with device details and with a QR code
 * identifying the terminal. run hides containerSitef and reads serial, uuid and DOCUMENTO from the
 * app's private preferences. It works out the Wi-Fi IPv4 address and posts these values for
 * display. It then serializes serial and uuid as JSON and Base64-encodes the result. That text is
 * rendered as a square QR bitmap sized to print_width, and the image is posted. Every view change
 * goes through a runOnUiThread task because run works off the UI thread. The progress bar is
 * hidden last, even when QR encoding fails.
 */
package app.configuracoes.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.configuracoes.ConfiguracoesActivity;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public final class QrCodeGeneratorThread extends Thread {
    public final ConfiguracoesActivity activity;

    public QrCodeGeneratorThread(ConfiguracoesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        activity.runOnUiThread(new HideSitefContainerTask(this));

        SharedPreferences prefs = activity.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
        // When no serial is stored, the platform's Build.SERIAL is used; a missing uuid becomes
        // "-" and a missing document an empty string.
        String serial = prefs.getString("serial", Build.SERIAL);
        String uuid = prefs.getString("uuid", "-");
        String cpfCnpj = prefs.getString("DOCUMENTO", "");

        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo networkInfo;
        String ipAddress;
        // The IP is read only when Wi-Fi is enabled and the Wi-Fi network reports a connection.
        // The assignment inside the condition lets a null NetworkInfo stop the check before
        // isConnected is called.
        if (wifiManager.isWifiEnabled()
                && (networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null
                && networkInfo.isConnected()) {
            // the IPv4 address comes packed in an int, lowest byte first
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            // Each shift picks one octet; for example, ip 0x0100A8C0 gives 192.168.0.1.
            ipAddress = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "."
                    + (ip >> 24 & 0xff);
        } else {
            // This text is shown in the IP field when Wi-Fi is off or not connected.
            ipAddress = "Wi-Fi desconectado";
        }

        activity.runOnUiThread(new ShowDeviceInfoTask(this, serial, cpfCnpj, ipAddress));

        Map<String,String> map = new HashMap<>();
        map.put("numeroSerie", serial);
        map.put("uuid", uuid);

        Gson gson = new Gson();
        String toJson = gson.toJson(map);
        // Base64.DEFAULT inserts line breaks, which the next line strips so the QR text holds only
        // Base64 characters.
        String base64 = Base64.encodeToString(toJson.getBytes(), Base64.DEFAULT);
        String conteudo = base64.replaceAll("\\s", "");

        int larguraImagemCodigo = activity.qrCodeImage.getContext().getResources().getDimensionPixelSize(R.dimen.print_width);
        int alturaImagemCodigo = larguraImagemCodigo;

        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();

            Map<EncodeHintType, ErrorCorrectionLevel> mapa = new HashMap<>();
            // Low error correction leaves the most room for data in the symbol.
            mapa.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

            int width = larguraImagemCodigo;
            int height = alturaImagemCodigo;
            // The matrix is requested at the full pixel size, so each matrix cell maps one-to-one
            // onto a bitmap pixel in the loop below.
            BitMatrix bitMatrix = qrCodeWriter.encode(conteudo, BarcodeFormat.QR_CODE, width, height, mapa);
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++){
                for (int y = 0; y < height; y++){
                    bmp.setPixel(x, y, bitMatrix.get(x, y)? Color.BLACK: Color.WHITE);
                }
            }

            activity.runOnUiThread(new ShowQrCodeImageTask(this, bmp));

        } catch (WriterException e) {
            // On an encoding failure no image is posted and the trace is only printed; execution
            // goes on to hide the progress bar.
            e.printStackTrace();
        }

        activity.runOnUiThread(new HideProgressTask(this));
    }
}
