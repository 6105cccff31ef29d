/*
 * Drives the profile screen under Robolectric against the test server that setUp starts. Each test
 * checks three things: what is posted to the server, what lands in preferences, and what the
 * screen and drawer show. Most tests reach the screen the way a user does: a seeded sign-in, then
 * the home activity, then the intent its profile handler starts, so the profile receives the same
 * extras as in the app. Server work is asynchronous, so every assertion on its outcome waits
 * through AppTestSupport.idleUntil. The picture helpers feed gallery and crop results back by hand
 * through onActivityResult, in the order the screen starts them.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/** The profile screen: account, partner, picture, local couple, invite-partner start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept as a field because the local-couple test later pauses and resumes this same home
     * activity to read the names it shows.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Started before every test so each request the screens make gets an answer, and
        // AppTestSupport.posted can report the fields that were sent.
        AppTestSupport.startServer();
    }

    /** Signs the seed user in, opens home and, from it, the profile. */
    private ProfileActivity openProfile(String userId, String name, String gender, String partnerId) {
        // Sets up both the app's session and a Firebase sign-in; the e-mail is built from the
        // lower-cased name, which is the address the first test later expects in emailText.
        AppTestSupport.loginAs(userId, name, gender, partnerId);
        AppTestSupport.firebaseSignIn(name.toLowerCase() + "@example.com", name);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null stands in for the tapped view; the handler only starts the profile activity, whose
        // intent is then read back from the shadow instead of being launched.
        main.UserProfile(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /**
     * Robolectric shows no popup for the drop-down, so the tap is made by calling its item-click
     * listener directly with a ListView over the same adapter, passing position as both position
     * and id.
     */
    private static void chooseGender(AutoCompleteTextView dropdown, int position) {
        // The item tap of the shown drop-down list.
        ListView list = new ListView(dropdown.getContext());
        list.setAdapter(dropdown.getAdapter());
        dropdown.getOnItemClickListener().onItemClick(list, null, position, position);
    }

    @Test
    public void accountProfileLoadsAndSaves() {
        // A partnerId of "2" makes the screen fetch the partner; the wait covers both visibility
        // and text because the view can be shown before the reply fills it.
        ProfileActivity profile = openProfile("1", "Adam", "1", "2");
        AppTestSupport.idleUntil(() -> profile.partnerInfoText.getVisibility() == View.VISIBLE
                && profile.partnerInfoText.getText().length() > 0);
        assertEquals("Eva, " + profile.getString(R.string.female), profile.partnerInfoText.getText().toString());
        assertEquals("adam@example.com", profile.emailText.getText().toString());
        assertEquals("Adam", profile.nameEdit.getText().toString());
        assertEquals(profile.getString(R.string.male), profile.filledExposedDropdown.getText().toString());

        // An empty name is refused on the device: a toast appears and nothing is posted to
        // update_profile.
        profile.nameEdit.setText("");
        profile.updateText.performClick();
        assertEquals(profile.getString(R.string.empty_alert_msg), ShadowToast.getTextOfLatestToast().toString());
        assertNull(AppTestSupport.posted("update_profile"));

        profile.nameEdit.setText("Adam Smith");
        // Position 0 is sent as gender "0" while the seed user is "1", so the checks below prove
        // the drop-down choice, not the stored value, is what gets saved.
        chooseGender(profile.filledExposedDropdown, 0);
        profile.updateText.performClick();
        // The wait keys on the stored name because preferences are written only after the server
        // answers; the post, the drawer greeting and the toast are read after that.
        AppTestSupport.idleUntil(() -> "Adam Smith".equals(PrefsHelper.getString("name", profile)));
        Map<String, String> sent = AppTestSupport.posted("update_profile");
        assertEquals("adam@example.com", sent.get("email"));
        assertEquals("Adam Smith", sent.get("name"));
        assertEquals("0", sent.get("gender"));
        assertEquals("0", PrefsHelper.getString("gender", profile));
        assertEquals(profile.getString(R.string.hello) + "Adam Smith", DrawerActivity.nameText.getText().toString());
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPartnerByEmail() {
        // A partnerId of "null" seeds a user without a partner, so the screen offers the partner
        // search instead of partner info.
        ProfileActivity profile = openProfile("3", "Marc", "1", "null");
        AppTestSupport.idleUntil(() -> profile.findPartnerText.getVisibility() == View.VISIBLE);

        profile.findPartnerText.performClick();
        assertEquals(profile.getString(R.string.empty_alert_msg), ShadowToast.getTextOfLatestToast().toString());
        assertNull(AppTestSupport.posted("find_partner"));

        // An address with no account only shows the not-found toast, and the same field is reused
        // for the real search below.
        profile.partnerEmailEdit.setText("nobody@example.com");
        profile.findPartnerText.performClick();
        String notFound = profile.getString(R.string.msg_partner_not_found);
        AppTestSupport.idleUntil(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));

        profile.partnerEmailEdit.setText("lea@example.com");
        profile.findPartnerText.performClick();
        // A match stores the partner's id ("4") in preferences, fills partnerInfoText and hides
        // the search button.
        AppTestSupport.idleUntil(() -> profile.partnerInfoText.getVisibility() == View.VISIBLE);
        Map<String, String> sent = AppTestSupport.posted("find_partner");
        assertEquals("3", sent.get("UserId"));
        assertEquals("lea@example.com", sent.get("emailpartner"));
        assertEquals("Lea, " + profile.getString(R.string.female), profile.partnerInfoText.getText().toString());
        assertEquals("4", PrefsHelper.getString("partnerId", profile));
        assertEquals(View.GONE, profile.findPartnerText.getVisibility());
    }

    /** A real picture file, as the gallery hands it on. */
    private static File pictureFile() throws Exception {
        // The resource is copied to a temp file because the screen reads the picture through a
        // file Uri, as a gallery returns it; if the resource were missing, in would be null and
        // readAllBytes would throw.
        File file = File.createTempFile("picked", ".png");
        try (InputStream in = ProfileTest.class.getClassLoader().getResourceAsStream("gameserver/img.png")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        return file;
    }

    /** Taps the picture button, picks the file in the gallery and takes the cropper's result. */
    private static void pickPicture(ProfileActivity profile, View button, File file) {
        // The button opens a chooser dialog; item 0 is the entry that starts the gallery pick, as
        // the ACTION_PICK check confirms.
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick result is delivered by hand; the screen answers it by starting the cropper,
        // whose own data Uri is then returned as the crop output.
        profile.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        profile.onActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
    }

    @Test
    public void profilePictureIsUploaded() throws Exception {
        ProfileActivity profile = openProfile("1", "Adam", "1", "2");
        AppTestSupport.idleUntil(() -> profile.partnerInfoText.getVisibility() == View.VISIBLE);
        File file = pictureFile();
        pickPicture(profile, profile.fabProfile, file);
        // The upload is finished once the stored profile URL points into the server's uploads
        // path; the post and both image views are checked after that.
        AppTestSupport.idleUntil(() -> PrefsHelper.getString("profile", profile).contains("/uploads/"));

        Map<String, String> sent = AppTestSupport.posted("upload_profile_image");
        assertEquals("1", sent.get("user_id"));
        assertEquals(file.getName(), sent.get("image"));
        String url = PrefsHelper.getString("profile", profile);
        // The same URL must reach both the profile image and the drawer's static image, so the
        // drawer shows the new picture without being reopened.
        assertEquals(url, profile.profileAccImage.getImageURL());
        assertEquals(url, DrawerActivity.profileImage.getImageURL());
        // Downloading the URL and comparing its bytes with the picked file shows the server stored
        // the file unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    /**
     * Native graphics mode makes decoded bitmaps keep the file's real size, which the width checks
     * below rely on; the couple comes from the login screen's local button, so no server account
     * is used.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void localCoupleEditsBothProfiles() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLocal).performClick();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = home.get();
        main.UserProfile(null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A local couple starts with the default player names Mr and Ms.
        assertEquals("Mr", profile.nameEdit.getText().toString());
        assertEquals("Ms", profile.partnerNameEdit.getText().toString());

        profile.nameEdit.setText("Zoe");
        profile.partnerNameEdit.setText("Tom");
        chooseGender(profile.filledExposedDropdown, 0);
        profile.updateText.performClick();
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Zoe", LoginActivity.userSession.getName());
        assertEquals(0, LoginActivity.userSession.getGender());
        // Both female: the partner is made the other gender.
        assertEquals("Tom", LoginActivity.userSession.getPartnerName());
        assertEquals(1, LoginActivity.userSession.getPartnerGender());

        // The pictures stay on the phone and show from their files.
        profile.yourPartner.performClick();
        // The partner's picture button shows only after the partner part is opened, so that tap
        // has to come first.
        assertTrue(profile.fabProfilePartner.isShown());
        File partner = pictureFile();
        pickPicture(profile, profile.fabProfilePartner, partner);
        // A bitmap width of 32 shows the view holds the image decoded from the picked file.
        assertEquals(32, ((BitmapDrawable) profile.profileLocalImage.getDrawable()).getBitmap().getWidth());
        profile.myAccount.performClick();
        assertTrue(profile.fabProfile.isShown());
        File mine = pictureFile();
        pickPicture(profile, profile.fabProfile, mine);
        assertEquals(32, ((BitmapDrawable) profile.profileAccImage.getDrawable()).getBitmap().getWidth());
        // Local pictures are kept as file paths in the session, and nothing is posted to the
        // upload endpoint.
        assertEquals(mine.getPath(), LoginActivity.userSession.getPathImgAccount());
        assertEquals(partner.getPath(), LoginActivity.userSession.getPathImgPartner());
        assertNull(AppTestSupport.posted("upload_profile_image"));

        // Pausing and resuming home makes it read the session again, so the edited names reach the
        // player labels without rebuilding the activity.
        home.pause().resume();
        assertEquals("Zoe", AppTestSupport.text(main, R.id.tv_player1_name));
        assertEquals("Tom", AppTestSupport.text(main, R.id.tv_player2_name));
    }

    @Test
    public void offlineSaveAndPartnerSearchRetryWhatWasAsked() {
        ProfileActivity profile = openProfile("3", "Marc", "1", "null");
        AppTestSupport.idleUntil(() -> profile.findPartnerText.getVisibility() == View.VISIBLE);
        ShadowConnectivityManager network = shadowOf(profile.getSystemService(ConnectivityManager.class));
        // The active network is saved before it is cleared, so the same object can be put back
        // later to go online again.
        NetworkInfo online = profile.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        profile.nameEdit.setText("Marco");
        // With no network the save is not sent; instead a snackbar appears whose action retries
        // it.
        profile.updateText.performClick();
        assertNull(AppTestSupport.posted("update_profile"));

        network.setActiveNetworkInfo(online);
        // The retry sends the save that was asked for offline, and gender stays "1" because the
        // drop-down was never touched.
        profile.findViewById(R.id.snackbar_action).performClick();
        AppTestSupport.idleUntil(() -> "Marco".equals(PrefsHelper.getString("name", profile)));
        assertEquals("1", AppTestSupport.posted("update_profile").get("gender"));
        assertEquals("1", PrefsHelper.getString("gender", profile));

        // An offline partner search retries the search, not the save.
        network.setActiveNetworkInfo(null);
        profile.partnerEmailEdit.setText("lea@example.com");
        profile.findPartnerText.performClick();
        network.setActiveNetworkInfo(online);
        // This snackbar action now repeats the search, so the post carries the searched address
        // and the partner id is stored.
        profile.findViewById(R.id.snackbar_action).performClick();
        AppTestSupport.idleUntil(() -> profile.partnerInfoText.getVisibility() == View.VISIBLE);
        assertEquals("lea@example.com", AppTestSupport.posted("find_partner").get("emailpartner"));
        assertEquals("4", PrefsHelper.getString("partnerId", profile));
    }

    @Test
    public void invitePartnerOpensThePartnerPart() {
        AppTestSupport.loginAs("3", "Marc", "1", "null");
        // Started directly with the invitePartner extra rather than through home, so the extra
        // alone decides that the partner part opens and the account part stays hidden.
        Intent intent = new Intent(AppTestSupport.context(), ProfileActivity.class).putExtra("invitePartner", "1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals(View.GONE, profile.accountprofil.getVisibility());
        assertEquals(View.VISIBLE, profile.partnerLocalProfil.getVisibility());
        // The search field and button appear only after the screen's asynchronous loading, so they
        // are waited for rather than read at once.
        AppTestSupport.idleUntil(() -> profile.partnerEmailEdit.isShown() && profile.findPartnerText.isShown());
    }
}
