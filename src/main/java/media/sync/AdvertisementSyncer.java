/*
 * Keeps the device's advertisement media in step with the API listing. syncAdvertisements waits
 * for a stored token and for the pending-media directory to disappear, then clears the download
 * directory. It compares the listed file names with the stored media files. If they differ in
 * either direction, it downloads every listed file into a fresh batch folder and copies that
 * folder to the pending directory. The syncRunning and syncPending flags make an overlapping call
 * return at once, and make the running sync restart after its next download.
 */
package media.sync;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mivivex.core.domain.model.ApiModelPublicidade;
import br.com.mivivex.player.app.SettingsPort;
import br.com.mivivex.player.domain.Utils;

import contract.ErrorListener;
import contract.LicenseSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.validation.TextUtils;

import checkout.FileLogger;

import api2.ApiClient;

public final class AdvertisementSyncer implements LicenseSettings {
   public final ErrorListener errorHandler;
   public final ApiClient api;
   public final SettingsPort settings;
   public final SharedPreferences preferences;
   /**
    * True for the whole of a sync. A call that finds it set only raises syncPending, which the
    * download loop checks after each file.
    */
   public boolean syncRunning = false;
   public boolean syncPending = false;

   /**
    * Fetches url with a GET and 30-second connect and read timeouts, then streams the body into
    * fileToSave in 8 KiB chunks. Any status other than 200 throws IOException before the file is
    * opened.
    */
   public static void downloadFile(String url, File fileToSave) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(30000);
      int responseCode = connection.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
         throw new IOException("Falha no download. C\u00f3digo HTTP: " + responseCode);
      }

      try (InputStream input = connection.getInputStream();
           OutputStream output = new FileOutputStream(fileToSave)) {
         byte[] buffer = new byte[8192];
         while (true) {
            int read = input.read(buffer);
            if (read == -1) {
               break;
            }
            output.write(buffer, 0, read);
         }
      }
      connection.disconnect();
   }

   /**
    * Returns base/name only when its canonical path lies strictly below base. A name such as
    * "../x" resolves outside base, and "." resolves onto base itself, so both throw IOException.
    */
   private static File resolveInside(File base, String name) throws IOException {
      File target = new File(base, name);
      String basePath = base.getCanonicalPath() + File.separator;
      if (!target.getCanonicalPath().startsWith(basePath)) {
         throw new IOException("Nome de arquivo inv\u00e1lido: " + name);
      }
      return target;
   }

   /**
    * Blocks the calling thread during the token and pending-directory waits. Any exception is
    * logged, and the sync then ends with both flags cleared.
    */
   public final void syncAdvertisements() {
      try {
         boolean hasUnlistedFile = true;
         // Returning here skips the flag reset at the end, so the sync already running keeps
         // syncRunning set.
         if (this.syncRunning) {
            this.syncPending = true;
            return;
         }

         this.syncRunning = true;

         String token;
         while (true) {
            // Polls every five seconds, with no limit, until a non-blank token is stored.
            token = this.preferences.getString("token", "");
            if (!TextUtils.isBlank(token)) {
               break;
            }

            Thread.sleep(5000L);
         }

         File downloadDir = this.settings.downloadPath();
         File pendingDir = this.settings.midiasPendentesDir();

         // waits until the previously downloaded media have been taken over
         while (pendingDir.exists()) {
            Thread.sleep(1000L);
         }

         File[] leftovers = downloadDir.listFiles();
         if (leftovers == null) {
            leftovers = new File[0];
         }

         for (int index = 0; index < leftovers.length; index++) {
            Utils.delete(leftovers[index]);
         }

         List<ApiModelPublicidade> publicidades = this.api.fetchList(token);
         File[] mediaFiles = this.settings.midiasDir().listFiles();
         File[] currentFiles;
         if (mediaFiles == null) {
            currentFiles = new File[0];
         } else {
            currentFiles = mediaFiles;
         }

         // looks for a stored media file that is no longer listed
         int index = 0;
         // hasUnlistedFile stays true when the loop breaks on an unmatched file. It becomes false
         // only after every stored file matched some fileName.
         nextFile:
         while (true) {
            if (index >= currentFiles.length) {
               hasUnlistedFile = false;
               break;
            }

            File current = currentFiles[index];
            for (ApiModelPublicidade publicidade : publicidades) {
               if (publicidade.fileName.equals(current.getName())) {
                  index++;
                  continue nextFile;
               }
            }

            break;
         }

         // looks for a listed advertisement that is not stored yet
         Iterator<ApiModelPublicidade> iterator = publicidades.iterator();
         // Breaks on the first listed fileName that has no stored file. Reaching the end with no
         // unlisted file either means the media are current, so the sync ends without downloading
         // anything.
         nextAdvertisement:
         while (true) {
            if (!iterator.hasNext()) {
               if (!hasUnlistedFile) {
                  this.syncRunning = false;
                  return;
               }

               break;
            }

            ApiModelPublicidade publicidade = iterator.next();
            for (File current : currentFiles) {
               if (publicidade.fileName.equals(current.getName())) {
                  continue nextAdvertisement;
               }
            }

            break;
         }

         // The folder gets a random 32-hex-digit name, so a new batch never lands among files left
         // by an abandoned one.
         String folderName = UUID.randomUUID().toString().replaceAll("-", "");
         File batchDir = new File(downloadDir, folderName);
         batchDir.mkdirs();

         // Every listed file is downloaded again, not only the missing ones, so the batch holds
         // the complete new set.
         for (ApiModelPublicidade publicidade : publicidades) {
            String url = publicidade.url;
            String fileName = publicidade.fileName;
            downloadFile(url, resolveInside(batchDir, fileName));
            // a request that arrived meanwhile restarts the whole sync
            if (this.syncPending) {
               this.syncPending = false;
               this.syncRunning = false;
               this.syncAdvertisements();
               return;
            }
         }

         // The batch reaches pendingDir only after all downloads succeed. A failed download throws
         // past this point and leaves the batch in downloadDir, where the next sync deletes it.
         Utils.copyDirectory(batchDir, pendingDir);
         Utils.delete(batchDir);
      } catch (Exception exception) {
         this.errorHandler.logException(exception);
      }

      this.syncPending = false;
      this.syncRunning = false;
   }

   /**
    * The application context must implement SettingsPort, otherwise this cast throws
    * ClassCastException.
    */
   public AdvertisementSyncer(ApiClient api, SharedPreferences preferences, FileLogger errorHandler, Context context) {
      this.api = api;
      this.preferences = preferences;
      this.errorHandler = errorHandler;
      this.settings = (SettingsPort) context.getApplicationContext();
   }
}
