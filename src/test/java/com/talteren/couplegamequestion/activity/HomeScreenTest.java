/*
 * Starts MainActivity under Robolectric with a logged-in couple and checks what the home screen
 * and its drawer show and open. Most tests go through startAsAdam, which logs user 1 in to both
 * the app and Firebase and waits until the language mode from the server is stored. Partner
 * presence is driven by writing values under BattleRoom in the Firebase database, and the screen
 * reacts by retinting connectButton and changing the notification icon. Each click's result is
 * checked through the next started intent, the latest dialog or the stored preferences.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.config.Constants;

/** The home screen (MainActivity) and its drawer, from the start with a signed-in couple. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The store link the shared text is expected to end with.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=com.talteren.couplegamequestion";

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Adam (user 1, male) with his partner Eva, signed in to Firebase too. */
    private ActivityController<MainActivity> startAsAdam() {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        AppTestSupport.firebaseSignIn("adam@example.com", "Adam");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // lang_mode turns true only after the server's settings reply is handled, so the tests
        // start once the screen has loaded them.
        AppTestSupport.idleUntil(() -> PrefsHelper.getBoolean("lang_mode", AppTestSupport.context()));
        return controller;
    }

    private static String nextStarted(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started, so tests can also check that a click started no
        // screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static int tint(MainActivity main) {
        // connectButton's tint shows partner presence: incorrect while the partner is offline,
        // online while connected.
        return main.connectButton.getBackgroundTintList().getDefaultColor();
    }

    private static int createdFrom(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void accountHomeShowsTheCoupleFromTheServer() {
        MainActivity main = startAsAdam().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.text(main, R.id.tv_player2_name).equals("Eva")
                && AppTestSupport.text(main, R.id.tv_player1_name).equals("Adam"));
        // Male user: his score_male beside him (coin slot), score_female beside her.
        assertEquals("12", AppTestSupport.text(main, R.id.tvTtlCoin).trim());
        assertEquals("9", AppTestSupport.text(main, R.id.tvTtlScore).trim());
        assertTrue(DrawerActivity.nameText.getText().toString().contains("Adam"));
        assertTrue(DrawerActivity.profileImage.getImageURL().endsWith("/img/adam.png"));
        DrawerActivity.profileImage.performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void withoutPartnerPlayerTwoComesFromTheLocalStore() {
        // User 4 has no partner, so the second player's name comes from the local store as "Ms".
        AppTestSupport.loginAs("4", "Lea", "0", "null");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> AppTestSupport.text(main, R.id.tv_player1_name).equals("Lea"));
        assertEquals("Ms", AppTestSupport.text(main, R.id.tv_player2_name));
    }

    @Test
    public void partnerPresenceAndPendingRequest() {
        ActivityController<MainActivity> controller = startAsAdam();
        MainActivity main = controller.get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // On start the screen marks this user as connected under BattleRoom/uid, and the test
        // waits for that write before checking the tint.
        AppTestSupport.idleUntil(() -> "1".equals(AppTestSupport.stored(FirebaseDatabase.getInstance().getReference("BattleRoom/" + uid + "/isConnect"))));
        assertEquals("1", AppTestSupport.stored(FirebaseDatabase.getInstance().getReference("BattleRoom/" + uid + "/userID")));
        assertEquals(main.getColor(R.color.incorrect), tint(main));

        DatabaseReference room = FirebaseDatabase.getInstance().getReference("BattleRoom");
        // The partner's user id 2, connected flag and pending request together turn the tint
        // online and the notification icon on. Clicking it then opens the player search instead of
        // the notification list.
        room.child("uid-eva/userID").setValue("2");
        room.child("uid-eva/isConnect").setValue("1");
        room.child(uid + "/request").setValue("uid-eva");
        AppTestSupport.idleUntil(() -> tint(main) == main.getColor(R.color.online));
        assertEquals(R.drawable.notification_on, createdFrom(main.notificationImage));
        main.findViewById(R.id.img_noti).performClick();
        assertEquals(SearchPlayerActivity.class.getName(), nextStarted(main));
        room.child("uid-eva/isConnect").setValue("0");
        AppTestSupport.idleUntil(() -> tint(main) == main.getColor(R.color.incorrect));

        // Stopping the screen writes isConnect back to 0, which lands after the looper idles.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", AppTestSupport.stored(FirebaseDatabase.getInstance().getReference("BattleRoom/" + uid + "/isConnect")));
    }

    @Test
    public void gameListOpensTheChosenGame() {
        MainActivity main = startAsAdam().get();
        RecyclerView games = main.findViewById(R.id.recyclerViewGame);
        // The server lists two games. The second one's click passes its position "1" as the Game
        // extra and finishes the home screen.
        assertEquals(2, games.getChildCount());
        games.getChildAt(1).findViewById(R.id.relativeLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("Game"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void quizButtonsOpenTheLevelsOfTheLanguageCategory() {
        MainActivity main = startAsAdam().get();
        // Each quiz button picks the category for the current language before opening the levels.
        // The default language gives category 4, and language id 1 gives category 10 with its own
        // name and ten levels.
        main.findViewById(R.id.play_female).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cate", next.getStringExtra("fromQue"));
        assertEquals(4, Constants.categoryId);

        PrefsHelper.setValue(PrefsHelper.LANGUAGE_ID, "1", main);
        main.findViewById(R.id.play_male).performClick();
        LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(10, Constants.categoryId);
        assertEquals("TestHer-FR", Constants.categoryName);
        assertEquals(10, levels.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void rateUsOpensTheStoreOrCloses() {
        MainActivity main = startAsAdam().get();
        main.findViewById(R.id.rate_us_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.img_rateus).performClick();
        assertEquals("market://details?id=com.talteren.couplegamequestion", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // The online-play button also shows the rating dialog here. Closing it starts nothing.
        main.findViewById(R.id.play_online).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.btn_close).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shareCarriesTheServersTextAndLink() {
        MainActivity main = startAsAdam().get();
        main.findViewById(R.id.share_app_img).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the server's message followed by the store link.
        assertEquals("Play the couple quiz with me! Download it here: " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateSheetShowsOnlyForANewerServerVersion() {
        startAsAdam();
        // By default the installed version is not older than the server's, so no sheet appears.
        // Setting it to 0.9.5 makes the server's version newer and brings the sheet up.
        assertNull(ShadowDialog.getLatestDialog());

        PackageInfo installed = shadowOf(AppTestSupport.context().getPackageManager()).getInternalMutablePackageInfo(AppTestSupport.context().getPackageName());
        installed.versionName = "0.9.5";
        startAsAdam();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btnNotNow).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void compareVersionsReadsNumericPartsAndMissingPartsAsZero() {
        // Parts are compared as numbers, not text, so "1.10" is above "1.9" because 10 > 9. A
        // missing part counts as 0, so "1.2" equals "1.2.0" and "1" is below "1.0.1".
        assertEquals(1, MainActivity.compareVersions("1.10", "1.9"));
        assertEquals(-1, MainActivity.compareVersions("1.9", "1.10"));
        assertEquals(0, MainActivity.compareVersions("1.2", "1.2.0"));
        assertEquals(1, MainActivity.compareVersions("1.2.1", "1.2"));
        assertEquals(-1, MainActivity.compareVersions("1", "1.0.1"));
        assertEquals(0, MainActivity.compareVersions("2.0", "2.0"));
    }

    @Test
    public void languagePickIsStoredAndApplied() {
        ActivityController<MainActivity> controller = startAsAdam();
        MainActivity main = controller.get();
        // The stored language mode counts from the next return to the screen.
        controller.pause().resume();
        // Idling runs the resume work that sets up the toolbar menu, so the language item is
        // visible before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = main.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.language).isVisible());
        menu.performIdentifierAction(R.id.language, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 3);
        assertTrue(AppTestSupport.shownTexts(list).contains("French"));
        // The list shows three languages. Picking the first stores id 1 and closes the dialog, and
        // the recreated screen then runs in French.
        list.getChildAt(0).performClick();
        assertEquals("1", PrefsHelper.getLanguageId(main));
        assertFalse(dialog.isShowing());
        MainActivity again = controller.recreate().get();
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void headerIconsAndDrawerItemsOpenWhatTheyName() {
        MainActivity main = startAsAdam().get();
        // Waiting until no request is pending makes the notification icon open the notification
        // list rather than the player search.
        AppTestSupport.idleUntil(() -> Boolean.FALSE.equals(MainActivity.hasPendingRequest) && main.connectButton != null);
        int[] ids = {R.id.img_noti, R.id.img_accou, R.id.bookmark, R.id.setting, R.id.privacy};
        String[] screens = {NotificationList.class.getName(), ProfileActivity.class.getName(), BookmarkList.class.getName(),
                SettingActivity.class.getName(), PrivacyPolicy.class.getName()};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i], nextStarted(main));
        }
        main.findViewById(R.id.about).performClick();
        assertEquals("about", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        main.findViewById(R.id.share).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        // Logging out opens the login screen and clears the logged-in flag.
        main.findViewById(R.id.imgLogout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertFalse(PrefsHelper.isLoggedIn(main));
    }

    @Test
    public void backAsksFirst() {
        MainActivity main = startAsAdam().get();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No keeps the screen open; Yes finishes it once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deactivatedAccountIsLoggedOut() {
        // The server reports user 5 as deactivated, so the screen logs out of the app and
        // Firebase, opens login and finishes.
        AppTestSupport.loginAs("5", "Closed Account", "1", "null");
        AppTestSupport.firebaseSignIn("closed@example.com", "Closed Account");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        AppTestSupport.idleUntil(() -> !PrefsHelper.isLoggedIn(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
        // Closing the screen opens no second login screen.
        home.pause().stop().destroy();
        assertNull(nextStarted(main));
    }
}
