/*
 * Drives BattlePlayActivity on one phone while the test writes the other phone's node under
 * BattleRoom, so each round becomes a sequence of clicks, partner writes and looper idles. start
 * signs in, seeds both name nodes and waits for the question list from the server; the helpers
 * then pick or type this phone's answer and write the partner's answer or code. The scoring in the
 * tests follows the question kind: when the partner matches the true answer of a "Test Her"
 * question, the female gets the point, and on a "Test Him" question the male gets it.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.model.Question;

/**
 * The couple battle on this phone. The partner's phone is played by writing the partner's node of
 * the battle room as its BattlePlayActivity writes it. Seed battle questions, English, level 1 of
 * "match-7": 201 (Test Her), 202 (Test Him), 203 (free text, Test Her), 204 (Test Him, yes/no).
 */
@RunWith(RobolectricTestRunner.class)
public class BattlePlayTest {

    /**
     * Parallel to BUTTONS: the label OPTIONS[i] is picked by clicking BUTTONS[i], and pick depends
     * on that order.
     */
    private static final int[] OPTIONS = {R.id.btnOpt1, R.id.btnOpt2, R.id.btnOpt3, R.id.btnOpt4, R.id.btnOpt5};
    private static final int[] BUTTONS = {R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout, R.id.e_layout};

    /**
     * Kept so a test can drive the activity's lifecycle itself.
     */
    private ActivityController<BattlePlayActivity> controller;
    private BattlePlayActivity battle;
    /**
     * This phone's node, keyed by the Firebase uid of the signed-in account.
     */
    private DatabaseReference mine;
    /**
     * The other phone's node, which only the test writes.
     */
    private DatabaseReference partner;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Opens the battle as Eva (gender "0") or Adam ("1") with the extras SearchPlayerActivity puts. */
    private void start(boolean eva, String gameId, String level) {
        String name = eva ? "Eva" : "Adam";
        String partnerName = eva ? "Adam" : "Eva";
        // Female user "2" is partnered with "1" and male user "1" with "2", so the two roles are
        // each other's partner.
        AppTestSupport.loginAs(eva ? "2" : "1", name, eva ? "0" : "1", eva ? "1" : "2");
        // Signs in with the address loginAs derived, so mine is keyed by the uid of the same
        // account.
        AppTestSupport.firebaseSignIn(name.toLowerCase() + "@example.com", name);
        DatabaseReference room = FirebaseDatabase.getInstance().getReference("BattleRoom");
        mine = room.child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The key is "uid-" plus the lowercased name, for example "uid-adam"; it is passed as
        // opponentId so the activity reads the partner there.
        partner = room.child("uid-" + partnerName.toLowerCase());
        mine.child("name").setValue(name);
        partner.child("name").setValue(partnerName);
        Intent intent = new Intent(AppTestSupport.context(), BattlePlayActivity.class).putExtra("gameid", gameId)
                .putExtra("opponentId", partner.getKey()).putExtra("user_id1", eva ? "2" : "1")
                .putExtra("user_id2", eva ? "1" : "2").putExtra("level", level)
                .putExtra("player2Name", partnerName).putExtra("player2Profile", "");
        // The questions arrive from the server after setup, so the method waits on
        // currentQuestion, which is read directly from the activity.
        controller = Robolectric.buildActivity(BattlePlayActivity.class, intent).setup();
        battle = controller.get();
        AppTestSupport.idleUntil(() -> battle.currentQuestion != null);
    }

    /**
     * A single pass, enough for click handlers and database callbacks; network replies need
     * idleUntil.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return battle.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String score(int id) {
        // The scores are TextSwitchers, so the number shown is the text of the current child.
        return ((TextView) ((TextSwitcher) battle.findViewById(id)).getCurrentView()).getText().toString();
    }

    private String question() {
        return AppTestSupport.text(battle, R.id.txtQuestion);
    }

    private List<String> questions() {
        List<String> texts = new ArrayList<>();
        for (Question q : battle.questionList) {
            texts.add(q.getQuestion());
        }
        return texts;
    }

    /**
     * Matches by label, so a test need not know which slot an answer landed in; it fails when no
     * label matches.
     */
    private void pick(String option) {
        for (int i = 0; i < OPTIONS.length; i++) {
            if (AppTestSupport.text(battle, OPTIONS[i]).equals(option)) {
                battle.findViewById(BUTTONS[i]).performClick();
                idle();
                return;
            }
        }
        fail("no option " + option);
    }

    /** A shown option (A or B) other than the question's answer. */
    private String wrongOption() {
        String first = AppTestSupport.text(battle, R.id.btnOpt1);
        // Takes option A unless A is the true answer, then B, which assumes the two differ.
        return first.equals(battle.currentQuestion.getTrueAnswer()) ? AppTestSupport.text(battle, R.id.btnOpt2) : first;
    }

    private void type(String answer) {
        ((EditText) battle.findViewById(R.id.edtAnswerText)).setText(answer);
        battle.findViewById(R.id.valide).performClick();
        idle();
    }

    private void partnerAnswers(int index, String answer) {
        // One updateChildren call writes rightAns "0" and the answer at
        // Questions/<index>/userSelect together, so the activity's listener sees both in one
        // change.
        Map<String, Object> update = new HashMap<>();
        update.put("rightAns", "0");
        update.put("Questions/" + index + "/userSelect", answer);
        partner.updateChildren(update);
        idle();
    }

    private void partnerSends(String code) {
        // "1" is the heart code and "2" the Next code, as this phone itself writes them in the
        // heart and Next tests.
        partner.child("rightAns").setValue(code);
        idle();
    }

    /** Eva's game: each round both answer (the partner rightly, or with a heart, or not), then Next. */
    private void playGame(boolean... partnerRight) {
        for (int i = 0; i < partnerRight.length; i++) {
            // A question starting with "#" is free text: this phone types "Paris", the partner
            // answers "Rome", and a true flag adds the partner's heart. Otherwise this phone
            // always picks wrong, so only the partner's pick can score, and a true flag makes it
            // the true answer.
            if (battle.currentQuestion.getQuestion().startsWith("#")) {
                type("Paris");
                partnerAnswers(i, "Rome");
                if (partnerRight[i]) {
                    partnerSends("1");
                }
            } else {
                pick(wrongOption());
                partnerAnswers(i, partnerRight[i] ? battle.currentQuestion.getTrueAnswer() : wrongOption());
            }
            battle.findViewById(R.id.btnNext).performClick();
            idle();
        }
        // Moves the main looper's clock on by 1.5 s, so tasks posted with a delay after the last
        // Next run before the result dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsThePlayersAndTheFirstQuestionOfTheMatch() {
        start(true, "match-7", "1");
        Map<String, String> asked = AppTestSupport.posted("get_random_questions");
        assertEquals("match-7", asked.get("match_id"));
        assertEquals("1", asked.get("level"));
        assertEquals("2", asked.get("IdUser"));
        assertEquals("1", asked.get("IdPartner"));
        assertEquals("Eva", AppTestSupport.text(battle, R.id.tv_player1_name));
        assertEquals("Adam", AppTestSupport.text(battle, R.id.tv_player2_name));
        assertEquals("Which flower is the classic symbol of love?", question());
        assertEquals("Question 1/4", AppTestSupport.text(battle, R.id.index_question).trim());
        assertTrue(AppTestSupport.shownTexts(battle.findViewById(R.id.a_layout).getRootView()).contains("Rose"));

        List<String> evas = questions();
        // Starting again as the male on the same match must load the same questions in the same
        // order, so both phones ask alike.
        start(false, "match-7", "1");
        assertEquals(evas, questions());
    }

    @Test
    public void choicePickIsScoredOnceThePartnerPicksAndTheFemaleGetsNext() {
        start(true, "match-7", "1");
        pick("Tulip");
        assertEquals("Tulip", AppTestSupport.stored(mine.child("Questions/0/userSelect")));
        // Next stays hidden while only this phone has answered.
        assertFalse(shown(R.id.btnNext));

        partnerAnswers(0, "Rose");
        // Finds which of slots A to D holds "Rose", because the options can sit in any slot.
        int rose = AppTestSupport.text(battle, R.id.btnOpt1).equals("Rose") ? R.id.lytBulbOptA
                : AppTestSupport.text(battle, R.id.btnOpt2).equals("Rose") ? R.id.lytBulbOptB
                : AppTestSupport.text(battle, R.id.btnOpt3).equals("Rose") ? R.id.lytBulbOptC : R.id.lytBulbOptD;
        assertTrue(shown(rose));
        // The partner's right pick on this "Test Her" question scores for player 1, even though
        // this phone picked wrong.
        assertEquals("1", score(R.id.right_p1));
        assertEquals("0", score(R.id.right_p2));
        assertTrue(shown(R.id.btnNext));
    }

    @Test
    public void freeTextAnswersAreExchangedAndTheHeartGivesThePartnerAPoint() {
        start(true, "uid-adam", "1");
        assertEquals("What is your favourite film?", question());
        type("Titanic");
        assertEquals("Titanic", AppTestSupport.stored(mine.child("Questions/0/userSelect")));
        assertEquals("Titanic", AppTestSupport.text(battle, R.id.textAnswerPlayer));
        // The heart stays hidden until the partner's answer is in.
        assertFalse(shown(R.id.heart));

        partnerAnswers(0, "Amelie");
        assertEquals("Amelie", AppTestSupport.text(battle, R.id.textAnswerPartner));
        assertTrue(shown(R.id.textAnswerPartner));
        assertTrue(shown(R.id.heart));
        battle.findViewById(R.id.heart).performClick();
        idle();
        // Clicking the heart writes "1" to this phone's rightAns and gives player 2 a point.
        assertEquals("1", AppTestSupport.stored(mine.child("rightAns")));
        assertEquals("1", score(R.id.right_p2));

        // The partner's heart gives player 1 a point and shows Next.
        partnerSends("1");
        assertEquals("1", score(R.id.right_p1));
        assertTrue(shown(R.id.btnNext));
    }

    @Test
    public void aLateHeartForTheLastAnswerLeavesTheNextPickToBeScored() {
        start(true, "match-7", "1");
        // After three rounds, the partner's heart for the free-text round arrives only once
        // question 4 is up, ahead of the partner's pick.
        playGame(false, false, false);
        assertEquals("Question 4/4", AppTestSupport.text(battle, R.id.index_question).trim());
        pick(wrongOption());
        partnerSends("1");
        partnerAnswers(3, battle.currentQuestion.getTrueAnswer());
        // The late heart must not use up the pick: the true answer to this "Test Him" question
        // still gives player 2 a point.
        assertEquals("1", score(R.id.right_p2));
        assertTrue(shown(R.id.btnNext));
    }

    @Test
    public void nextMovesBothPhonesToTheNextQuestion() {
        start(true, "match-7", "1");
        pick(wrongOption());
        partnerAnswers(0, wrongOption());
        battle.findViewById(R.id.btnNext).performClick();
        idle();
        // The female's Next writes "2" to her own rightAns, which moves the partner's phone on.
        assertEquals("2", AppTestSupport.stored(mine.child("rightAns")));
        assertEquals("Which Roman god makes people fall in love?", question());
        assertEquals("Question 2/4", AppTestSupport.text(battle, R.id.index_question).trim());

        start(false, "match-8", "1");
        partnerAnswers(0, wrongOption());
        pick(wrongOption());
        // On the male's phone Next stays hidden even after both have answered; he moves on only
        // when the partner sends "2".
        assertFalse(shown(R.id.btnNext));
        // Read from the loaded list before moving on, since the test does not fix this match's
        // order.
        String second = battle.questionList.get(1).getQuestion();
        partnerSends("2");
        assertEquals(second, question());
        assertEquals("Question 2/4", AppTestSupport.text(battle, R.id.index_question).trim());
    }

    @Test
    public void endShowsTheWinnerAndReportsTheScores() {
        start(true, "match-7", "1");
        // Trace: true at index 0 ("Test Her") and index 2 (free text, "Test Her", with a heart)
        // gives the female 2 and the male 0, so this phone wins.
        playGame(true, false, true, false);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(battle.getString(R.string.congrats), dialogText(result, R.id.tvTitle));
        assertEquals("Eva" + battle.getString(R.string.msg_win_battle), dialogText(result, R.id.tv_message));

        // Waits until all three reports have been posted before any of them is read.
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("set_battle_statistics") != null
                && AppTestSupport.posted("update_score_couple") != null && AppTestSupport.posted("destroy_match") != null);
        Map<String, String> scores = AppTestSupport.posted("update_score_couple");
        // user_id is this phone's user "2", and the scores follow the trace above.
        assertEquals("2", scores.get("user_id"));
        assertEquals("0", scores.get("score_male"));
        assertEquals("2", scores.get("score_female"));
        Map<String, String> statistics = AppTestSupport.posted("set_battle_statistics");
        assertEquals("2", statistics.get("winner_id"));
        assertEquals("0", statistics.get("is_drawn"));
        assertEquals("1", statistics.get("user_id2"));
        assertEquals("match-7", AppTestSupport.posted("destroy_match").get("match_id"));
    }

    @Test
    public void aLostGameShowsThePartnerAsWinnerAndSendsNoStatistics() {
        start(true, "match-7", "1");
        // Trace: the only true flag is at index 1, a "Test Him" question, so the male wins 1 to 0.
        playGame(false, true, false, false);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(battle.getString(R.string.next_time), dialogText(result, R.id.tvTitle));
        assertEquals("Adam" + battle.getString(R.string.msg_opponent_win_battle), dialogText(result, R.id.tv_message));
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("update_score_couple") != null);
        assertEquals("1", AppTestSupport.posted("update_score_couple").get("score_male"));
        // By the time the score is posted, no statistics form has been sent from the losing phone.
        assertNull(AppTestSupport.posted("set_battle_statistics"));
    }

    @Test
    public void aDrawSendsADrawAndItsOkClosesTheMatch() {
        start(true, "match-2", "1");
        // Every flag is false, so neither player scores and the game ends 0 to 0.
        playGame(false, false, false, false);
        // The draw is shown as a plain Dialog, so it is read through ShadowDialog rather than
        // ShadowAlertDialog.
        Dialog draw = ShadowDialog.getLatestDialog();
        assertEquals(battle.getString(R.string.msg_draw_game), dialogText(draw, R.id.tv_message));
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("set_battle_statistics") != null);
        assertEquals("1", AppTestSupport.posted("set_battle_statistics").get("is_drawn"));
        draw.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("destroy_match") != null);
        assertEquals("match-2", AppTestSupport.posted("destroy_match").get("match_id"));
        assertEquals(SearchPlayerActivity.class.getName(), shadowOf(battle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAndLeavingWritesTheFlagAndClosesTheMatch() {
        start(true, "match-7", "1");
        battle.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(battle.getString(R.string.msg_alert_leave), dialogText(ask, R.id.tv_message));
        // "No" only dismisses the question: nothing is written and the battle stays open.
        ask.findViewById(R.id.btnNo).performClick();
        assertFalse(ask.isShowing());
        assertFalse(battle.isFinishing());

        battle.onBackPressed();
        // "OK" writes leftBattle on this phone's node, posts destroy_match, starts
        // SearchPlayerActivity and finishes.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Boolean.TRUE, AppTestSupport.stored(mine.child("leftBattle")));
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("destroy_match") != null);
        assertEquals("match-7", AppTestSupport.posted("destroy_match").get("match_id"));
        assertEquals(SearchPlayerActivity.class.getName(), shadowOf(battle).getNextStartedActivity().getComponent().getClassName());
        assertTrue(battle.isFinishing());
    }

    @Test
    public void leavingTheScreenMarksOnlyThePlayerAndACallAfterwardsChangesNothing() {
        start(true, "match-7", "1");
        // Taking the activity through pause, stop and destroy counts as leaving, which marks only
        // this phone's node.
        controller.pause().stop().destroy();
        TelephonyManager phone = (TelephonyManager) battle.getSystemService(Context.TELEPHONY_SERVICE);
        // A call going off-hook after destroy must write nothing.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertEquals(Boolean.TRUE, AppTestSupport.stored(mine.child("leftBattle")));
        // The check looks at leftBattle directly under BattleRoom, outside any player's node.
        assertNull(AppTestSupport.stored(FirebaseDatabase.getInstance().getReference("BattleRoom").child("leftBattle")));
    }

    @Test
    public void whenThePartnerLeavesTheUserGetsTheWinDialog() {
        start(true, "match-7", "1");
        // The partner setting its own leftBattle is enough to give this phone the win dialog.
        partner.child("leftBattle").setValue(true);
        idle();
        AlertDialog win = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You Win!! \nAdam" + battle.getString(R.string.leave_battle_txt), dialogText(win, R.id.tv_message));
        win.findViewById(R.id.btn_ok).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.posted("destroy_match") != null);
        assertEquals(SearchPlayerActivity.class.getName(), shadowOf(battle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionEPicksAreScoredAndUnlockLikeTheOthers() {
        // Set before start, so the activity opens with the fifth option shown.
        PrefsHelper.setBoolean(AppTestSupport.context(), "e_mode", true);
        start(true, "e-111", "2");
        assertTrue(shown(R.id.e_layout));
        String optionE = AppTestSupport.text(battle, R.id.btnOpt5);
        pick(optionE);
        partnerAnswers(0, optionE);
        assertTrue(shown(R.id.p2ans_e));
        assertTrue(shown(R.id.btnNext));
        // Both picked option E, so player 1 scores only when E holds "Paris", the true answer.
        assertEquals(optionE.equals("Paris") ? "1" : "0", score(R.id.right_p1));
        battle.findViewById(R.id.btnNext).performClick();
        idle();
        assertTrue(battle.currentQuestion.getQuestion().startsWith("#"));
        // The next question is free text, so the option E slot is hidden again.
        assertFalse(shown(R.id.e_layout));

        // The flag is still set from above. The male picks E, and the partner's "Paris" scores for
        // player 2 on this "Test Him" question.
        start(false, "game-4", "2");
        pick(AppTestSupport.text(battle, R.id.btnOpt5));
        partnerAnswers(0, "Paris");
        assertEquals("1", score(R.id.right_p2));
    }
}
