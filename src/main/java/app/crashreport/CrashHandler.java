/*
 * Registers itself as the default handler for uncaught exceptions in every thread. On a crash it
 * gathers the app version and each static field declared on Build into reportData. It then writes
 * them as key=value lines, followed by the exception message and the full stack trace. That text
 * is passed to ConnectTEFActivity in a new task, and the process is killed.
 */
package app.crashreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import br.com.mivivex.connecttef.ConnectTEFActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Holds only String keys and String values, which the casts in the log loop rely on; a later
     * put under the same key, such as "Erro", replaces the earlier value.
     */
    public final HashMap reportData = new HashMap();
    public final Context context;

    @Override
    public final void uncaughtException(Thread thread, Throwable erro) {
        erro.printStackTrace();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                if (versionName == null) {
                    versionName = "null";
                }
                String versionCode = packageInfo.versionCode+"";
                reportData.put("versão", versionName);
                reportData.put("codigo da versao", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            reportData.put("Erro", "Erro ao coletar informações do dispositivo");
        }

        // Coleta as informações do dispositivo
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                // get(null) reads the static value; any field that throws records only the single
                // shared "Erro" entry.
                field.setAccessible(true);
                Object value = field.get(null);
                reportData.put(
                        field.getName(),
                        value != null ? value.toString() : "field não encontrado"
                );
            } catch (Exception e) {
                reportData.put("Erro", "Erro ao coletar informações do erro");
            }
        }

        // Gera o conteúdo do erro
        StringBuilder erroLog = new StringBuilder();
        for (Object obj : this.reportData.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            erroLog.append(key).append("=").append(value).append("\n");
        }

        // StringBuilder appends a null message as the text "null", and no newline separates it
        // from the trace that follows.
        erroLog.append(erro.getMessage());

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Appends the trace of the throwable; it already holds each cause in turn.
        erro.printStackTrace(printWriter);

        printWriter.close();

        erroLog.append(stringWriter.toString());

        Intent erroIntent = new Intent(this.context, ConnectTEFActivity.class);
        erroIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        erroIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole report travels as one String extra; NEW_TASK is required to start an activity
        // from a non-activity context.
        erroIntent.putExtra("mivivex::erro", erroLog.toString());
        this.context.startActivity(erroIntent);
        // The process ends right after startActivity, so no other handler receives this exception.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public CrashHandler(Context context) {
        this.context = context;
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler instance;

}
