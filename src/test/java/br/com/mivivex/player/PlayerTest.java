package br.com.mivivex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The advert player as HomeActivity holds it, on the folders the Application gives. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlayerTest {

    private static void criar(File pasta, String... nomes) throws Exception {
        pasta.mkdirs();
        for (String nome : nomes) Files.write(new File(pasta, nome).toPath(), new byte[]{1});
    }

    @Test
    public void alternaAsImagensETrocaPelasPendentes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsPort pastas = (SettingsPort) app;
        criar(pastas.midiasDir(), "a.png", "b.png");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        Player player = new Player(tela);
        tela.setContentView(player);
        player.onResume(tela);
        ViewPager2 pager = (ViewPager2) player.getChildAt(0);
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // nothing loaded at start: read again after 1 s, then one image each 10 s, in a loop
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        main.idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());

        // a pending set is swapped in at the next page change
        criar(pastas.midiasPendentesDir(), "c.png");
        main.idleFor(Duration.ofSeconds(10));
        assertArrayEquals(new String[]{"c.png"}, pastas.midiasDir().list());
        assertEquals(2, pastas.midiasOldDir().list().length);
        assertFalse(pastas.midiasPendentesDir().exists());
        assertEquals(1, pager.getAdapter().getItemCount());
        player.onDestroy();
    }
}
