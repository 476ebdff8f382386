/*
 * Loads the PKCS12 key store bundled in the app assets as smartpos.p12. Any failure to open or
 * load it is logged through the FileLogger and surfaces as an AuthenticityException.
 */
package app.storage;

import android.content.Context;

import app.error.AuthenticityException;

import contract.ErrorListener;

import java.io.InputStream;
import java.security.KeyStore;

import checkout.FileLogger;

public final class KeyStoreLoader {

    public final Context context;
    public final ErrorListener errorLogger;

    public KeyStoreLoader(Context context, FileLogger fileLogger) {
        this.context = context;
        this.errorLogger = fileLogger;
    }

    public final KeyStore loadKeyStore() throws AuthenticityException {
        try (InputStream localKeyStore = this.context.getAssets().open("smartpos.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(localKeyStore, "".toCharArray());
            return keyStore;
        } catch (Exception exception) {
            errorLogger.logException(exception);
        }
        // Reached only after the catch, because a successful load returns inside try;
        // try-with-resources closes the asset stream either way.
        throw new AuthenticityException();
    }
}
