/*
 * Synchronizes the app license. It waits until a token is stored in SharedPreferences and fetches
 * the license with it. It saves the block, reactivate, color, message and contact settings,
 * downloads a logo when a URL is given, and starts advertisement sync only when access is neither
 * blocked nor flagged for reactivation. Overlapping calls are collapsed through the syncing and
 * pendingRefresh flags, and exceptions go to the file logger instead of being thrown.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mivivex.core.domain.model.ApiModelLicensa;
import br.com.mivivex.player.domain.Utils;

import api2.ApiClient;
import contract.ErrorListener;
import contract.LicenseListener;
import contract.LicenseSettings;
import app.validation.TextUtils;
import checkout.FileLogger;
import media.sync.AdvertisementSyncer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class LicenseUpdater implements LicenseListener {

    public final ApiClient licenseApi;
    public final SharedPreferences prefs;
    public final ErrorListener errorReporter;
    public final LicenseSettings completionListener;
    public boolean syncing = false;
    public boolean pendingRefresh = false;
    public final Context context;

    /**
     * Streams the response body to saveFile in 8 KB chunks, with 30-second connect and read
     * timeouts. Any status other than 200 throws before the target file is opened.
     */
    public static void downloadFile(String fileURL, File saveFile) throws IOException {
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setRequestMethod("GET");
        httpConn.setConnectTimeout(30000);
        httpConn.setReadTimeout(30000);

        int responseCode = httpConn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Falha no download. Código HTTP: " + responseCode);
        }

        try (InputStream inputStream = httpConn.getInputStream();
             OutputStream outputStream = new FileOutputStream(saveFile)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }

        httpConn.disconnect();
    }

    public LicenseUpdater(ApiClient licenseApi,
                          SharedPreferences prefs,
                          FileLogger errorReporter,
                          AdvertisementSyncer completionListener,
                          Context context) {
        this.licenseApi = licenseApi;
        this.prefs = prefs;
        this.errorReporter = errorReporter;
        this.completionListener = completionListener;
        this.context = context;
    }

    @Override
    public final void syncLicense() {
        try {
            // A run already in progress absorbs this call: it sets pendingRefresh and the active
            // run repeats once at its end. Three calls during one run still cause only one rerun.
            if (this.syncing) {
                this.pendingRefresh = true;
                return;
            }

            this.syncing = true;

            // Wait until a token has been stored.
            String token;
            while (true) {
                token = this.prefs.getString("token", "");
                if (!TextUtils.isBlank(token)) {
                    break;
                }
                // Polls with no upper bound, blocking the calling thread. An interrupt makes sleep
                // throw, and the run ends through the outer catch.
                Thread.sleep(5000);
            }

            ApiModelLicensa star = this.licenseApi.fetchLicense(token);
            // Each setting uses its own editor and is applied asynchronously, so the writes are
            // not one atomic update.
            this.prefs.edit().putBoolean("mivivex::acesso_bloqueado", star.bloquearAcesso).apply();
            this.prefs.edit().putBoolean("mivivex::reativar_aplicacao", star.reativarAplicacao).apply();
            this.prefs.edit().putString("mivivex::TAG_COR_PRINCIPAL", star.corPrincipal).apply();
            this.prefs.edit().putString("mivivex::TAG_COR_SECUNDARIA", star.corSecundaria).apply();
            this.prefs.edit().putString("mivivex::mensagem", star.mensagem).apply();

            // A blank contact from the server is replaced by a fixed default before it is saved.
            if (TextUtils.isBlank(star.contato)) {
                star.contato = "(00) 5555-0100";
            }

            this.prefs.edit().putString("mivivex::contato", star.contato).apply();

            if (!TextUtils.isBlank(star.urlLogo)) {
                // Downloads to a temp file and only then copies over logo.png, so a failed
                // download leaves the previous logo in place. Errors here are printed and do not
                // stop the sync.
                File temp = new File(this.context.getFilesDir(), "temp-logo.png");
                File logo = new File(this.context.getFilesDir(), "logo.png");
                try {
                    downloadFile(star.urlLogo, temp);
                    Utils.copyFile(temp, logo);
                    Utils.delete(temp);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            if (!star.bloquearAcesso && !star.reativarAplicacao) {
                AdvertisementSyncer advSyncer = (AdvertisementSyncer) completionListener;
                advSyncer.syncAdvertisements();
            }
        } catch (Exception error) {
            ((FileLogger) this.errorReporter).logException(error);
        }

        // Reached after success or after any caught exception, so the guard is released either
        // way.
        this.syncing = false;

        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            this.syncLicense();
        }
    }
}
