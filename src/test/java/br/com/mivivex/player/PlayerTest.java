/*
 * Checks the advert player on the real folders the Application gives through SettingsPort. Each
 * test fills the media folder with one-byte files, puts a Player into a bare activity and calls
 * onResume. It then drives the main looper in virtual time to watch the pages turn: images rotate
 * and a pending set is swapped in, and videos play in turn. The tocando helper mixes short real
 * sleeps with looper steps, because a page's video is only seen as started after both have passed.
 */
package br.com.mivivex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import br.com.mivivex.player.app.SettingsPort;
import br.com.mivivex.player.domain.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The advert player as HomeActivity holds it, on the folders the Application gives. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlayerTest {

    /**
     * Creates the folder if needed and writes one byte under each name, so only the names and
     * their extensions matter to the player here.
     */
    private static void criar(File pasta, String... nomes) throws Exception {
        pasta.mkdirs();
        for (String nome : nomes) Files.write(new File(pasta, nome).toPath(), new byte[]{1});
    }

    @Test
    public void alternaAsImagensETrocaPelasPendentes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsPort pastas = (SettingsPort) app;
        criar(pastas.midiasDir(), "a.png", "b.png");
        // Granted before onResume, so the player starts with the storage permission already in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        Player player = new Player(tela);
        tela.setContentView(player);
        player.onResume(tela);
        // The pager is the player's first child; its adapter holds one page per media file.
        ViewPager2 pager = (ViewPager2) player.getChildAt(0);
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // nothing loaded at start: read again after 1 s, then one image each 10 s, in a loop
        main.idleFor(Duration.ofSeconds(1));
        // Two files give two pages, and after the first read the pager already stands on position
        // 1.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        main.idleFor(Duration.ofSeconds(10));
        // Ten seconds on, the pager goes one step from position 1 and wraps to 0, since there are
        // only two pages.
        assertEquals(0, pager.getCurrentItem());

        // a pending set is swapped in at the next page change
        criar(pastas.midiasPendentesDir(), "c.png");
        // At that page change, the media folder ends up holding only c.png and the two earlier
        // files are in midiasOldDir. The pending folder is gone and the adapter shrinks to one
        // page.
        main.idleFor(Duration.ofSeconds(10));
        assertArrayEquals(new String[]{"c.png"}, pastas.midiasDir().list());
        assertEquals(2, pastas.midiasOldDir().list().length);
        assertFalse(pastas.midiasPendentesDir().exists());
        assertEquals(1, pager.getAdapter().getItemCount());
        // Stops the player so its timed page changes end with the test.
        player.onDestroy();
    }

    @Test
    public void tocaOVideoDaPaginaMostrada() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        criar(((SettingsPort) app).midiasDir(), "a.mp4", "b.mp4");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        Player player = new Player(tela);
        tela.setContentView(player);
        player.onResume(tela);
        // ViewPager2 lays its pages out in its own first child, a RecyclerView, and each page's
        // itemView is a VideoView.
        RecyclerView paginas = (RecyclerView) ((ViewPager2) player.getChildAt(0)).getChildAt(0);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(1));
        // One second after start, the second page is the one shown and playing, as the first test
        // also found.
        ShadowVideoView segundo = shadowOf((VideoView) tocando(paginas, 1));

        // at its end the loop goes back to the first video, while the second page is still the one laid out
        segundo.getOnCompletionListener().onCompletion(null);
        // Runs the work the completion posted; the short real sleep gives the next page time to be
        // laid out and started before tocando checks it.
        main.idle();
        Thread.sleep(100);
        tocando(paginas, 0);
        player.onDestroy();
    }

    /** Waits for the page at this position to be laid out and its video started. */
    private static View tocando(RecyclerView paginas, int posicao) throws InterruptedException {
        // Tries up to 500 times, each with 10 ms of real sleep and 10 ms of looper time, so the
        // wait is about 5 seconds before it fails.
        for (int i = 0; i < 500; i++) {
            RecyclerView.ViewHolder pagina = paginas.findViewHolderForAdapterPosition(posicao);
            if (pagina != null && shadowOf((VideoView) pagina.itemView).getCurrentVideoState() == ShadowVideoView.START)
                return pagina.itemView;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        throw new AssertionError("page " + posicao + " never played");
    }
}
