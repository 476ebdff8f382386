/*
 * Builds the ConnectTEF graph at process start and serves it to the rest of the app. onCreate
 * reads the package version and passes it, with the package name, to ConnectTEF.init.
 * applicationModule and getSmartPOS then delegate to that instance, so they work only after
 * onCreate has run. The four directory methods return File paths under the private files directory
 * without creating them.
 */
package br.com.mivivex.connecttef;

import android.app.Application;
import android.content.pm.PackageManager;

import java.io.File;

import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.app.injector.ModuleApplication;
import br.com.mivivex.player.app.SettingsPort;

public class ConnectTEFApplication extends Application implements Injector, SmartPOSDeps, SettingsPort {
    private ConnectTEF connectTEF;

    @Override
    public void onCreate() {
        super.onCreate();
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this branch is not expected; if it ever runs,
            // startup stops.
            throw new RuntimeException(e);
        }
        connectTEF = new ConnectTEF(this);
        connectTEF.init(getPackageName(), versionName);
    }

    @Override
    public ModuleApplication applicationModule() {
        return connectTEF.applicationModule();
    }

    @Override
    public SmartPOS getSmartPOS() {
        return connectTEF.getSmartPOS();
    }

    @Override
    public File midiasDir() {
        return new File(getFilesDir(), "midias");
    }

    // Its existence means that a new set of media is ready, so it is not created here.
    @Override
    public File midiasPendentesDir() {
        return new File(getFilesDir(), "midias_pendentes");
    }

    @Override
    public File midiasOldDir() {
        return new File(getFilesDir(), "midias_old");
    }

    @Override
    public File downloadPath() {
        return new File(getFilesDir(), "downloads");
    }
}
