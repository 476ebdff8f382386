/*
 * Writes log lines to one text file per day under "logs" in the app's files directory.
 * logException turns an exception into two "ERRO" entries through writeLog: the message first,
 * then the stack trace with one frame per line. writeLog formats "timestamp prefix message",
 * appends it to today's file and then deletes the other files in that directory. Only the
 * controller's context is read, to find the files directory.
 */
package checkout;

import app.encoding.Base64Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import contract.ErrorListener;
import contract.ErrorReporter;

public final class FileLogger implements ErrorListener {
    public final PosController controller;
    public final ErrorReporter encoder;

    public FileLogger(PosController controller, Base64Encoder encoder) {
        this.controller = controller;
        this.encoder = encoder;
    }

    /**
     * If collecting the trace throws, only the exception's message goes to standard output.
     * writeLog catches its own failures.
     */
    public void logException(Exception e) {
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            final StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                stringBuilder.append(stackTraceElement.toString()).append("\n");
            }
            writeLog("ERRO", e.getMessage());
            writeLog("ERRO", stringBuilder.toString());
       } catch (Exception ignored) {
            System.out.println(e.getMessage());
        }
    }

    // Appends to today's log file (up to 5 MB) and deletes the log files of other days.
    public void writeLog(final String prefix, final String message) {
        try {
            final File directory = new File(controller.context.getFilesDir(), "logs");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            final Date date = new Date();
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The file name comes from the device's current date in the default locale, so a new
            // file starts when the day changes.
            final String logName = dateFormat.format(date);
            final File logFile = new File(directory, logName + ".log");
            // 5 * 1024 * 1024 = 5,242,880 bytes. Once today's file is past this size, later lines
            // for that day are dropped rather than rotated.
            final long maxLogSize = 5 * 1024 * 1024;
            // length() is 0 for a file that doesn't exist yet, so the first write of the day
            // creates the file.
            boolean logOk = logFile.length() <= maxLogSize;
            if (logOk) {
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                final String logTS = sdf.format(date);
                final String blockLog = logTS + " " + prefix + " " + message + "\n";
                try (final FileOutputStream fileOutputStream = new FileOutputStream(logFile, true)) {
                    // Uses the platform default charset; the file is closed also when a write fails.
                    fileOutputStream.write(blockLog.getBytes());
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Pruning runs on every call, so only today's file is kept unless a delete fails, and
            // any other file placed in the directory is removed too.
            final File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().equals(logFile.getName())) {
                        if (!file.delete()) {
                            System.out.println("Não foi possível deletar o arquivo: " + file.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
