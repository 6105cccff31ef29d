/*
 * Drives DailyActivity through whole daily quizzes under Robolectric, against the quiz server that
 * AppTestSupport starts, using only the main looper's clock to move time forward. Each test starts
 * the activity through start(), which waits until a question has loaded or the no-connection
 * layout is showing. The test then plays by clicking rows found by answer text, or calls the
 * lifeline methods directly. It checks the screen, the played tones, the static coin and timer
 * state and the requests the server received. setUp clears the static coins, the paused time and
 * the recorded tones, because DailyActivity and Constants keep them across tests.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import app.config.Constants;
import gameserver.GameServer;

/** The daily quiz: DailyActivity opened with "fromQue", played against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyQuizTest {

    /**
     * Parallel arrays for the option rows A to E: the same index picks a row, its audience-poll
     * bar and its answer text, so one index found in TEXTS works for the other two.
     */
    private static final int[] ROWS = {R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout, R.id.e_layout};
    private static final int[] BARS = {R.id.progress_A, R.id.progress_B, R.id.progress_C, R.id.progress_D, R.id.progress_E};
    private static final int[] TEXTS = {R.id.btnOpt1, R.id.btnOpt2, R.id.btnOpt3, R.id.btnOpt4, R.id.btnOpt5};

    /**
     * Kept by start() so that tests can pause, resume or destroy the same activity they are
     * playing.
     */
    private ActivityController<DailyActivity> controller;

    /**
     * Constants and ShadowToneGenerator are static, so values left by an earlier test, such as
     * coins or a paused countdown, would change timers and lifeline costs here.
     */
    @Before
    public void setUp() {
        AppTestSupport.startServer();
        Constants.pausedRemainingMillis = 0;
        Constants.totalCoins = 0;
        ShadowToneGenerator.reset();
    }

    private DailyActivity start() {
        return start(new Intent(AppTestSupport.context(), DailyActivity.class).putExtra("fromQue", "daily"));
    }

    private DailyActivity start(Intent intent) {
        controller = Robolectric.buildActivity(DailyActivity.class, intent).setup();
        DailyActivity daily = controller.get();
        // Waiting for either outcome lets the failed-load and no-quiz tests return as well,
        // instead of waiting for a question that never comes.
        AppTestSupport.idleUntil(() -> daily.currentQuestion != null || daily.noConnectionLayout.getVisibility() == View.VISIBLE);
        return daily;
    }

    /**
     * Moves the main looper's clock, so countdowns and the delay after an answer run without real
     * waiting.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The shown row holding the right answer (right) or the first other shown row. */
    private static int index(DailyActivity daily, boolean right) {
        // The comparison ignores case, and a row counts only while it is shown, so hidden E rows
        // and two-option questions are skipped. With "Pacific" as the true answer on row C and
        // right true, rows A and B are wrong and i = 2 is returned.
        for (int i = 0; i < ROWS.length; i++) {
            boolean isRight = AppTestSupport.text(daily, TEXTS[i]).equalsIgnoreCase(daily.currentQuestion.getTrueAnswer());
            if (daily.findViewById(ROWS[i]).isShown() && isRight == right) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    /** How many of rows A to D 50/50 has taken away. */
    private static int hiddenRows(DailyActivity daily) {
        int hidden = 0;
        // Only rows A to D are counted, because E is not shown on four-option questions. A row
        // taken away by 50/50 stays in the layout but stops being clickable.
        for (int i = 0; i < 4; i++) {
            hidden += daily.findViewById(ROWS[i]).isClickable() ? 0 : 1;
        }
        return hidden;
    }

    private static View row(DailyActivity daily, boolean right) {
        return daily.findViewById(ROWS[index(daily, right)]);
    }

    private static float share(DailyActivity daily, int bar) throws Exception {
        // Reads the bar's private currentProgress by reflection as a Float, the share the audience
        // poll gave that option.
        return (Float) field(daily.findViewById(bar), "currentProgress");
    }

    private static void answer(DailyActivity daily, boolean right) {
        row(daily, right).performClick();
        // One second covers the delay after an answer, so the next question (or the result screen
        // after the last) is in place when this returns.
        pass(1000);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static int ringColour() throws Exception {
        // DailyActivity.timerView is static, so this reads the ring of whichever daily screen was
        // built last.
        return ((Paint) field(DailyActivity.timerView, "arcPaint")).getColor();
    }

    private static int lastTone() {
        // Throws if no tone has been played yet; the callers use it only after an answer.
        return ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type();
    }

    private static Map<String, String> sent(String action) {
        // Waits until the server has received the action, because these posts finish on later
        // looper turns than the click that caused them.
        AppTestSupport.idleUntil(() -> AppTestSupport.posted(action) != null);
        return AppTestSupport.posted(action);
    }

    @Test
    public void theHomeScreensPlayRowOpensTheDailyQuiz() {
        AppTestSupport.loginAs("4", "Lea", "0", "null");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row opens DailyActivity with "fromQue" set to "daily", and that same intent is then
        // started to prove it loads the quiz.
        main.findViewById(R.id.tvSearchLyt).performClick();
        Intent daily = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals("daily", daily.getStringExtra("fromQue"));
        assertEquals("Which is the largest ocean on Earth?", AppTestSupport.text(start(daily), R.id.txtQuestion));
    }

    @Test
    public void loadShowsTheFirstQuestionWithItsOptionsAndCountdown() throws Exception {
        DailyActivity daily = start();
        assertNotNull(AppTestSupport.posted("get_daily_quiz"));
        assertEquals("1", AppTestSupport.text(daily, R.id.tvIndex));
        assertEquals("Which is the largest ocean on Earth?", AppTestSupport.text(daily, R.id.txtQuestion));
        assertEquals(new HashSet<>(Arrays.asList("Pacific", "Atlantic", "Indian", "Arctic")), new HashSet<>(Arrays.asList(
                AppTestSupport.text(daily, R.id.btnOpt1), AppTestSupport.text(daily, R.id.btnOpt2),
                AppTestSupport.text(daily, R.id.btnOpt3), AppTestSupport.text(daily, R.id.btnOpt4))));
        assertTrue(daily.findViewById(R.id.d_layout).isShown());
        assertFalse(daily.findViewById(R.id.e_layout).isShown());

        // At 10 s the ring is still white and the remaining progress is below its maximum. At 55 s
        // of the countdown the test expects it to have turned red.
        pass(10000);
        assertEquals(Color.parseColor(Constants.whiteColor), ringColour());
        int left = (Integer) field(DailyActivity.timerView, "currentProgress");
        assertTrue(left < (Integer) field(DailyActivity.timerView, "maxProgress"));
        pass(45000);
        assertEquals(Color.RED, ringColour());
    }

    @Test
    public void optionRowsFollowOptionEModeAndTwoOptionQuestions() {
        // With e_mode on, the E row shows the fifth option. The two-option question that comes
        // fourth then shows only rows A and B, with "Yes" on A.
        PrefsHelper.setBoolean(AppTestSupport.context(), "e_mode", true);
        DailyActivity daily = start();
        assertTrue(daily.findViewById(R.id.e_layout).isShown());
        assertTrue(AppTestSupport.shownTexts(daily.findViewById(R.id.e_layout)).contains(daily.currentOptions.get(4)));
        answer(daily, true);
        answer(daily, true);
        answer(daily, true);
        assertEquals("Is the Sun a star?", AppTestSupport.text(daily, R.id.txtQuestion));
        assertTrue(daily.findViewById(R.id.b_layout).isShown());
        assertFalse(daily.findViewById(R.id.c_layout).isShown());
        assertFalse(daily.findViewById(R.id.e_layout).isShown());
        assertEquals("Yes", AppTestSupport.text(daily, R.id.btnOpt1));
    }

    @Test
    public void fiftyFiftyOnAFourOptionQuestionInOptionEModeTakesTwoWrongOptions() {
        PrefsHelper.setBoolean(AppTestSupport.context(), "e_mode", true);
        // Four coins pay for exactly one 50/50 here.
        Constants.totalCoins = 4;
        DailyActivity daily = start();
        answer(daily, true);
        answer(daily, true);
        assertEquals("Which planet is known as the Red Planet?", AppTestSupport.text(daily, R.id.txtQuestion));
        assertFalse(daily.findViewById(R.id.e_layout).isShown());
        // As if the shuffle had put the right answer on row C.
        TextView right = daily.findViewById(TEXTS[index(daily, true)]);
        TextView c = daily.findViewById(R.id.btnOpt3);
        CharSequence onC = c.getText();
        c.setText(right.getText());
        right.setText(onC);

        daily.FiftyFifty(daily.findViewById(R.id.lifelines));
        // Two of the three wrong rows A to D go, C stays, and E is not involved because it is
        // hidden on this question.
        assertEquals(2, hiddenRows(daily));
        assertTrue(daily.findViewById(R.id.c_layout).isClickable());
    }

    @Test
    public void answersAreGradedAndTheNextQuestionFollows() {
        DailyActivity daily = start();
        View right = row(daily, true);
        right.performClick();
        // The row's background and the tone change at once on the click. The score and the right
        // or wrong counter also update before the one-second pass that brings the next question.
        assertEquals(R.drawable.right_gradient, shadowOf(right.getBackground()).getCreatedFromResId());
        assertEquals(ToneGenerator.TONE_PROP_ACK, lastTone());
        assertEquals(1, daily.score);
        assertEquals("1", AppTestSupport.text(daily, R.id.txtTrueQuestion));
        pass(1000);
        assertEquals("2", AppTestSupport.text(daily, R.id.tvIndex));

        View wrong = row(daily, false);
        wrong.performClick();
        assertEquals(R.drawable.wrong_gradient, shadowOf(wrong.getBackground()).getCreatedFromResId());
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(1, daily.score);
        assertEquals("1", AppTestSupport.text(daily, R.id.txtFalseQuestion));
        pass(1000);
        assertEquals("3", AppTestSupport.text(daily, R.id.tvIndex));
    }

    @Test
    public void aTimeOutCountsAsWrongAndMovesOn() {
        DailyActivity daily = start();
        // After 59 s the first question is still up. By 60.2 s it has timed out, counted as wrong
        // and not right, and question 2 is showing.
        pass(59000);
        assertEquals("1", AppTestSupport.text(daily, R.id.tvIndex));
        pass(1200);
        assertEquals("1", AppTestSupport.text(daily, R.id.txtFalseQuestion));
        assertEquals("0", AppTestSupport.text(daily, R.id.txtTrueQuestion));
        assertEquals("2", AppTestSupport.text(daily, R.id.tvIndex));
    }

    @Test
    public void lifelinesArePaidInCoinsOncePerQuiz() throws Exception {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        // Twelve coins fund every lifeline once: poll 4 leaves 8, 50/50 4 leaves 4, reset 2 leaves
        // 2 and skip 2 leaves 0. Since a user is logged in, each balance is posted as
        // set_user_coins for user 1.
        Constants.totalCoins = 12;
        DailyActivity daily = start();
        View lifeline = daily.findViewById(R.id.lifelines);

        daily.AudiencePoll(lifeline);
        assertEquals("8", sent("set_user_coins").get("coins"));
        assertEquals("1", AppTestSupport.posted("set_user_coins").get("user_id"));
        int right = index(daily, true);
        float rightShare = share(daily, BARS[right]);
        // The poll shows bars A to D and gives the right option the largest share, with ties
        // allowed.
        for (int i = 0; i < 4; i++) {
            assertTrue(daily.findViewById(BARS[i]).isShown());
            assertTrue(share(daily, BARS[i]) <= rightShare);
        }

        daily.FiftyFifty(lifeline);
        assertEquals(4, Constants.totalCoins);
        assertEquals(2, hiddenRows(daily));
        assertTrue(daily.findViewById(ROWS[right]).isClickable());

        // The reset at 50 s restarts the countdown, so 30 s more, 80 s in all, passes without a
        // timeout being counted.
        pass(50000);
        daily.ResetTimer(lifeline);
        assertEquals(2, Constants.totalCoins);
        pass(30000);
        assertEquals("0", AppTestSupport.text(daily, R.id.txtFalseQuestion));

        // Skipping moves to question 2 without counting it right or wrong and leaves the score at
        // 0. The last balance of 0 coins must still reach the server.
        daily.SkipQuestion(lifeline);
        assertEquals(0, Constants.totalCoins);
        AppTestSupport.idleUntil(() -> GameServer.requests().stream().anyMatch(r -> "1".equals(r.get("set_user_coins")) && "0".equals(r.get("coins"))));
        assertEquals("2", AppTestSupport.text(daily, R.id.tvIndex));
        assertEquals("0", AppTestSupport.text(daily, R.id.txtTrueQuestion));
        assertEquals("0", AppTestSupport.text(daily, R.id.txtFalseQuestion));
        assertEquals(0, daily.score);
    }

    @Test
    public void aLifelineWithoutCoinsOrUsedAlreadyShowsItsDialog() {
        // Five coins cover one 50/50 and leave 1. With no user logged in, no balance is posted.
        Constants.totalCoins = 5;
        DailyActivity daily = start();
        View lifeline = daily.findViewById(R.id.lifelines);
        daily.FiftyFifty(lifeline);
        assertEquals(1, Constants.totalCoins);
        assertNull(AppTestSupport.posted("set_user_coins"));

        // A second 50/50 in the same quiz shows the dialog with an ok button and takes no coins.
        daily.FiftyFifty(lifeline);
        AlertDialog used = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(used.findViewById(R.id.ok));
        used.findViewById(R.id.ok).performClick();
        assertEquals(1, Constants.totalCoins);

        // A reset costing 2 with only 1 coin left shows the dialog offering watch_now instead.
        // Nothing is charged and the reset is not marked as used.
        daily.ResetTimer(lifeline);
        AlertDialog coins = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(coins.findViewById(R.id.watch_now));
        assertTrue(coins.isShowing());
        assertEquals(1, Constants.totalCoins);
        assertFalse(PrefsHelper.isResetTimerUsed(daily));
    }

    @Test
    public void theBookmarkMarksAndUnmarksTheQuestion() {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        DailyActivity daily = start();
        RoboMenuItem item = new RoboMenuItem(R.id.bookmark);
        // The first selection marks question 301 for user 1 with status 1 and titles the item
        // "mark". The second sends status 0, titles it "unmark" and clears the stored flag.
        daily.onOptionsItemSelected(item);
        Map<String, String> mark = sent("set_bookmark");
        assertEquals("1", mark.get("status"));
        assertEquals("301", mark.get("question_id"));
        assertEquals("1", mark.get("user_id"));
        assertEquals("mark", item.getTitle());

        daily.onOptionsItemSelected(item);
        AppTestSupport.idleUntil(() -> "0".equals(AppTestSupport.posted("set_bookmark").get("status")));
        assertEquals("unmark", item.getTitle());
        assertFalse(PrefsHelper.getBoolean("question_301", daily));
    }

    @Test
    public void theLastAnswerSendsTheTotalsAndShowsTheResult() {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        // Four right of five with 10 coins to start: the ratio is 4 * 100 / 5 = 80, 4 coins are
        // earned and the posted balance is 10 + 4 = 14. The leaderboard score is the 4 right
        // answers.
        Constants.totalCoins = 10;
        DailyActivity daily = start();
        answer(daily, true);
        answer(daily, false);
        answer(daily, true);
        answer(daily, true);
        answer(daily, true);

        Intent result = shadowOf(daily).getNextStartedActivity();
        assertEquals(DailyCompleteActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("daily", result.getStringExtra("fromQue"));
        // After the fifth answer's delay, DailyActivity opens the result screen and finishes
        // itself.
        assertTrue(daily.isFinishing());
        assertEquals("4", sent("set_monthly_leaderboard").get("score"));
        Map<String, String> statistics = sent("set_users_statistics");
        assertEquals("5", statistics.get("questions_answered"));
        assertEquals("4", statistics.get("correct_answers"));
        assertEquals("80", statistics.get("ratio"));
        assertEquals("14", statistics.get("coins"));

        // The result screen reads its figures from the started intent and the shared state: 4
        // right, 1 wrong, 80%, 4 coins and a score of 4.
        DailyCompleteActivity shown = Robolectric.buildActivity(DailyCompleteActivity.class, result).setup().get();
        assertEquals("4", AppTestSupport.text(shown, R.id.right));
        assertEquals("1", AppTestSupport.text(shown, R.id.wrong));
        assertEquals("80%", AppTestSupport.text(shown, R.id.tvPercent));
        assertEquals("4", AppTestSupport.text(shown, R.id.tvTtlCoin));
        assertEquals("4", AppTestSupport.text(shown, R.id.tvTtlScore));
        shown.findViewById(R.id.btnHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fortyPercentEarnsTheSecondBandAndAGuestSendsNothing() {
        // Two right of five gives 40%, which earns 2 coins in this band. No user is logged in, so
        // neither leaderboard nor statistics are posted.
        DailyActivity daily = start();
        answer(daily, true);
        answer(daily, true);
        answer(daily, false);
        answer(daily, false);
        answer(daily, false);
        assertEquals(DailyCompleteActivity.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AppUtils.coinsEarned);
        assertEquals(2, Constants.totalCoins);
        assertNull(AppTestSupport.posted("set_monthly_leaderboard"));
        assertNull(AppTestSupport.posted("set_users_statistics"));
    }

    @Test
    public void backAsksFirstAndPauseKeepsTheRemainingTime() {
        DailyActivity daily = start();
        // Time spent paused does not count: 20 s, then 60 s paused, then 38 s is only 58 s of
        // countdown and no timeout. 3 s more passes the limit, and the first wrong answer is
        // counted.
        pass(20000);
        controller.pause();
        pass(60000);
        controller.resume();
        pass(38000);
        assertEquals("0", AppTestSupport.text(daily, R.id.txtFalseQuestion));
        pass(3000);
        assertEquals("1", AppTestSupport.text(daily, R.id.txtFalseQuestion));

        pass(30000);
        // The exit question appears over the running quiz. After No, the quiz continues, and the
        // second question has timed out too by the time 30.5 s more have passed.
        daily.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(daily.getString(R.string.exit_msg), shadowOf(ask).getMessage().toString());
        pass(30000);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(30500);
        assertEquals("2", AppTestSupport.text(daily, R.id.txtFalseQuestion));

        daily.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes finishes the screen only after the looper runs the queued work, so pass(0) flushes
        // it.
        pass(0);
        assertTrue(daily.isFinishing());
    }

    @Test
    public void duringTheDelayAfterAnAnswerTheMicAndLifelinesTakeTheShownQuestion() throws Exception {
        Constants.totalCoins = 8;
        DailyActivity daily = start();
        View lifeline = daily.findViewById(R.id.lifelines);
        String first = daily.currentQuestion.getQuestion();
        int right = index(daily, true);
        // During the one-second delay after an answer, the mic and the poll must use the question
        // still shown, not the next one. The poll gives the right option a share of at least 45.
        row(daily, false).performClick();
        daily.findViewById(R.id.imgMic).performClick();
        assertEquals(first, shadowOf(daily.textToSpeech).getLastSpokenText());
        daily.AudiencePoll(lifeline);
        assertTrue(share(daily, BARS[right]) >= 45);
        pass(1000);
        answer(daily, true);
        answer(daily, true);
        answer(daily, true);

        // The last answer: the index is past the list until the result screen opens.
        String last = daily.currentQuestion.getQuestion();
        row(daily, true).performClick();
        daily.findViewById(R.id.imgMic).performClick();
        assertEquals(last, shadowOf(daily.textToSpeech).getLastSpokenText());
        // A 50/50 on the last question, after its answer, must not stop the result screen from
        // opening once the delay ends.
        daily.FiftyFifty(lifeline);
        pass(1000);
        assertEquals(DailyCompleteActivity.class.getName(), shadowOf(daily).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheDelayAfterAnAnswerStopsTheQuiz() {
        DailyActivity daily = start();
        // A pause and resume between questions must leave text-to-speech running, or the mic would
        // stop working for the rest of the quiz.
        answer(daily, true);
        controller.pause();
        controller.resume();
        assertFalse(shadowOf(daily.textToSpeech).isShutdown());

        // Question 2 is answered, and the screen is then left and destroyed inside the one-second
        // delay.
        row(daily, true).performClick();
        daily.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sound files open, as on a phone, for the players onDestroy makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller.pause().stop().destroy();
        // Seventy seconds is longer than a countdown and the delay together. Afterwards the second
        // question is still current, no result screen was started and no timeout was counted.
        pass(70000);
        assertEquals(DailyActivity.questions.get(1), daily.currentQuestion);
        assertNull(shadowOf(daily).getNextStartedActivity());
        assertEquals("0", AppTestSupport.text(daily, R.id.txtFalseQuestion));
    }

    @Test
    public void aFailedLoadOffersRetryWhichLoadsTheQuiz() throws Exception {
        // With the server down, the load fails and the check layout shows the no-internet message
        // while the toolbar stays visible. Retry after a restart loads question 1.
        AppTestSupport.serverDown();
        DailyActivity daily = start();
        assertTrue(daily.findViewById(R.id.checkLayout).isShown());
        assertTrue(daily.toolbar.isShown());
        assertEquals(daily.getString(R.string.msg_no_internet), AppTestSupport.text(daily, R.id.tvNoConnection));

        AppTestSupport.startServer();
        daily.findViewById(R.id.btnTry).performClick();
        AppTestSupport.idleUntil(() -> daily.currentQuestion != null);
        assertFalse(daily.findViewById(R.id.checkLayout).isShown());
        assertEquals("Which is the largest ocean on Earth?", AppTestSupport.text(daily, R.id.txtQuestion));
    }

    @Test
    public void noDailyQuizShowsItsStateAndBackLeaves() {
        // With lang_mode on, the stored language id is sent with the request. The server has no
        // quiz for id 9, so the screen shows the not-enough-questions message and a go-back
        // button.
        PrefsHelper.setBoolean(AppTestSupport.context(), "lang_mode", true);
        PrefsHelper.setValue(PrefsHelper.LANGUAGE_ID, "9", AppTestSupport.context());
        DailyActivity daily = start();
        assertEquals("9", AppTestSupport.posted("get_daily_quiz").get("language_id"));
        assertTrue(daily.findViewById(R.id.checkLayout).isShown());
        assertEquals(daily.getString(R.string.no_enough_questiondaily), AppTestSupport.text(daily, R.id.tvNoConnection));
        assertEquals(daily.getString(R.string.go_back), AppTestSupport.text(daily, R.id.btnTry));
        // In this state back leaves at once, without the exit dialog.
        daily.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(daily.isFinishing());
    }
}
