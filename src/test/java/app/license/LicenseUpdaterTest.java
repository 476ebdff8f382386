/*
 * Checks that a licence sync against the stub backend, which refuses it here, leaves the stored
 * gate flags as they were, writes a log entry and clears the updater's syncing flag. The backend
 * is started once for the class and stopped after it.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import br.com.mivivex.core.app.injector.Injector;
import checkout.Terminal;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Host;
import stubs.backend.BackendServer;

/** The licence server refuses: the refusal is logged and the stored gate flags stay as they were. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LicenseUpdaterTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once in @BeforeClass, so every test in the class talks to the same stub backend.
        // stopBackend releases it after the last test.
        backend = Host.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void refusalKeepsStoredFlags() throws Exception {
        // The updater is the app's own syncStore, reached through the Terminal module, so its
        // prefs and context are those of the running app.
        LicenseUpdater updater = ((Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule()).external.syncStore;
        SharedPreferences prefs = updater.prefs;
        // Seeds a token and the three gate values before the sync. If syncLicense overwrote any of
        // them, the asserts below would read false or another message. apply() updates the
        // in-memory preferences at once.
        prefs.edit().putString("token", "t").putBoolean("mivivex::acesso_bloqueado", true)
                .putBoolean("mivivex::reativar_aplicacao", true).putString("mivivex::mensagem", "bloqueado").apply();

        updater.syncLicense();

        assertTrue(prefs.getBoolean("mivivex::acesso_bloqueado", false));
        assertTrue(prefs.getBoolean("mivivex::reativar_aplicacao", false));
        assertEquals("bloqueado", prefs.getString("mivivex::mensagem", null));
        File[] logs = new File(updater.context.getFilesDir(), "logs").listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Licença não disponível"));
        // syncLicense must clear syncing even when the server refuses.
        assertFalse(updater.syncing);
    }
}
