/*
 * Tests the PrivacyPolicy screen in its four modes and the link between SettingActivity and the
 * quiz. setUp starts the test server and logs a user in, so every test runs with an account. The
 * mode comes from the "type" extra, either from a drawer item or set directly by openPage. The
 * drawer path follows the started intent, while openPage waits for the hidden progress bar as its
 * sign that the server's HTML arrived. The settings test shows that sound and vibration choices
 * are read when an answer is tapped, not once when the quiz opens, since flipping the switches in
 * an open settings screen changes the next answer's feedback.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import app.config.Constants;

@RunWith(RobolectricTestRunner.class)
public class PagesSettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        AppTestSupport.loginAs("1", "Adam", "1", "2");
    }

    private static PrivacyPolicy openFromDrawer(MainActivity main, int item) {
        main.findViewById(item).performClick();
        // Builds the page from the intent the drawer click started; the caller's MainActivity
        // stays the same across calls.
        return Robolectric.buildActivity(PrivacyPolicy.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static PrivacyPolicy openPage(String type) {
        PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, new Intent().putExtra("type", type)).setup().get();
        // A hidden progress bar marks that the page's server request has answered and its HTML was
        // loaded.
        AppTestSupport.idleUntil(() -> page.progressBar.getVisibility() == View.GONE);
        return page;
    }

    private static String shownHtml(PrivacyPolicy page) {
        // Reads the HTML given to loadDataWithBaseURL; the privacy page loads a URL instead, so it
        // is checked with getLastLoadedUrl.
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutAndPrivacyFromTheDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrivacyPolicy about = openFromDrawer(main, R.id.about);
        assertEquals(about.getString(R.string.about_us), about.toolbar.getTitle());
        assertTrue(shownHtml(about).startsWith("Couple Game"));

        PrivacyPolicy privacy = openFromDrawer(main, R.id.privacy);
        assertEquals(privacy.getString(R.string.privacy_policy), privacy.toolbar.getTitle());
        // The privacy page opens its URL directly with no server post, and its progress bar is
        // already hidden without any waiting.
        assertEquals("https://policy.example/privacy", shadowOf((WebView) privacy.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals(View.GONE, privacy.progressBar.getVisibility());
    }

    @Test
    public void termsAndInstructionsLoadTheirHtmlFromTheServer() {
        PrivacyPolicy terms = openPage("terms");
        assertEquals(terms.getString(R.string.terms), terms.toolbar.getTitle());
        assertTrue(shownHtml(terms).contains("Play fair and be kind to your partner."));
        // Each HTML page must have posted its own settings action to the server, found by the
        // action name in the recorded forms.
        assertNotNull(AppTestSupport.posted(Constants.getTermsConditionsSettingsAction));

        PrivacyPolicy instructions = openPage("instruction");
        assertEquals(instructions.getString(R.string.instruction), instructions.toolbar.getTitle());
        assertTrue(shownHtml(instructions).startsWith("<h2>How to play</h2>"));
        assertNotNull(AppTestSupport.posted(Constants.getInstructionsAction));
    }

    @Test
    public void settingsFromTheDrawerReachTheQuiz() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Switch sound = settings.findViewById(R.id.switchSound);
        Switch vibration = settings.findViewById(R.id.switchVibration);
        assertTrue(sound.isChecked() && vibration.isChecked());
        // Both switches start on and the text size starts at 16 for a fresh login.
        assertEquals("16", AppTestSupport.text(settings, R.id.tvTextSize));
        sound.performClick();
        vibration.performClick();
        ((SeekBar) settings.findViewById(R.id.seekTextSize)).setProgress(22 - SettingActivity.minTextSize);
        assertEquals("22", AppTestSupport.text(settings, R.id.tvTextSize));
        assertFalse(PrefsHelper.isSoundEnabled(settings) || PrefsHelper.isVibrationEnabled(settings));

        // Global state set before the quiz is built, together with the "cate" and level extras of
        // the intent.
        Constants.categoryId = 3;
        Intent level = new Intent().putExtra("fromQue", "cate").putExtra("levelNo", 1);
        PlayActivity quiz = Robolectric.buildActivity(PlayActivity.class, level).setup().get();
        AppTestSupport.idleUntil(() -> quiz.findViewById(R.id.btnOpt1) != null);
        // The expected size is 22 sp converted to pixels with the quiz's display metrics; the
        // question and the options must both use it, within 0.01 px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, quiz.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) quiz.findViewById(R.id.txtQuestion)).getTextSize(), 0.01);
        assertEquals(size, ((TextView) quiz.findViewById(R.id.btnOpt3)).getTextSize(), 0.01);

        Vibrator vibrator = (Vibrator) quiz.getSystemService(Context.VIBRATOR_SERVICE);
        // With sound and vibration off, answering must play no tone and start no vibration.
        quiz.findViewById(R.id.a_layout).performClick();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        // The switches are turned back on in the settings screen that is still open, and the very
        // next answer in the running quiz plays one tone and vibrates.
        sound.performClick();
        vibration.performClick();
        quiz.findViewById(R.id.b_layout).performClick();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
