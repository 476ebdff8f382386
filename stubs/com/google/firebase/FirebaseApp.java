// Stand-in for Firebase's FirebaseApp (not served by any registry here): a plain in-process
// registry of named apps. Options are kept, never checked; nothing talks to Google services.
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {

    private static final Map<String, FirebaseApp> APPS = new HashMap<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    /** Throws IllegalStateException when an app with this name already exists. */
    public static FirebaseApp initializeApp(Context context, FirebaseOptions options, String name) {
        synchronized (APPS) {
            if (APPS.containsKey(name)) {
                throw new IllegalStateException("FirebaseApp " + name + " already exists");
            }
            final FirebaseApp app = new FirebaseApp(name, options);
            APPS.put(name, app);
            return app;
        }
    }

    /** Throws IllegalStateException when no app with this name exists. */
    public static FirebaseApp getInstance(String name) {
        synchronized (APPS) {
            final FirebaseApp app = APPS.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp " + name + " does not exist");
            }
            return app;
        }
    }
}
