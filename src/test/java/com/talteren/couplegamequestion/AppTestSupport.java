/*
 * Gives the screen tests one place to point the app's API address at a local game server or at a
 * dead port, and to pump the Robolectric main looper until a network reply or a database callback
 * has run. Volley replies and Firebase listeners only run when that looper is idled, so most
 * checks pair idleUntil with posted, which reads the forms the server recorded, or with stored,
 * which reads the database. loginAs and firebaseSignIn set up the saved user data and the Firebase
 * Auth user an activity reads when it opens.
 */
package com.talteren.couplegamequestion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.config.Constants;
import gameserver.GameServer;

/** Shared by the screens' tests: the game server stand-in, waiting on the main looper, logins. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Survives from one test to the next in the same JVM, so the next startServer can cancel what
     * this test left queued; it is null before the first call.
     */
    private static RequestQueue previousQueue;

    /**
     * Points the app at a fresh game server stand-in on this machine. The previous test's Volley
     * requests are cancelled, so none of their replies lands in this test's main looper.
     */
    public static void startServer() {
        if (previousQueue != null) {
            // The predicate accepts every request, so all pending ones are cancelled, tagged or
            // not.
            previousQueue.cancelAll(request -> true);
        }
        // Remembered before the URL changes, so the next test cancels whatever this one leaves in
        // the queue.
        previousQueue = AppController.getInstance().getRequestQueue();
        Constants.apiUrl = GameServer.start();
        GameServer.reset();
    }

    /** Points the app at a port on this machine where nothing listens, so every request fails. */
    public static void serverDown() throws IOException {
        // Port 0 makes the system choose a free port; try-with-resources closes the socket before
        // any request is sent, so nothing listens there and every connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            Constants.apiUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/api";
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers there), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is checked only after the condition fails, so a condition that already
        // holds returns at once, even late.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets callbacks that are already queued run before the condition is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("condition not met in time");
            }
            try {
                // A real sleep gives the network and server threads time to deliver, so 10 s makes
                // at most about 500 rounds of idle and check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** The last form the app posted for the action, or null. */
    public static Map<String, String> posted(String action) {
        // Walks from the newest record back, so the last matching form wins. A form belongs to an
        // action when that key holds "1": for example {"get_bookmark":"1","user_id":"1"} matches
        // posted("get_bookmark").
        List<Map<String, String>> requests = GameServer.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if ("1".equals(requests.get(i).get(action))) {
                return requests.get(i);
            }
        }
        return null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A signed-in account as the sign-up reply stores it. */
    public static void loginAs(String userId, String name, String gender, String partnerId) {
        PrefsHelper.saveUserData(context(), userId, name, name.toLowerCase() + "@example.com", gender, "", partnerId, "");
    }

    /** Signs the account in to the Firebase Auth stand-in, as the Google sign-in result does. */
    public static void firebaseSignIn(String email, String name) {
        // The extras carry the account for getSignedInAccountFromIntent; its id token becomes the
        // Firebase credential.
        Intent data = new Intent().putExtra("email", email).putExtra("displayName", name).putExtra("photoUrl", "");
        String idToken = GoogleSignIn.getSignedInAccountFromIntent(data).getResult().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        // Idling lets the sign-in finish before the caller reads getCurrentUser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // The cast is unchecked, so the id must name a TextView on this activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown on the screen, in layout order. */
    public static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Pre-order walk, so a parent's text comes before its children's. A view that is INVISIBLE or
     * GONE drops its whole subtree, and each non-empty text ends with a newline, so callers test
     * with contains.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The value stored at ref in the in-memory Firebase database, read once. */
    public static Object stored(DatabaseReference ref) {
        // Index 0 holds the value and index 1 a done flag. The flag is needed because a stored
        // null looks the same as nothing having arrived; an array is used because the anonymous
        // listener cannot assign local variables.
        Object[] value = {null, false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // onCancelled leaves the flag false, so a cancelled read ends in idleUntil's ten-second
        // failure.
        idleUntil(() -> (Boolean) value[1]);
        return value[0];
    }
}
