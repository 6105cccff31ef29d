/*
 * The Application subclass creates the local stores every screen uses and hands out one shared
 * Volley queue and image loader. onCreate runs before any activity does, so it first fills
 * LoginActivity's static userSession, scoreHelper, levelHelper and firebaseAuth, also giving the
 * auth to MainActivity. getInstance returns the instance set there. The queue and the loader are
 * built on first use and reused afterwards.
 */
package com.talteren.couplegamequestion.helper;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.talteren.couplegamequestion.activity.LoginActivity;
import com.talteren.couplegamequestion.activity.MainActivity;

/**
 * The Application: one Volley queue and image loader for every screen, and the local stores that
 * the screens reach through LoginActivity's statics, opened before any screen starts.
 */
public class AppController extends Application {

    /**
     * This is assigned in onCreate, so getInstance returns null before that.
     */
    private static AppController instance;
    private static boolean appVisible;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoginActivity.userSession = new AppDatabaseHelper(this);
        // The row must exist before migrateSchema, which reads its app_version.
        if (!LoginActivity.userSession.hasData()) {
            // Only an empty store gets the initial row, so a restart never adds a second one.
            LoginActivity.userSession.insertInitialRow(0);
        }
        LoginActivity.userSession.migrateSchema();
        LoginActivity.scoreHelper = new ScoreDbHelper(this);
        LoginActivity.levelHelper = new LevelDbHelper(this);
        LoginActivity.firebaseAuth = FirebaseAuth.getInstance();
        MainActivity.firebaseAuth = LoginActivity.firebaseAuth;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * The queue is built on the application context and then reused by every screen.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The loader shares the same queue, so image loads and API calls go through one
            // dispatcher.
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        }
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Cancels every request still queued or running; their listeners are not called.
     */
    public static void cancelPendingRequests() {
        // Nothing happens before onCreate, or before any request has created the queue.
        if (instance != null && instance.requestQueue != null) {
            instance.requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public static void onAppResumed() {
        appVisible = true;
    }

    public static void onAppPaused() {
        appVisible = false;
    }
}
