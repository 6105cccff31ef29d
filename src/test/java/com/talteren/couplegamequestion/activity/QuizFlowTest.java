/*
 * Plays the quiz screens under Robolectric against the test server: the level list, subcategories,
 * a played level, its result, the answer review and bookmarked questions. Each activity is built
 * from the intent the previous one started, so every test follows the path a user takes. Static
 * state carries between those steps: Constants.categoryId, the AppUtils counters,
 * PlayActivity.questionList and the level helper. Answers are found by their text rather than
 * their position, because the row a choice sits in can change between visits. A choice is picked
 * by clicking its row and is read back from the background of its letter badge.
 */
package com.talteren.couplegamequestion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talteren.couplegamequestion.AppTestSupport;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import app.config.Constants;
import app.config.model.Question;
import app.question.QuestionFragment;
import app.question.ReviewFragment;

/** The quiz: level list, subcategories, a level played, its result, the review, bookmarks played. */
@RunWith(RobolectricTestRunner.class)
public class QuizFlowTest {

    /**
     * The three tables are parallel: entry i of CHOICES, ROWS and LETTERS is the text, the
     * clickable row and the letter badge of the same answer row.
     */
    private static final int[] CHOICES = {R.id.btnOpt1, R.id.btnOpt2, R.id.btnOpt3, R.id.btnOpt4};
    private static final int[] ROWS = {R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout};
    private static final int[] LETTERS = {R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d};

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // gameType is static and would otherwise carry over from the previous test, so it is reset
        // before each one.
        AppUtils.gameType = 0;
    }

    /**
     * Gives the class name of the next started activity, or null when nothing was started, so a
     * test can assert that a tap led nowhere.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Drawables are compared by the resource they were created from, which is how marked, attended
     * and reviewed states are told apart.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The row (0..3) of the shown page whose choice reads text, or -1. */
    private static int rowOf(Activity quiz, String text) {
        // The first row whose text matches wins; a choice not shown gives -1, and pick or marked
        // then fails with an index exception.
        for (int i = 0; i < CHOICES.length; i++) {
            if (AppTestSupport.text(quiz, CHOICES[i]).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void pick(Activity quiz, String choice) {
        quiz.findViewById(ROWS[rowOf(quiz, choice)]).performClick();
    }

    private static boolean marked(Activity quiz, String choice) {
        // A picked answer shows by its letter badge switching to option_bg.
        return backgroundOf(quiz.findViewById(LETTERS[rowOf(quiz, choice)])) == R.drawable.option_bg;
    }

    /** A level of category 3 ("cate"), loaded from the server. */
    private static PlayActivity playLevel(int level) {
        // categoryId is static and is read when the quiz builds its request, so it must be set
        // before the activity is built.
        Constants.categoryId = 3;
        Intent intent = new Intent().putExtra("fromQue", "cate").putExtra("levelNo", level);
        PlayActivity quiz = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // The pager gets its adapter only once the questions arrive, so after this wait the first
        // page is showing.
        AppTestSupport.idleUntil(() -> quiz.viewPager.getAdapter() != null);
        return quiz;
    }

    @Test
    public void homeQuizButtonListsTheLevelsLockedAboveTheLevelReached() {
        AppTestSupport.loginAs("6", "Mr", "1", "null");
        PrefsHelper.setBoolean(AppTestSupport.context(), "lang_mode", true);
        PrefsHelper.setValue(PrefsHelper.LANGUAGE_ID, "2", AppTestSupport.context());
        // Stores level 3 as reached for category 4 with no subcategory, so on the list rows 1 to 3
        // read Play and row 4 reads Locked.
        LoginActivity.levelHelper.setLevel(4, 0, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears whatever home started during setup, so the next read is the intent started by the
        // tap.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.play_female).performClick();
        Intent levels = shadowOf(main).getNextStartedActivity();
        assertEquals("cate", levels.getStringExtra("fromQue"));

        LevelActivity list = Robolectric.buildActivity(LevelActivity.class, levels).setup().get();
        assertEquals("Celebrity", list.toolbar.getTitle());
        RecyclerView rows = list.recyclerView;
        assertEquals(10, rows.getChildCount());
        assertEquals("Level 3", ((TextView) rows.getChildAt(2).findViewById(R.id.tvLevel)).getText().toString());
        assertEquals("Play", ((TextView) rows.getChildAt(2).findViewById(R.id.tvLock)).getText().toString());
        assertEquals("Locked", ((TextView) rows.getChildAt(3).findViewById(R.id.tvLock)).getText().toString());
        rows.getChildAt(3).performClick();
        assertEquals(list.getString(R.string.msg_level_locked), ShadowToast.getTextOfLatestToast());
        // A locked level shows a toast and starts nothing.
        assertNull(started(list));
        rows.getChildAt(2).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("cate", play.getStringExtra("fromQue"));
        assertEquals(3, play.getIntExtra("levelNo", 0));
    }

    @Test
    public void subcategoryOpensItsLevelsAndTheQuizAsksForTheSubcategory() {
        Constants.categoryId = 3;
        Constants.categoryName = "Test Her";
        SubcategoryActivity subs = Robolectric.buildActivity(SubcategoryActivity.class).setup().get();
        // The subcategory list loads asynchronously from the server; two rows mean the reply has
        // been shown.
        AppTestSupport.idleUntil(() -> subs.recyclerView.getChildCount() == 2);
        assertEquals("3", AppTestSupport.posted("get_subcategory_by_maincategory").get("main_id"));
        assertEquals("Symbols of love", ((TextView) subs.recyclerView.getChildAt(0).findViewById(R.id.tvLevel)).getText().toString());
        subs.recyclerView.getChildAt(0).performClick();
        Intent levels = shadowOf(subs).getNextStartedActivity();
        assertEquals("subCate", levels.getStringExtra("fromQue"));

        LevelActivity list = Robolectric.buildActivity(LevelActivity.class, levels).setup().get();
        assertEquals(2, list.recyclerView.getChildCount());
        list.recyclerView.getChildAt(0).performClick();
        PlayActivity quiz = Robolectric.buildActivity(PlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        AppTestSupport.idleUntil(() -> quiz.viewPager.getAdapter() != null);
        Map<String, String> asked = AppTestSupport.posted("get_questions_by_level");
        assertEquals("1", asked.get("subcategory"));
        assertEquals("1", asked.get("level"));
        // A quiz reached through a subcategory sends the subcategory and the level, but no
        // category key.
        assertFalse(asked.containsKey("category"));
        assertEquals(2, PlayActivity.questionList.size());
    }

    @Test
    public void playALevelMarksAnswersJumpsAndSubmitsTheTotals() {
        // Level 2 is the highest reached in category 3, which is the level played; after
        // submitting, the stored level reads 3.
        LoginActivity.levelHelper.setLevel(3, 0, 2);
        PlayActivity quiz = playLevel(2);
        assertEquals("2", AppTestSupport.posted("get_questions_by_level").get("level"));
        assertEquals("3", AppTestSupport.posted("get_questions_by_level").get("category"));
        assertEquals(3, quiz.viewPager.getAdapter().getCount());
        assertEquals("Which wedding anniversary is the golden one?", AppTestSupport.text(quiz, R.id.txtQuestion));

        pick(quiz, "50th");
        assertTrue(marked(quiz, "50th"));
        // A second tap on the same choice clears it and leaves the question unattended; the third
        // tap picks it again.
        pick(quiz, "50th");
        assertFalse(marked(quiz, "50th"));
        assertFalse(PlayActivity.questionList.get(0).attended);
        pick(quiz, "50th");
        quiz.Next(null);
        pick(quiz, "Jane Austen");
        quiz.Next(null);
        assertEquals("Do couples usually exchange rings at a wedding?", AppTestSupport.text(quiz, R.id.txtQuestion));
        // A two-choice question hides rows c and d and fills only the first two.
        assertEquals(View.GONE, quiz.findViewById(R.id.c_layout).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.d_layout).getVisibility());
        assertEquals("Yes", AppTestSupport.text(quiz, R.id.btnOpt1));
        assertEquals("No", AppTestSupport.text(quiz, R.id.btnOpt2));

        // The sheet numbers each question: the answered second one shows ic_attended_bg and the
        // untouched third bottom_view_bg; tapping a number closes the sheet and moves the pager to
        // it.
        quiz.ShowQuestions(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView numbers = sheet.findViewById(R.id.recyclerView);
        assertEquals(R.drawable.ic_attended_bg, backgroundOf(numbers.getChildAt(1).findViewById(R.id.tvQueNo)));
        assertEquals(R.drawable.bottom_view_bg, backgroundOf(numbers.getChildAt(2).findViewById(R.id.tvQueNo)));
        numbers.getChildAt(0).findViewById(R.id.tvQueNo).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(0, quiz.viewPager.getCurrentItem());
        assertTrue(marked(quiz, "50th"));

        quiz.Submit(null);
        // Three questions give one right and two wrong: the wrong second answer and the unanswered
        // third both count as wrong.
        assertEquals(3, AppUtils.totalQuestions);
        assertEquals(1, AppUtils.correctAnswers);
        assertEquals(2, AppUtils.wrongAnswers);
        assertEquals(3, LoginActivity.levelHelper.getLevel(3, 0));
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2, result.getIntExtra("levelNo", 0));
        assertEquals("cate", result.getStringExtra("fromQue"));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses; any
     * reflection failure becomes an AssertionError, so callers need no throws clause.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Level 2 of category 3 played: the first answer right, the second wrong, the third left. */
    private static CompleteActivity playLevelTwoToTheResult() {
        PlayActivity quiz = playLevel(2);
        pick(quiz, "50th");
        quiz.Next(null);
        pick(quiz, "Jane Austen");
        quiz.Submit(null);
        // The result screen is built from the intent Submit started, so it receives the level
        // number and fromQue of the level played.
        return Robolectric.buildActivity(CompleteActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
    }

    @Test
    public void resultShowsTheRingCountsScoresAndItsButtonsLead() {
        AppTestSupport.loginAs("6", "Mr", "1", "null");
        LoginActivity.userSession.updateNameAndGender(1, "Mr");
        LoginActivity.scoreHelper.insertScore(7, 4);
        AppUtils.gameType = 1; // left from a truth-or-dare round: the quiz sets its own game
        CompleteActivity result = playLevelTwoToTheResult();
        // One right answer out of three gives a progress of 100 / 3, about 33.3.
        assertEquals(100f / 3, (Float) field(result.resultProgress, "currentProgress"), 0.01f);
        assertEquals(View.VISIBLE, result.quizResultLayout.getVisibility());
        assertEquals("1", AppTestSupport.text(result, R.id.right));
        assertEquals("2", AppTestSupport.text(result, R.id.wrong));
        assertEquals(2131165363, shadowOf(result.rightCountText.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(2131165486, shadowOf(result.wrongCountText.getCompoundDrawables()[0]).getCreatedFromResId());
        // Coins and score come from the locally inserted score of 7 and 4.
        assertEquals("7", AppTestSupport.text(result, R.id.tvTtlCoin).trim());
        assertEquals("4", AppTestSupport.text(result, R.id.tvTtlScore).trim());
        assertNotNull(field(result, "reviewManager"));

        result.PlayAgain(null);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        // PlayAgain starts the level after the one played: level 2 leads to 3.
        assertEquals(3, next.getIntExtra("levelNo", 0));
        assertEquals("cate", next.getStringExtra("fromQue"));
        result.Home(null);
        next = shadowOf(result).getNextStartedActivity();
        assertEquals(SearchPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Game is "0" although gameType was 1 before the level, because the quiz set its own game
        // type.
        assertEquals("0", next.getStringExtra("Game"));
        result.RateApp(null);
        assertEquals("market://details?id=com.talteren.couplegamequestion", shadowOf(result).getNextStartedActivity().getDataString());
        result.ShareScore(null);
        // The share intent is wrapped in a chooser, so the text is read from the intent in its
        // EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I have finished Level No : 2 with 1 Score in " + result.getString(R.string.app_name),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void accountScoresComeFromTheServerBesideTheRightPlayer() {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        LoginActivity.userSession.updateNameAndGender(1, "Adam");
        AppUtils.totalQuestions = 2;
        CompleteActivity result = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        // For a server account the scores are fetched with get_user_by_id, so the test waits for
        // the coin field to fill.
        AppTestSupport.idleUntil(() -> !AppTestSupport.text(result, R.id.tvTtlCoin).isEmpty());
        assertEquals("1", AppTestSupport.posted("get_user_by_id").get("id"));
        // player 1 (the user, a man) shows the male score, as on the home screen
        assertEquals("12", AppTestSupport.text(result, R.id.tvTtlCoin).trim());
        assertEquals("9", AppTestSupport.text(result, R.id.tvTtlScore).trim());
        // No review manager is created on this path, unlike the played-level result above.
        assertNull(field(result, "reviewManager"));
    }

    @Test
    public void reviewShowsEachChoiceBesideTheRightAnswer() {
        CompleteActivity result = playLevelTwoToTheResult();
        result.ReviewAnswers(null);
        Intent intent = shadowOf(result).getNextStartedActivity();
        // "regular" marks a review of a played level; the bookmark flow below uses "bookmark".
        assertEquals("regular", intent.getStringExtra("from"));
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        assertEquals(3, review.viewPager.getAdapter().getCount());
        // The chosen right answer gets right_gradient, and no status line is shown for an answered
        // question.
        assertEquals(R.drawable.right_gradient, backgroundOf(review.findViewById(ROWS[rowOf(review, "50th")])));
        assertEquals(View.GONE, review.findViewById(R.id.tvQStatus).getVisibility());
        review.Next(null);
        // A wrong pick gets wrong_gradient while the right answer beside it gets right_gradient.
        assertEquals(R.drawable.wrong_gradient, backgroundOf(review.findViewById(ROWS[rowOf(review, "Jane Austen")])));
        assertEquals(R.drawable.right_gradient, backgroundOf(review.findViewById(ROWS[rowOf(review, "William Shakespeare")])));
        review.Next(null);
        // The unanswered third question shows the status line, the right answer in row a and the
        // other row plain with answer_bg.
        assertEquals(View.VISIBLE, review.findViewById(R.id.tvQStatus).getVisibility());
        assertEquals(R.drawable.right_gradient, backgroundOf(review.findViewById(R.id.a_layout)));
        assertEquals(R.drawable.answer_bg, backgroundOf(review.findViewById(R.id.b_layout)));
    }

    @Test
    public void bookmarkedQuestionsPlayAndLeadToTheirReview() {
        AppTestSupport.loginAs("1", "Adam", "1", "2");
        BookmarkList list = Robolectric.buildActivity(BookmarkList.class).setup().get();
        // The static bookmark list is filled asynchronously; two entries mean the server reply has
        // been handled.
        AppTestSupport.idleUntil(() -> BookmarkList.bookmarks != null && BookmarkList.bookmarks.size() == 2);
        list.findViewById(R.id.btnPlay).performClick();
        BookmarkPlay play = Robolectric.buildActivity(BookmarkPlay.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Which is the largest ocean on Earth?", AppTestSupport.text(play, R.id.txtQuestion));
        pick(play, "Pacific");
        play.Next(null);
        pick(play, "Tulip");
        play.Submit(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the right and wrong counts: one each for the two answers given.
        assertEquals(play.getString(R.string.label_right) + " 1\n" + play.getString(R.string.label_wrong) + " 1",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's button before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent review = shadowOf(play).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("bookmark", review.getStringExtra("from"));
    }

    @Test
    public void aClearedOrRevisitedAnswerIsWhatThePageShows() {
        PlayActivity quiz = playLevel(2);
        Question golden = PlayActivity.questionList.get(0);
        pick(quiz, "50th");
        int firstRow = rowOf(quiz, "50th");
        // come back until the shuffle has put the pick under another letter
        for (int i = 0; i < 40 && rowOf(quiz, "50th") == firstRow; i++) {
            quiz.Next(null);
            quiz.Previous(null);
        }
        assertTrue(marked(quiz, "50th"));
        // Tapping the choice under its new letter still clears it, so the selection follows the
        // answer text rather than the row.
        pick(quiz, "50th");
        assertFalse(golden.attended);
        assertFalse(marked(quiz, "50th"));
        quiz.Next(null);
        // Revisiting the page after the clear still shows nothing marked, so the cleared state is
        // kept with the question.
        quiz.Previous(null);
        assertFalse(marked(quiz, "50th"));
        // A wrong pick makes the question attended but not correct.
        pick(quiz, "10th");
        assertTrue(golden.attended);
        assertFalse(golden.isCorrect());
    }

    /** Shows the fragment as the only page of the activity's pager. */
    private static void showPage(AppCompatActivity activity, ViewPager pager, Fragment page) {
        // The adapter returns the same ready-made fragment as its single page, so the pager shows
        // exactly the page under test.
        pager.setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return page;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
    }

    /** As after a rotation: the system makes each page by its no-argument constructor and hands it its saved arguments. */
    @Test
    public void pagesThatTheSystemRecreatesShowTheirQuestionAgain() {
        PlayActivity quiz = playLevel(2);
        // Built by the no-argument constructor and given only the arguments from newInstance, as
        // the system would do; the page must rebuild its question from those arguments alone.
        QuestionFragment page = new QuestionFragment();
        page.setArguments(QuestionFragment.newInstance(1, PlayActivity.questionList).getArguments());
        showPage(quiz, quiz.viewPager, page);
        assertEquals(PlayActivity.questionList.get(1).getQuestion(), AppTestSupport.text(quiz, R.id.txtQuestion));
        pick(quiz, "Jane Austen");
        assertTrue(PlayActivity.questionList.get(1).attended);

        // The review reads the questions the quiz left in the shared list, including the answer
        // picked on the recreated page.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent().putExtra("from", "regular")).setup().get();
        ReviewFragment reviewed = new ReviewFragment();
        reviewed.setArguments(ReviewFragment.newInstance(1, review.questions).getArguments());
        showPage(review, review.viewPager, reviewed);
        assertEquals(R.drawable.wrong_gradient, backgroundOf(review.findViewById(ROWS[rowOf(review, "Jane Austen")])));
    }
}
