/*
 * Sets up the payment SDK inside a host app and exposes its terminal and card-reader objects. init
 * picks a device identifier, writes setup values to the "mivivex::preferencia_app" preferences,
 * builds the Terminal and crash handler, and then opens ConnectTEFActivity. Both getSmartPOS
 * overloads return one GetNetAdapter kept in the static GetNetHolder.adapter, so every ConnectTEF
 * instance shares it. stop undoes what init started, and applicationModule returns null before
 * init or after stop.
 */
package br.com.mivivex.connecttef;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.mivivex.connecttef.services.MiviVexService;
import br.com.mivivex.core.app.injector.ModuleApplication;
import br.com.mivivex.sdk.getnet.GetNetAdapter;
import checkout.Terminal;
import app.crashreport.CrashHandler;
import app.error.MessageException;
import pos.GetNetHolder;
import app.validation.TextUtils;

import java.security.SecureRandom;

public class ConnectTEF {
    private final Context context;
    private final String auth;
    private final String id;
    private Terminal moduleApplication;

    /**
     * Leaves auth and id null, which sends the no-argument getSmartPOS to the three-argument
     * overload.
     */
    public ConnectTEF(Context context) {
        this.context = context;
        this.auth = null;
        this.id = null;
    }

    /**
     * An empty auth or id is rejected with IllegalArgumentException before any field is set.
     */
    public ConnectTEF(Context context, String auth, String id) {
        this.context = context;
        if (auth.isEmpty()) throw new IllegalArgumentException("auth cannot be empty");
        if (id.isEmpty()) throw new IllegalArgumentException("id cannot be empty");
        this.auth = auth;
        this.id = id;
    }

    /**
     * Both branches give the same static adapter; the first caller's context creates it and later
     * calls reuse it.
     */
    public SmartPOS getSmartPOS() {
        if (auth == null || id == null) {
            return getSmartPOS(context, 1000, 1);
        }
        if (GetNetHolder.adapter == null) {
            GetNetHolder.adapter = new GetNetAdapter(this.context);
        }
        return GetNetHolder.adapter;
    }

    public void init(String applicationId, String versionName) {
        String serial = null;
        try {
            // Build.getSerial exists from API 26 (O); older devices read the static Build.SERIAL
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception ignored) {
        }
        // Order of fallbacks: hardware serial, then ANDROID_ID, then a random value; "unknown" is
        // matched case-insensitively.
        if (serial == null || serial.trim().isEmpty() || serial.equalsIgnoreCase("unknown")) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (serial == null || serial.trim().isEmpty()) {
            // A random value is new on each init call, so the identifier changes between runs when
            // both device sources fail.
            serial = generateRandomId();
        }
        // Trimmed once so that the stored "serial" and the Terminal receive the same string.
        serial = serial.trim();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);
        // Without a stored token the preferences are reset, keeping the document for migration
        if (TextUtils.isBlank(sharedPreferences.getString("token", ""))) {
            // The document must be read before clear(), which would erase it.
            var cpfcnpj = sharedPreferences.getString("DOCUMENTO", null);
            sharedPreferences.edit().clear().apply();
            sharedPreferences.edit().putString("migration", cpfcnpj).apply();
        }
        // Written after the possible reset, so these keys always hold the latest init values.
        sharedPreferences.edit().putString("serial", serial).apply();
        sharedPreferences.edit().putString("APPLICATION_ID", applicationId).apply();
        sharedPreferences.edit().putString("rede", "getnet").apply();
        sharedPreferences.edit().putString("VERSION_NAME", versionName).apply();
        try {
            moduleApplication = new Terminal(context, serial);
            if (CrashHandler.instance == null) {
                CrashHandler.instance = new CrashHandler(context);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The original exception is printed but not attached as the cause of the new one.
            throw new RuntimeException("Erro ao inicializar aplicação");
        }
        // When the host package is br.com.mivivex.tef, init ends here without opening the
        // activity.
        if (this.context.getPackageName().equals("br.com.mivivex.tef")) {
            return;
        }
        var intent = new Intent(this.context, ConnectTEFActivity.class);
        intent.putExtra("sdk_init", true);
        // NEW_TASK is needed because the context may be an application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    /**
     * Each teardown step checks for null, and the server and service steps catch their own
     * failures so a failing step does not skip the rest; moduleApplication is cleared even if init
     * never ran.
     */
    public void stop() {
        if (moduleApplication != null) {
            try {
                if (this.moduleApplication.external != null) {
                    if (this.moduleApplication.external.server != null) {
                        this.moduleApplication.external.server.encerrarConexao();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.moduleApplication.connection != null) {
                if (this.moduleApplication.connection.listener != null)
                    this.moduleApplication.connection.listRef.removeEventListener(this.moduleApplication.connection.listener);
            }
            try {
                var stopIntent = new Intent();
                stopIntent.setComponent(new ComponentName(this.context, MiviVexService.class));
                this.context.stopService(stopIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        moduleApplication = null;
    }

    public ModuleApplication applicationModule() {
        return moduleApplication;
    }

    public SmartPOS getSmartPOS(Context context, long time, int output) {
        if (GetNetHolder.adapter == null) {
            GetNetHolder.adapter = new GetNetAdapter(context);
        }
        return GetNetHolder.adapter;
    }

    /**
     * Builds 12 characters drawn with SecureRandom from a 36-symbol alphabet, giving 36^12
     * possible values.
     */
    private static String generateRandomId() {
        var chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        var random = new SecureRandom();
        var sb = new StringBuilder(12);
        for (int i = 0; i < 12; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
