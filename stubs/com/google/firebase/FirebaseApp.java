// Stand-in for com.google.firebase.FirebaseApp: the per-process anchor of the Firebase stand-ins.
// As on a device, a new process (a new Application, e.g. each Robolectric test) gets a fresh one.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Application application;

    private FirebaseApp(Application application) {
        this.application = application;
    }

    /**
     * Creates the instance on demand for the current Application, whereas Firebase throws until
     * the default app has been initialized.
     */
    public static synchronized FirebaseApp getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.application != current) {
            instance = new FirebaseApp(current);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return application;
    }
}
