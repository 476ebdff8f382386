package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start command, not a test (surefire's default includes leave the name out):
 * {@code mvn test -Dtest=StartApp -Dstart.seconds=60}. Runs the app on Robolectric as its host (see
 * {@link Host}) on a device with Wi-Fi, for start.seconds, and writes a PNG of the screen on top,
 * whenever it changes, into start.screens (default target/screens).
 */
@RunWith(StartApp.Runner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    /** Robolectric ships its native graphics for Linux x86-64, macOS and Windows, not for Linux Arm. */
    static final boolean NATIVE_GRAPHICS = !(System.getProperty("os.name").startsWith("Linux")
            && System.getProperty("os.arch").matches("aarch64|arm.*"));

    /** Runs StartApp with native graphics where Robolectric has them, else with its default graphics. */
    public static final class Runner extends RobolectricTestRunner {
        static {
            if (NATIVE_GRAPHICS) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @BeforeClass
    public static void backend() throws IOException {
        Host.startBackend();
        System.out.println("start: backend replacement at " + System.getProperty("connecttef.baseUrl"));
    }

    final File dir = new File(System.getProperty("start.screens", "target/screens"));
    Activity shown;
    Bitmap last;
    long next;
    int count;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        for (File f : dir.listFiles((d, n) -> n.endsWith(".png"))) f.delete();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        if (!NATIVE_GRAPHICS) System.out.println("start: no native graphics for Robolectric on Linux Arm: the app runs, no PNG is written");
        Host host = new Host();
        host.launch();
        host.run(Long.getLong("start.seconds", 60) * 1000, () -> {
            shoot(host.top());
            return false;
        });
    }

    /** Every half second: the top activity's window, with its dialog if one shows, to a PNG when it changed. */
    void shoot(Activity a) {
        if (!NATIVE_GRAPHICS || a == null || System.currentTimeMillis() < next) return;
        next = System.currentTimeMillis() + 500;
        View decor = a.getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        decor.draw(c);
        Dialog d = ShadowDialog.getLatestDialog();
        Context o = d == null ? null : d.getContext();
        while (o instanceof ContextWrapper && !(o instanceof Activity)) o = ((ContextWrapper) o).getBaseContext();
        if (o == a && d.isShowing()) {
            View v = d.getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.translate((b.getWidth() - v.getWidth()) / 2f, (b.getHeight() - v.getHeight()) / 2f);
            v.draw(c);
        }
        if (a == shown && !changed(b)) return;
        shown = a;
        last = b;
        File f = new File(dir, String.format("%03d-%s.png", ++count, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("start: screen " + f);
    }

    /** Whether b differs from the last PNG by more than a text cursor blinking (a column a few pixels wide). */
    boolean changed(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight(), min = w, max = -1;
        if (w != last.getWidth() || h != last.getHeight()) return true;
        int[] p = new int[w * h], q = new int[w * h];
        b.getPixels(p, 0, w, 0, 0, w, h);
        last.getPixels(q, 0, w, 0, 0, w, h);
        for (int i = 0; i < p.length; i++) {
            if (p[i] != q[i]) {
                min = Math.min(min, i % w);
                max = Math.max(max, i % w);
            }
        }
        return max - min > 3;
    }
}
