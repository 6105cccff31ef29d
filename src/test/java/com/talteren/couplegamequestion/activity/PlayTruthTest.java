/*
 * Tests a truth-or-dare round in PlayTruthActivity against the test server's level 1 prompts. Each
 * round loads two lists per level, category 14 for her turns and 15 for his, into static fields
 * that setUp clears and that loaded() polls. Turns alternate starting with her, and a like credits
 * one point to the player whose turn it is. When the round ends the scores go to the server for an
 * online couple, or are added to the phone's score helper for a local one. The helpers compose:
 * account writes prefs and profile names, round sets AppUtils statics and waits for both lists,
 * and playToTheEnd runs five turns and returns the result intent.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** Truth or dare: a round from the game screen to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTruthTest {

    // The first rows of level 1 in the seed: category 14 (her turns) and 15 (his turns).
    private static final String HER_TRUTH_1 = "What was your first impression of him?";
    /**
     * The first dare of her level 1 list; the first truth of his list comes from category 15.
     */
    private static final String HER_DARE_1 = "Give him a kiss on the cheek.";
    private static final String HIS_TRUTH_1 = "What did you notice first about her?";

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Both static lists are reset to null so that lists left over from an earlier test cannot
        // satisfy loaded(); call loaded() only after the activity is built.
        PlayTruthActivity.maleQuestions = null;
        PlayTruthActivity.femaleQuestions = null;
    }

    /** An account as the home screen leaves it: prefs, and the names in the local profile. */
    private void account(String id, String name, int gender, String partnerId, String partnerName) {
        // The gender is stored as text, and the partner gets 1 - gender, so 1 gives 0 and 0 gives
        // 1.
        AppTestSupport.loginAs(id, name, "" + gender, partnerId);
        LoginActivity.userSession.updateNameAndGender(gender, name);
        LoginActivity.userSession.updatePartnerNameAndGender(1 - gender, partnerName);
    }

    /** The round the game screen starts for its first level (Game "1", level 1 tapped). */
    private PlayTruthActivity round() {
        // The prompts the tests expect are level 1's even though the extra says 10, so the level
        // follows AppUtils.levelNo set here.
        AppUtils.gameType = 1;
        AppUtils.levelNo = 1;
        Intent start = new Intent().putExtra("fromQue", "cate").putExtra("levelNo", 10);
        PlayTruthActivity play = Robolectric.buildActivity(PlayTruthActivity.class, start).setup().get();
        AppTestSupport.idleUntil(PlayTruthTest::loaded);
        return play;
    }

    /** Both lists of the round have arrived (onCreate starts them empty). */
    private static boolean loaded() {
        return !PlayTruthActivity.maleQuestions.isEmpty() && !PlayTruthActivity.femaleQuestions.isEmpty();
    }

    private static void tap(PlayTruthActivity play, int id) {
        play.findViewById(id).performClick();
    }

    // Robolectric's ViewAnimator keeps its own shown index, so TextSwitcher writes land in getNextView().
    private static String score(PlayTruthActivity play, int id) {
        return ((TextView) ((TextSwitcher) play.findViewById(id)).getNextView()).getText().toString();
    }

    /** Truths until the round ends (the her list, 3 rows, runs out on the fifth turn), liking the given turns. */
    private static Intent playToTheEnd(PlayTruthActivity play, boolean... likes) {
        // The likes array lines up with turns: even indexes are her turns and odd ones his. For
        // true, true, true, false, true that is 3 points for her and 1 for him.
        for (int turn = 0; turn < 5; turn++) {
            tap(play, R.id.btn_truth);
            if (turn < likes.length && likes[turn]) {
                tap(play, R.id.btn_like);
            }
            tap(play, R.id.btnNext);
        }
        assertTrue(play.isFinishing());
        return shadowOf(play).getNextStartedActivity();
    }

    @Test
    public void startsARoundFromTheGameScreen() {
        account("1", "Adam", 1, "2", "Eva");
        AppTestSupport.firebaseSignIn("adam@example.com", "Adam");
        SearchPlayerActivity game = Robolectric.buildActivity(SearchPlayerActivity.class, new Intent().putExtra("Game", "1")).setup().get();
        RecyclerView levels = game.findViewById(R.id.recyclerViewLevel);
        AppTestSupport.idleUntil(() -> levels.getChildCount() > 0);
        // Tapping the first level opens a dialog whose play button starts the round.
        levels.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btn_play).performClick();
        Intent start = shadowOf(game).getNextStartedActivity();
        assertEquals(PlayTruthActivity.class.getName(), start.getComponent().getClassName());

        PlayTruthActivity play = Robolectric.buildActivity(PlayTruthActivity.class, start).setup().get();
        AppTestSupport.idleUntil(PlayTruthTest::loaded);
        assertEquals("Adam", AppTestSupport.text(play, R.id.nomPlayer1));
        assertEquals("Eva", AppTestSupport.text(play, R.id.nomPlayer2));
        assertEquals(R.drawable.mr_icon, shadowOf(((ImageView) play.findViewById(R.id.imgPlayer1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ms_icon, shadowOf(((ImageView) play.findViewById(R.id.imgPlayer2)).getDrawable()).getCreatedFromResId());
        // She moves first although he is player 1 on screen, so the turn label names the partner.
        assertEquals("❯ Eva ❮", AppTestSupport.text(play, R.id.player_turn));
        assertEquals(View.VISIBLE, play.findViewById(R.id.innerLayout).getVisibility());
        List<String> loads = new ArrayList<>();
        for (Map<String, String> posted : GameServer.requests()) {
            if ("1".equals(posted.get("get_questions_by_level"))) {
                loads.add(posted.get("category") + "/" + posted.get("level"));
            }
        }
        // Exactly two level loads are posted, her category before his, both for level 1.
        assertEquals(Arrays.asList("14/1", "15/1"), loads);
        assertEquals(3, PlayTruthActivity.femaleQuestions.size());
        assertEquals(3, PlayTruthActivity.maleQuestions.size());
    }

    @Test
    public void thePlayerOfTheTurnDrawsATruthOrADare() {
        account("1", "Adam", 1, "2", "Eva");
        PlayTruthActivity play = round();
        // A dare is labelled "Dare" and hides the truth/dare buttons until Next brings them back.
        tap(play, R.id.btn_dare);
        assertEquals("Dare", AppTestSupport.text(play, R.id.index_question));
        assertEquals(HER_DARE_1, AppTestSupport.text(play, R.id.txtQuestion));
        assertEquals(View.GONE, play.findViewById(R.id.select_btn).getVisibility());
        tap(play, R.id.btnNext);
        tap(play, R.id.btn_truth);
        assertEquals("Truth", AppTestSupport.text(play, R.id.index_question));
        assertEquals(HIS_TRUTH_1, AppTestSupport.text(play, R.id.txtQuestion));
    }

    @Test
    public void aLikeGivesThePlayerOfTheTurnOnePointOncePerPrompt() {
        account("1", "Adam", 1, "2", "Eva");
        PlayTruthActivity play = round();
        tap(play, R.id.btn_truth);
        // The second like on the same prompt adds nothing. Her turn scores on right_p2 because the
        // male player sits in slot 1; his turn then scores on right_p1.
        tap(play, R.id.btn_like);
        tap(play, R.id.btn_like);
        assertEquals("0", score(play, R.id.right_p1));
        assertEquals("1", score(play, R.id.right_p2));
        tap(play, R.id.btnNext);
        tap(play, R.id.btn_truth);
        tap(play, R.id.btn_like);
        assertEquals("1", score(play, R.id.right_p1));
        assertEquals("1", score(play, R.id.right_p2));
    }

    @Test
    public void nextPassesTheTurnAndItsLabelNamesThePlayer() {
        account("2", "Eva", 0, "1", "Adam");
        PlayTruthActivity play = round();
        // Even with her account logged in, slot 1 shows the male player while turns still start
        // with her.
        assertEquals("Adam", AppTestSupport.text(play, R.id.nomPlayer1));
        String[] turns = {"Eva", "Adam", "Eva", "Adam"};
        for (int i = 0; i < turns.length; i++) {
            assertEquals("❯ " + turns[i] + " ❮", AppTestSupport.text(play, R.id.player_turn));
            // The female marker shows on even turns and the male marker on odd ones; the other is
            // INVISIBLE, not GONE.
            assertEquals(i % 2 == 0 ? View.VISIBLE : View.INVISIBLE, play.findViewById(R.id.SignFemale).getVisibility());
            assertEquals(i % 2 == 1 ? View.VISIBLE : View.INVISIBLE, play.findViewById(R.id.SignMale).getVisibility());
            tap(play, R.id.btn_truth);
            tap(play, R.id.btnNext);
            assertEquals(View.VISIBLE, play.findViewById(R.id.select_btn).getVisibility());
        }
    }

    @Test
    public void theEndSavesTheScoresOnTheServerAndTheResultOffersTruthOrDareAgain() {
        account("1", "Adam", 1, "2", "Eva");
        Intent result = playToTheEnd(round(), true, true, true, false, true);
        // The score save is asynchronous, so the test waits for the posted form before reading it.
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("update_score_couple") != null);
        Map<String, String> saved = AppTestSupport.posted("update_score_couple");
        assertEquals("1", saved.get("user_id"));
        assertEquals("1", saved.get("score_male"));
        assertEquals("3", saved.get("score_female"));

        assertEquals(CompleteActivity.class.getName(), result.getComponent().getClassName());
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, result).setup().get();
        AppTestSupport.idleUntil(() -> !AppTestSupport.text(complete, R.id.tvTtlCoin).isEmpty());
        assertEquals(View.GONE, complete.findViewById(R.id.result_quiz).getVisibility());
        // The seed couple had 12 (him) and 9 (her); Adam is player 1.
        assertEquals("13", AppTestSupport.text(complete, R.id.tvTtlCoin).trim());
        // 12 is her 9 plus her 3 liked prompts; the coin value above is his 12 plus his 1.
        assertEquals("12", AppTestSupport.text(complete, R.id.tvTtlScore).trim());
        // Play again reopens PlayTruthActivity with the same "cate" origin.
        complete.PlayAgain(null);
        Intent again = shadowOf(complete).getNextStartedActivity();
        assertEquals(PlayTruthActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("cate", again.getStringExtra("fromQue"));
    }

    @Test
    public void aLocalCoupleKeepsItsScoresOnThePhoneAddingEachRound() {
        // Partner id "null" makes this a local couple. Round one (false, true) gives him 1 and her
        // 0; round two (true, true, true) adds 1 for him and 2 for her, giving 2 and 2, and
        // nothing is posted.
        AppTestSupport.loginAs("6", "Mr", "1", "null");
        playToTheEnd(round(), false, true);
        assertEquals(1, LoginActivity.scoreHelper.getMaleScore());
        assertEquals(0, LoginActivity.scoreHelper.getFemaleScore());
        Intent result = playToTheEnd(round(), true, true, true);
        assertEquals(2, LoginActivity.scoreHelper.getMaleScore());
        assertEquals(2, LoginActivity.scoreHelper.getFemaleScore());
        assertNull(AppTestSupport.posted("update_score_couple"));
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, result).setup().get();
        assertEquals("2", AppTestSupport.text(complete, R.id.tvTtlCoin).trim());
    }

    @Test
    public void backAsksFirstAndYesReturnsToTheGameScreen() {
        account("1", "Adam", 1, "2", "Eva");
        PlayTruthActivity play = round();
        // Back asks first; the negative button keeps the round open, and the positive one returns
        // to the game screen with Game "1" and finishes. Each click runs only after the main
        // looper is idled.
        play.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(play.getString(R.string.exit_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(play.isFinishing());
        play.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(play).getNextStartedActivity();
        assertEquals(SearchPlayerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("1", back.getStringExtra("Game"));
        assertTrue(play.isFinishing());
    }

    @Test
    public void withoutNetworkTheErrorPanelShowsAndRetryLoadsBothLists() {
        account("1", "Adam", 1, "2", "Eva");
        ConnectivityManager manager = (ConnectivityManager) AppTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before the retry.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // With no active network the screen posts no load and shows the error panel with the
        // no-internet message.
        network.setActiveNetworkInfo(null);
        AppUtils.gameType = 1;
        AppUtils.levelNo = 1;
        PlayTruthActivity play = Robolectric.buildActivity(PlayTruthActivity.class, new Intent().putExtra("fromQue", "cate")).setup().get();
        assertEquals(View.VISIBLE, play.findViewById(R.id.checkLayout).getVisibility());
        assertEquals(play.getString(R.string.msg_no_internet), AppTestSupport.text(play, R.id.tvNoConnection));
        assertNull(AppTestSupport.posted("get_questions_by_level"));

        network.setActiveNetworkInfo(connected);
        tap(play, R.id.btnTry);
        AppTestSupport.idleUntil(() -> loaded() && GameServer.requests().size() >= 3);
        // One more idle lets the retry's main-thread work hide the panel before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, play.findViewById(R.id.checkLayout).getVisibility());
        // Her turn comes first and draws from her category (14), his from 15.
        tap(play, R.id.btn_truth);
        assertEquals(HER_TRUTH_1, AppTestSupport.text(play, R.id.txtQuestion));
        tap(play, R.id.btnNext);
        tap(play, R.id.btn_truth);
        assertEquals(HIS_TRUTH_1, AppTestSupport.text(play, R.id.txtQuestion));
    }

    @Test
    public void aFailedLoadShowsTheErrorPanelAndATapFindsNoPrompt() throws Exception {
        account("1", "Adam", 1, "2", "Eva");
        // With the server down the load fails, the same no-internet panel appears, the play area
        // is hidden, and a truth tap leaves the question text empty.
        AppTestSupport.serverDown();
        AppUtils.levelNo = 1;
        PlayTruthActivity play = Robolectric.buildActivity(PlayTruthActivity.class, new Intent().putExtra("fromQue", "cate")).setup().get();
        AppTestSupport.idleUntil(() -> play.findViewById(R.id.checkLayout).getVisibility() == View.VISIBLE);
        assertEquals(play.getString(R.string.msg_no_internet), AppTestSupport.text(play, R.id.tvNoConnection));
        assertEquals(View.GONE, play.findViewById(R.id.innerLayout).getVisibility());
        tap(play, R.id.btn_truth);
        assertEquals("", AppTestSupport.text(play, R.id.txtQuestion));
    }

    @Test
    public void aLevelWithoutQuestionsOffersToGoBack() {
        account("1", "Adam", 1, "2", "Eva");
        // Level 9 has no prompts, so the panel shows the not-enough-questions message and its
        // button becomes a go-back button that finishes the screen.
        AppUtils.levelNo = 9;
        PlayTruthActivity play = Robolectric.buildActivity(PlayTruthActivity.class, new Intent().putExtra("fromQue", "cate")).setup().get();
        AppTestSupport.idleUntil(() -> play.findViewById(R.id.checkLayout).getVisibility() == View.VISIBLE);
        assertEquals(play.getString(R.string.no_enough_question), AppTestSupport.text(play, R.id.tvNoConnection));
        assertEquals(play.getString(R.string.go_back), AppTestSupport.text(play, R.id.btnTry));
        tap(play, R.id.btnTry);
        assertTrue(play.isFinishing());
    }
}
