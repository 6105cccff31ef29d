/*
 * Checks a cold start with no user saved: MainActivity starts LoginActivity and finishes, and the
 * login screen, built from that same intent, shows the app name among its visible texts.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talteren.couplegamequestion.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher run in its host. The README's start command runs this class alone and
 * it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void loggedOutStartShowsTheLoginScreen() {
        AppTestSupport.startServer();
        // setup runs create, start and resume, so the redirect has already been requested when get
        // returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Building from the started intent gives LoginActivity whatever extras MainActivity put on
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        String shown = AppTestSupport.shownTexts(login.getWindow().getDecorView());
        // Prints every visible text, one per line, for a reader of the test output.
        System.out.println("First screen: " + login.getClass().getSimpleName() + "\n" + shown);
        assertTrue(shown.contains(login.getString(com.talteren.couplegamequestion.R.string.app_name)));
    }
}
