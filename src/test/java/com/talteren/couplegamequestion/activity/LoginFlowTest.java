/*
 * Robolectric tests that follow the app's sign-in and sign-out screens end to end against the
 * local test server that setUp starts. Each step takes the intent an activity started from its
 * Robolectric shadow and builds the next activity from it, so the tests walk the same chain the
 * app does. For a Google sign-in, LoginActivity finishes and hands on to a MainActivity that
 * registers the account and then starts a second MainActivity as the home screen. Other tests
 * cover a cancelled sign-in, the on-phone couple mode, logout from the drawer and from the
 * profile, and the logged-out prompt.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Builds the result intent that LoginActivity.onActivityResult reads; a null email leaves the
     * email extra out entirely, which is how the failed sign-in test delivers a result with no
     * account.
     */
    private Intent signInResult(String email, String name) {
        Intent data = new Intent();
        if (email != null) {
            data.putExtra("email", email);
        }
        data.putExtra("displayName", name);
        data.putExtra("photoUrl", "http://127.0.0.1/img/p.png");
        return data;
    }

    @Test
    public void googleSignInRunsTheHomeChainForANewAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogle).performClick();
        // The Google button starts an activity for result; the same request code 9001 is passed
        // back at delivery, so both numbers must change together.
        assertEquals(9001, shadowOf(login).getNextStartedActivityForResult().requestCode);
        login.onActivityResult(9001, Activity.RESULT_OK, signInResult("nina@example.com", "Nina Park"));
        // getNextStartedActivity removes the intent from the shadow's queue, so this hand-on
        // intent can be read only once.
        Intent handOn = shadowOf(login).getNextStartedActivity();
        assertTrue(login.isFinishing());

        MainActivity signingIn = Robolectric.buildActivity(MainActivity.class, handOn).setup().get();
        // Registration goes through the test server, so the test polls until the login flag is
        // written before reading the posted signup form.
        AppTestSupport.idleUntil(() -> PrefsHelper.isLoggedIn(login));
        Map<String, String> signup = AppTestSupport.posted("user_signup");
        assertEquals("nina@example.com", signup.get("email"));
        assertEquals("Nina Park", signup.get("name"));
        // Both activities must hold the very same static FirebaseAuth object, not merely equal
        // ones.
        assertSame(LoginActivity.firebaseAuth, MainActivity.firebaseAuth);
        assertEquals("nina@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Nina Park", PrefsHelper.getString("name", login));
        // A new account has no partner, and the stored partner id is the literal text "null", not
        // a missing value.
        assertEquals("null", PrefsHelper.getString("partnerId", login));

        // The signing-in MainActivity itself starts another MainActivity; that second one is the
        // home screen whose player name is awaited below.
        Intent home = shadowOf(signingIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.text(main, R.id.tv_player1_name).contains("Nina Park"));
    }

    @Test
    public void failedSignInStaysOnTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A cancelled result without an email must start nothing, keep the login screen open and
        // leave the login flag unset.
        login.onActivityResult(9001, Activity.RESULT_CANCELED, signInResult(null, "Nobody"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(PrefsHelper.isLoggedIn(login));
    }

    @Test
    public void localCouplePlaysOnThisPhone() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Scores put into the shared score helper before the local button is tapped reappear on
        // the home screen: 7 as coins and 4 as score.
        LoginActivity.scoreHelper.insertScore(7, 4);
        login.findViewById(R.id.btnLocal).performClick();
        assertEquals("6", PrefsHelper.getString("userId", login));

        Intent home = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals("Mr", AppTestSupport.text(main, R.id.tv_player1_name));
        assertEquals("Ms", AppTestSupport.text(main, R.id.tv_player2_name));
        assertEquals("7", AppTestSupport.text(main, R.id.tvTtlCoin).trim());
        assertEquals("4", AppTestSupport.text(main, R.id.tvTtlScore).trim());
    }

    /**
     * Checks the login flag, the Firebase user and the next started screen; reading the intent
     * consumes it, so call this once per logout.
     */
    private void assertLoggedOutTo(Activity from) {
        assertFalse(PrefsHelper.isLoggedIn(from));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Sets both the preference login and a Firebase user; it runs again before the profile part
     * because the drawer logout cleared both.
     */
    private void signIn() {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        AppTestSupport.firebaseSignIn("adam@example.com", "Adam");
    }

    @Test
    public void logoutFromTheDrawerAndTheProfile() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.logout).performClick();
        assertLoggedOutTo(main);

        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile logout first asks in an AlertDialog; the positive button's handler runs only
        // after the main looper is idled.
        profile.Logout(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOutTo(profile);
    }

    @Test
    public void loggedOutTapOpensTheLoginPopup() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the intent MainActivity may have started on creation while logged out, so the
        // next read returns the one started by the profile tap.
        shadowOf(main).getNextStartedActivity();
        main.UserProfile(null);
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPopup.class.getName(), popup.getComponent().getClassName());
        LoginPopup prompt = Robolectric.buildActivity(LoginPopup.class, popup).setup().get();
        prompt.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(prompt);
    }
}
