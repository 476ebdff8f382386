/*
 * Checks the app's file logger, taken from the Terminal that the Application injects. A log file
 * for a past day is planted, and one logged exception must leave only today's file, holding the
 * message and stack trace. Today's file is then grown past 5 MB, and a further write must not
 * change its length.
 */
package checkout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.mivivex.core.app.injector.Injector;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's log: today's file only, and nothing more once it is past 5 MB. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileLoggerTest {

    @Test
    public void keepsTodaysFileOnlyAndStopsPastFiveMegabytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileLogger log = ((Terminal) ((Injector) app).applicationModule()).external.errorHandler;
        File dir = new File(app.getFilesDir(), "logs");
        dir.mkdirs();
        Files.write(new File(dir, "2000-01-01.log").toPath(), "x".getBytes());

        log.logException(new IllegalStateException("primeira"));
        // The name is built the same way as the logger's: yyyy-MM-dd in the default locale plus
        // .log.
        File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".log");
        assertArrayEquals(new String[]{today.getName()}, dir.list());
        String text = new String(Files.readAllBytes(today.toPath()));
        // The line ends in the level and message, and the stack trace names this test class.
        assertTrue(text.contains(" ERRO primeira\n") && text.contains("FileLoggerTest"));

        try (RandomAccessFile f = new RandomAccessFile(today, "rw")) {
            // 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte past the limit.
            f.setLength(5 * 1024 * 1024 + 1);
        }
        log.writeLog("ERRO", "segunda");
        assertEquals(5 * 1024 * 1024 + 1, today.length());
    }
}
