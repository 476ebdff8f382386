/*
 * Checks how the advert syncer downloads media. A local backend serves the files of a temporary
 * folder, and the app's base URL is pointed at it before the test builds the terminal. After a
 * login, each syncAdvertisements call compares the listed files with the media folder. It
 * downloads the whole list into the pending folder only when they differ.
 */
package media.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.player.app.SettingsPort;
import checkout.PosController;
import checkout.Terminal;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/** Adverts from the backend replacement's media folder reach the player's pending folder as one batch. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdvertisementSyncerTest {
    /**
     * Holds the media the backend serves, made once for the class and deleted after it.
     */
    @ClassRule
    public static final TemporaryFolder media = new TemporaryFolder();
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        Files.write(media.newFile("a.png").toPath(), new byte[]{1, 2, 3});
        Files.write(media.newFile("b.mp4").toPath(), new byte[]{4, 5});
        // Port 0 lets the system choose a free port, read back through getListeningPort.
        backend = new BackendServer(0, media.getRoot());
        backend.start();
        System.setProperty("connecttef.baseUrl", "http://127.0.0.1:" + backend.getListeningPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void downloadsTheWholeListWhenTheStoredMediaDifferOnly() throws Exception {
        PosController pos = ((Terminal) ((Injector) RuntimeEnvironment.getApplication()).applicationModule()).external;
        pos.authManager.login("52998224725", "S1", "A1B2C3");
        AdvertisementSyncer syncer = pos.dataStore;
        SettingsPort dirs = syncer.settings;

        syncer.syncAdvertisements();
        // The first sync finds no stored media, so both files arrive byte for byte in the pending
        // folder.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dirs.midiasPendentesDir(), "a.png").toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(dirs.midiasPendentesDir(), "b.mp4").toPath()));

        // the player takes the batch over; the same list again downloads nothing
        assertTrue(dirs.midiasPendentesDir().renameTo(dirs.midiasDir()));
        syncer.syncAdvertisements();
        // The stored names now match the list, so no pending folder is created.
        assertFalse(dirs.midiasPendentesDir().exists());

        // a stored file no longer listed brings a whole new batch, without that file
        Files.write(new File(dirs.midiasDir(), "velho.jpg").toPath(), new byte[]{9});
        syncer.syncAdvertisements();
        // A stored name not on the list is a difference, so the whole list is fetched again, and
        // velho.jpg is not part of the new batch.
        assertEquals(Set.of("a.png", "b.mp4"), Set.of(dirs.midiasPendentesDir().list()));
        // The running flag is clear again once a sync has returned.
        assertFalse(syncer.syncRunning);
    }
}
