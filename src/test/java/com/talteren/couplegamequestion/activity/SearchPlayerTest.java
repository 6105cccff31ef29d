/*
 * Runs SearchPlayerActivity under Robolectric against the server started before each test. Each
 * test seeds Firebase BattleRoom entries for Adam and Eva, then checks the requests posted, the
 * levels and history shown, the dialogs raised and the activity started next. A test signs in,
 * writes the entries and opens the screen with open, which waits until the screen either finishes
 * or has both its level adapter and product details. Every tap is followed by draining the main
 * looper, so dialogs and started intents are in place before the next assertion.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The game screen: levels, history, local play, the partner invitation and remove-ads. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlayerTest {

    /**
     * Eva's BattleRoom key is fixed, while Adam's is the uid of the Firebase account that signIn
     * creates, so his entries are always reached through myUid.
     */
    private static final String EVA = "uid-eva-phone";
    /**
     * Holds only the most recently opened screen's controller; a test that must tear one screen
     * down before opening another does it through this.
     */
    private ActivityController<SearchPlayerActivity> controller;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** A purchase makes the app premium through a static flag; the next test starts unpaid. */
    @After
    public void tearDown() {
        MainActivity.defaultFlag = false;
    }

    private void signIn(String userId, String name, String gender, String partnerId) {
        AppTestSupport.loginAs(userId, name, gender, partnerId);
        AppTestSupport.firebaseSignIn(name.toLowerCase() + "@example.com", name);
    }

    /**
     * Throws a NullPointerException when no Firebase user is signed in, since getCurrentUser then
     * returns null.
     */
    private static String myUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static DatabaseReference room(String uid) {
        return FirebaseDatabase.getInstance().getReference("BattleRoom").child(uid);
    }

    /** A player's BattleRoom entry as MainActivity writes it, plus the given extra keys. */
    private static void entry(String uid, String userId, String name, String gender, String lang, String... extra) {
        Map<String, Object> node = new HashMap<>();
        node.put("userID", userId);
        node.put("name", name);
        node.put("image", "http://127.0.0.1/img/" + userId + ".png");
        node.put("gender", gender);
        node.put("langId", lang);
        node.put("isConnect", "1");
        node.put("isAvail", "0");
        for (int i = 0; i < extra.length; i += 2) {
            node.put(extra[i], extra[i + 1]);
        }
        room(uid).updateChildren(node);
    }

    /** Adam's and Eva's entries, as both phones showed the home screen. */
    private void couple() {
        signIn("1", "Adam", "1", "2");
        entry(myUid(), "1", "Adam", "1", "2");
        entry(EVA, "2", "Eva", "0", "2");
    }

    /**
     * Gives null for a key never written, which the unpaired tests check.
     */
    private static String read(String uid, String key) {
        Object value = AppTestSupport.stored(room(uid).child(key));
        return value == null ? null : value.toString();
    }

    /**
     * A null game leaves out the Game extra. The wait also ends on finishing, because a screen
     * that finds a waiting invitation goes straight to the battle.
     */
    private SearchPlayerActivity open(String game) {
        Intent intent = new Intent(AppTestSupport.context(), SearchPlayerActivity.class);
        if (game != null) {
            intent.putExtra("Game", game);
        }
        controller = Robolectric.buildActivity(SearchPlayerActivity.class, intent).setup();
        SearchPlayerActivity screen = controller.get();
        AppTestSupport.idleUntil(() -> screen.isFinishing()
                || screen.levelAdapter != null && screen.productDetails != null);
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows show levels 1, 2, 3, so row index 1 is level 2, as the levelNo 2 sent to PlayActivity
     * confirms.
     */
    private static void tapLevel(SearchPlayerActivity screen, int index) {
        screen.levelRecycler.getChildAt(index).findViewById(R.id.relativeLayout).performClick();
        idle();
    }

    /**
     * Returns the dialog that held the clicked view, not one the click opened.
     */
    private static AlertDialog tap(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    /**
     * Consumes the next started intent, so a second call reports the one after it.
     */
    private static String started(SearchPlayerActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void levelsOfEachGameAndAnUnpaidPremiumLevelStaysLocked() {
        couple();
        SearchPlayerActivity quiz = open("0");
        // Game 0 asks for the levels of category 3 in Adam's language 2.
        Map<String, String> asked = AppTestSupport.posted("get_levels");
        assertEquals("3", asked.get("category_id"));
        assertEquals("2", asked.get("language_id"));
        assertEquals("1\n2\n3\n", AppTestSupport.shownTexts(quiz.levelRecycler));
        // Row index 2 is level 3. While unpaid, tapping it raises no dialog and posts nothing; the
        // null check holds only because no dialog was shown earlier in this test.
        tapLevel(quiz, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(LoginActivity.userSession.isSetAds());
        assertNull(AppTestSupport.posted("set_account_premium"));

        // The local couple, with no account, plays truth or dare; its premium check is the local one.
        FirebaseAuth.getInstance().signOut();
        AppTestSupport.loginAs("6", "Mr", "1", "null");
        SearchPlayerActivity dare = open("1");
        // Game 1 asks for category 14, and the local couple gets no history list.
        assertEquals("14", AppTestSupport.posted("get_levels").get("category_id"));
        assertEquals(View.GONE, dare.resultRecycler.getVisibility());
        tapLevel(dare, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Level 1 needs no purchase, so its setting dialog appears.
        tapLevel(dare, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void historyShowsTheLastBattlesWithTheirResult() {
        couple();
        SearchPlayerActivity adam = open("0");
        // History can arrive after open returns, so its adapter is awaited separately.
        AppTestSupport.idleUntil(() -> adam.resultRecycler.getAdapter() != null);
        Map<String, String> asked = AppTestSupport.posted("get_battle_statistics");
        assertEquals("1", asked.get("user_id"));
        // At most 5 battles are asked for, under the app's user id 1, not the Firebase uid.
        assertEquals("5", asked.get("limit"));
        adam.statImage.performClick();
        assertEquals(View.VISIBLE, adam.resultRecycler.getVisibility());
        assertEquals(View.GONE, adam.levelRecycler.getVisibility());
        assertEquals("Adam\nDraw\nEva\nAdam\nVictory\nEva\n", AppTestSupport.shownTexts(adam.resultRecycler));

        signIn("2", "Eva", "0", "1");
        SearchPlayerActivity eva = open("0");
        AppTestSupport.idleUntil(() -> eva.resultRecycler.getAdapter() != null);
        eva.statImage.performClick();
        // These are the same battles from Eva's side: each row starts with the viewer, so the draw
        // stays a draw and Adam's victory becomes her defeat.
        assertEquals("Eva\nDraw\nAdam\nEva\nDefeat\nAdam\n", AppTestSupport.shownTexts(eva.resultRecycler));
    }

    @Test
    public void theTappedLevelIsPlayedOnThisPhone() {
        couple();
        SearchPlayerActivity quiz = open("0");
        // The setting dialog can show the partner's name only once partnerDisplayName is loaded,
        // so it is awaited first.
        AppTestSupport.idleUntil(() -> "Eva".equals(quiz.partnerDisplayName));
        tapLevel(quiz, 1);
        AlertDialog setting = tap(R.id.femaleName);
        assertEquals("Eva", ((TextView) setting.findViewById(R.id.femaleName)).getText().toString());
        tap(R.id.btn_play);
        Intent play = shadowOf(quiz).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("cate", play.getStringExtra("fromQue"));
        assertEquals(2, play.getIntExtra("levelNo", 0));
        // Building PlayActivity from the same intent shows what it requests: level 2 of category
        // 4, not the category 3 the level list used.
        Robolectric.buildActivity(PlayActivity.class, play).setup();
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("get_questions_by_level") != null);
        assertEquals("2", AppTestSupport.posted("get_questions_by_level").get("level"));
        assertEquals("4", AppTestSupport.posted("get_questions_by_level").get("category"));

        SearchPlayerActivity dare = open("1");
        tapLevel(dare, 0);
        tap(R.id.btn_play);
        // Truth or dare starts PlayTruthActivity instead, with level 1 for row index 0.
        Intent truth = shadowOf(dare).getNextStartedActivity();
        assertEquals(PlayTruthActivity.class.getName(), truth.getComponent().getClassName());
        assertEquals("cate", truth.getStringExtra("fromQue"));
        assertEquals(1, truth.getIntExtra("levelNo", 0));
    }

    @Test
    public void thePartnerAcceptsTheInvitation() {
        couple();
        SearchPlayerActivity adam = open("0");
        // Just opening the screen pairs the couple: both entries get Adam's uid as matchingID, and
        // each entry names the other player as opponentID.
        assertEquals(myUid(), read(EVA, "matchingID"));
        assertEquals(myUid(), read(myUid(), "matchingID"));
        assertEquals(myUid(), read(EVA, "opponentID"));
        assertEquals(EVA, read(myUid(), "opponentID"));

        tapLevel(adam, 1);
        AlertDialog setting = tap(R.id.btn_play_online);
        // The invitation writes the level number into Eva's request, here 2 for row index 1, and
        // marks her isAvail 1 while the countdown shows.
        assertEquals("2", read(EVA, "request"));
        assertEquals("1", read(EVA, "isAvail"));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.timerLayout).getVisibility());

        // Eva's acceptance arrives as Adam's own isAvail turning 1; the screen then finishes and
        // starts the battle.
        room(myUid()).child("isAvail").setValue("1");
        AppTestSupport.idleUntil(adam::isFinishing);
        Intent battle = shadowOf(adam).getNextStartedActivity();
        assertEquals(BattlePlayActivity.class.getName(), battle.getComponent().getClassName());
        // The game id is the matchingID, Adam's uid. Eva's name and image come from her entry,
        // whose image URL entry built from user id 2.
        assertEquals(myUid(), battle.getStringExtra("gameid"));
        assertEquals(EVA, battle.getStringExtra("opponentId"));
        assertEquals("1", battle.getStringExtra("user_id1"));
        assertEquals("2", battle.getStringExtra("user_id2"));
        assertEquals("2", battle.getStringExtra("level"));
        assertEquals("Eva", battle.getStringExtra("player2Name"));
        assertEquals("http://127.0.0.1/img/2.png", battle.getStringExtra("player2Profile"));
    }

    @Test
    public void anUnansweredInvitationIsWithdrawnWhenTheCountdownEnds() {
        couple();
        SearchPlayerActivity adam = open("0");
        tapLevel(adam, 0);
        AlertDialog setting = tap(R.id.btn_play_online);
        // Advancing the main looper 46 seconds lets the countdown run out. Afterwards the request
        // and both isAvail flags are back to 0, the timer is hidden, a time-up dialog shows and
        // the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        assertEquals("0", read(EVA, "request"));
        assertEquals("0", read(EVA, "isAvail"));
        assertEquals("0", read(myUid(), "isAvail"));
        assertEquals(View.GONE, setting.findViewById(R.id.timerLayout).getVisibility());
        AlertDialog timeUp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeUp.isShowing());
        assertTrue(AppTestSupport.shownTexts(timeUp.getWindow().getDecorView()).contains(adam.getString(R.string.time_up)));
        assertFalse(adam.isFinishing());
    }

    @Test
    public void aWaitingInvitationOpensTheBattle() {
        couple();
        // Adam's entry already holds an invitation for level 3 with Eva's key as matchingID, and
        // Eva is not yet marked available.
        entry(myUid(), "1", "Adam", "1", "2", "isAvail", "1", "request", "3", "opponentID", EVA, "matchingID", EVA);
        entry(EVA, "2", "Eva", "0", "2", "isAvail", "0", "opponentID", myUid(), "matchingID", EVA);
        // With no Game extra, the screen takes up the waiting invitation at once: it marks Eva
        // available and starts the battle, using Eva's key as game id and level 3 from request.
        SearchPlayerActivity adam = open(null);
        assertTrue(adam.isFinishing());
        assertEquals("1", read(EVA, "isAvail"));
        Intent battle = shadowOf(adam).getNextStartedActivity();
        assertEquals(BattlePlayActivity.class.getName(), battle.getComponent().getClassName());
        assertEquals(EVA, battle.getStringExtra("gameid"));
        assertEquals("1", battle.getStringExtra("user_id1"));
        assertEquals("3", battle.getStringExtra("level"));
    }

    @Test
    public void aPartnerWithAnotherLanguageOrTheSameGenderIsNotPaired() {
        signIn("1", "Adam", "1", "2");
        entry(myUid(), "1", "Adam", "1", "2");
        // Eva's language 1 differs from Adam's 2, so no matchingID is written and OK leads to the
        // language dialog.
        entry(EVA, "2", "Eva", "0", "1");
        SearchPlayerActivity adam = open("0");
        assertNull(read(EVA, "matchingID"));
        tap(R.id.btn_ok);
        assertTrue(adam.languageDialog.isShowing());
        controller.pause().stop().destroy();

        // Only the listed keys change: Eva now has Adam's gender 1 and language 2 again, and this
        // time OK opens the profile screen.
        entry(EVA, "2", "Eva", "1", "2");
        SearchPlayerActivity again = open("0");
        assertNull(read(EVA, "matchingID"));
        tap(R.id.btn_ok);
        assertEquals(ProfileActivity.class.getName(), started(again));
    }

    @Test
    public void withoutAnAccountOrAPartnerTheInvitationLeadsElsewhere() {
        // For a local login with no account, the online button asks the user to sign up; OK logs
        // out, opens LoginActivity and finishes the screen.
        AppTestSupport.loginAs("6", "Mr", "1", "null");
        SearchPlayerActivity local = open("0");
        tapLevel(local, 0);
        tap(R.id.btn_play_online);
        AlertDialog signUp = tap(R.id.btn_ok);
        assertFalse(signUp.isShowing());
        assertFalse(PrefsHelper.isLoggedIn(local));
        assertEquals(LoginActivity.class.getName(), started(local));
        assertTrue(local.isFinishing());

        // Signed in without a partner, the online button goes straight to the profile screen with
        // invitePartner 1.
        signIn("3", "Marc", "1", "null");
        SearchPlayerActivity single = open("0");
        tapLevel(single, 0);
        tap(R.id.btn_play_online);
        Intent profile = shadowOf(single).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("invitePartner"));
    }

    @Test
    public void onlyAPurchaseRemovesTheAdsAndUnlocksPremiumLevels() {
        couple();
        SearchPlayerActivity adam = open("0");
        adam.findViewById(R.id.go_premium).performClick();
        idle();
        assertTrue(LoginActivity.userSession.isSetAds());
        assertNull(AppTestSupport.posted("set_account_premium"));

        // Completing the remove_ads purchase posts set_account_premium for user id 1, turns the
        // ads off and lets level 3 open its setting dialog.
        BillingClient.completePurchaseForTest("remove_ads");
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("set_account_premium") != null);
        assertEquals("1", AppTestSupport.posted("set_account_premium").get("user_id"));
        assertFalse(LoginActivity.userSession.isSetAds());
        tapLevel(adam, 2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingDuringTheInvitationAsksFirstAndWithdrawsIt() {
        couple();
        SearchPlayerActivity adam = open("0");
        tapLevel(adam, 0);
        tap(R.id.btn_play_online);
        assertEquals("1", read(EVA, "request"));
        // Pressing Home during a pending invitation asks before finishing; the positive button
        // confirms.
        adam.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(adam.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adam.isFinishing());
        // The withdrawal is checked only after destroy, so this test does not tell whether it
        // happens on confirming or on teardown.
        controller.pause().stop().destroy();
        assertEquals("0", read(EVA, "request"));
        assertEquals("0", read(myUid(), "isAvail"));
    }
}
