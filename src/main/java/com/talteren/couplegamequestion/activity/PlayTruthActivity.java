/*
 * Runs a two-player truth-or-dare round. initViews fetches the female question list from the
 * server, and a successful reply then fetches the male list, with category values chosen by the
 * stored language id. The truth and dare buttons call loadNextQuestion, which takes the next entry
 * for the current turn and restarts QuestionTimer. The next button flips the turn or, once any
 * truth or dare index reaches its list's end, submits both scores and opens CompleteActivity.
 * QuestionTimer keeps the time left in a static field, which dialogs, onPause and onResume use to
 * stop and restart the countdown.
 */
package com.talteren.couplegamequestion.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.config.Constants;
import app.config.model.Question;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AudienceProgress;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.TouchImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayTruthActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this instance in onCreate. confirmExit casts it back to PlayTruthActivity to finish
     * the screen, so it must point at a live PlayTruthActivity whenever an exit is confirmed.
     */
    public static Context currentActivity;
    /**
     * The option views are static so that the static updateTextSizes can reach them. They stay
     * null until initViews assigns them, which is why updateTextSizes checks each one.
     */
    public static TextView optionButton1;
    public static TextView optionButton2;
    public static TextView optionButton3;
    public static TextView optionButton4;
    public static TextView optionButton5;
    public static TextView questionText;
    public static TextView questionTextSecondary;
    public static TextView questionIndexText;
    public static TextView nextButtonText;
    public static TextView indexQuestionText;
    public static ArrayList<String> bookmarkList;
    /**
     * Replaced with empty lists in onCreate, then replaced again by each successful loadQuestions
     * reply. The next button compares the truth and dare indices with the sizes of these lists.
     */
    public static ArrayList<Question> maleQuestions;
    public static ArrayList<Question> femaleQuestions;
    public static TextView noConnectionText;
    /**
     * Milliseconds left on the running QuestionTimer, written by every onTick. A value of 0 means
     * there is nothing to resume, and every resume path checks for that before building a new
     * timer from it.
     */
    public static long remainingTimeMillis = 0;
    /**
     * The one timer in use. Every restart builds a new QuestionTimer into this field, so
     * cancelTimer has to run first or the old timer keeps ticking alongside the new one.
     */
    public static QuestionTimer currentTimer;
    public TextSwitcher pointsSwitcherA;
    public TextSwitcher pointsSwitcherB;
    public Animation fadeOutAnimation;
    public Animation fiftyFiftyAnimation;
    public TextView optionA;
    public TextView optionB;
    public TextView optionC;
    /**
     * Cleared to false when either button of the online coin dialog closes it.
     */
    public boolean isWatchingAd;
    public TextView optionD;
    public TextView optionE;
    public NetworkImageView player1Image;
    public TextView scoreText;
    public NetworkImageView player2Image;
    public NetworkImageView optionAImage;
    public NetworkImageView optionBImage;
    public NetworkImageView optionCImage;
    public NetworkImageView optionDImage;
    public ScrollView mainScrollView;
    public ScrollView questionScrollView;
    /**
     * Read from the "levelNo" intent extra, defaulting to 1, and only passed on to
     * CompleteActivity. Question requests send AppUtils.levelNo instead.
     */
    public int levelNumber;
    public ImageView turnImage;
    public ImageView scoreImage;
    public ImageView heartImage;
    public RelativeLayout optionALayout;
    public RelativeLayout optionBLayout;
    public RelativeLayout optionCLayout;
    public RelativeLayout optionDLayout;
    public RelativeLayout optionELayout;
    public ImageView nextQuestionImage;
    public ImageView validImage;
    public RelativeLayout innerLayout;
    public RelativeLayout checkLayout;
    public RelativeLayout bulbOptionA;
    public RelativeLayout bulbOptionB;
    public RelativeLayout bulbOptionC;
    public RelativeLayout bulbOptionD;
    public RelativeLayout bulbPartnerAnswer;
    public Button retryButton;
    public LinearLayout partnerAnswerPanel;
    public LinearLayout answerEditPanel;
    public LinearLayout playerAnswerPanel;
    public LinearLayout selectButtonsPanel;
    /**
     * Counts successful SkipQuestion uses. resetCounters puts it back to 0.
     */
    public int skipCount = 0;
    /**
     * Option number from 1 to 5 that the poll and fifty-fifty code map onto the option views. Any
     * other value matches none of their branches.
     */
    public int selectedOption = 0;
    /**
     * Points earned through likes on male turns. They are shown in firstScoreSwitcher and sent as
     * the male score. secondScore holds the female-turn points and is shown and sent the same way.
     */
    public int firstScore = 0;
    public int secondScore = 0;
    /**
     * Counts likes for the round. resetCounters clears it.
     */
    public int likeCount = 0;
    /**
     * maleTruthIndex and maleDareIndex walk maleQuestions on male turns, and femaleTruthIndex and
     * femaleDareIndex walk femaleQuestions on female turns. Each only grows, and the round ends as
     * soon as any of them reaches its list's size.
     */
    public int maleTruthIndex = 0;
    public int maleDareIndex = 0;
    public int femaleTruthIndex = 0;
    public int femaleDareIndex = 0;
    public TextSwitcher firstScoreSwitcher;
    public TextSwitcher secondScoreSwitcher;
    /**
     * Taken from the user session in onCreate and forced to false when MainActivity.defaultFlag is
     * set.
     */
    public boolean adsEnabled = true;
    /**
     * The "fromQue" intent extra. loadQuestions' getParams calls equals on it, so it must be
     * non-null by the time a request is sent. It is forwarded unchanged to CompleteActivity.
     */
    public String sourceScreen;
    /**
     * Endless scale pulses on the two turn signs. Both run all the time, and only visibility
     * decides which sign the players see.
     */
    public ObjectAnimator maleSignPulse;
    public ObjectAnimator femaleSignPulse;
    /**
     * The question shown for the current turn. It keeps its previous value when loadNextQuestion
     * finds no entry left.
     */
    public Question currentQuestion;
    /**
     * Flipped by the next button before each turn. True shows the male sign and draws from
     * maleQuestions. False shows the female sign and draws from femaleQuestions.
     */
    public boolean isMaleTurn = false;
    /**
     * Limits likes to one per question. loadNextQuestion clears it and the like button sets it.
     */
    public boolean hasLiked = false;
    public TextView partnerAnswerText;
    public TextView playerAnswerText;
    public TextView playerTurnText;
    public TextView maleSignText;
    public TextView femaleSignText;
    /**
     * Volley image loader shared through AppController. The NetworkImageView fields need it for
     * setImageUrl.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Text size read from preferences in onCreate before initViews runs, because initViews passes
     * it to updateTextSizes.
     */
    int textSizeLevel;
    RelativeLayout playLayout;
    RelativeLayout questionLayout;
    RelativeLayout truthButtonLayout;
    RelativeLayout dareButtonLayout;
    RelativeLayout partnerAnswerLayout;
    NetworkImageView partnerAnswerImage;
    NetworkImageView playerAnswerImage;
    ImageView likeButton;
    TextView namePlayer1Text;
    TextView namePlayer2Text;
    TouchImageView questionImage;
    ProgressBar loadingBar;
    ProgressBar imageProgress;
    private AudienceProgress audienceProgressA;
    private AudienceProgress audienceProgressB;
    private AudienceProgress audienceProgressC;
    private AudienceProgress audienceProgressD;
    private AudienceProgress audienceProgressE;
    public TextToSpeech textToSpeech;
    public TextInputLayout answerInputLayout;
    public TextInputEditText answerEditText;
    private Animation rightAnswerAnimation;
    /**
     * Builds the child TextViews of a TextSwitcher in large, top-centred text in the female_turn
     * colour. A TextSwitcher needs a factory before its first setText, so onCreate installs the
     * factories before any score is written.
     */
    private ViewSwitcher.ViewFactory femaleViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(PlayTruthActivity.this);
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            textView.setTextAppearance(PlayTruthActivity.this, android.R.style.TextAppearance_Large);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.female_turn));
            return textView;
        }
    };
    /**
     * Same as femaleViewFactory but uses the male_turn colour. Only firstScoreSwitcher uses it.
     */
    private ViewSwitcher.ViewFactory maleViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(PlayTruthActivity.this);
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            textView.setTextAppearance(PlayTruthActivity.this, android.R.style.TextAppearance_Large);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.male_turn));
            return textView;
        }
    };

    {
        new Handler();
    }

    /**
     * Lowercases the code and applies it as the locale of this activity's resources. API 17 and up
     * use setLocale, and older versions assign the locale field. Only strings read after the call
     * follow the new locale.
     */
    private void setAppLocale(String localeString) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(new Locale(localeString.toLowerCase()));

        } else {
            configuration.locale = new Locale(localeString.toLowerCase());
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * setTextSize with a plain number uses scaled-pixel units, so the value follows the user's
     * font scale. Each view is checked for null because this can run before initViews has assigned
     * the static fields.
     */
    public static void updateTextSizes(int textSize) {
        if (optionButton1 != null)
            optionButton1.setTextSize(textSize);
        if (optionButton2 != null)
            optionButton2.setTextSize(textSize);
        if (optionButton3 != null)
            optionButton3.setTextSize(textSize);
        if (optionButton4 != null)
            optionButton4.setTextSize(textSize);
        if (optionButton5 != null)
            optionButton5.setTextSize(textSize);
        if (questionTextSecondary != null)
            questionTextSecondary.setTextSize(textSize);
    }

    /**
     * Hides the four option bulbs whenever a new question loads. bulbPartnerAnswer is not touched
     * here.
     */
    private void hideBulbOptions() {
        bulbOptionA.setVisibility(View.GONE);
        bulbOptionB.setVisibility(View.GONE);
        bulbOptionC.setVisibility(View.GONE);
        bulbOptionD.setVisibility(View.GONE);
    }

    private void closeActivity() {
        finish();

    }

    /**
     * A dare value of 0 picks a truth, and any other value picks a dare. The steps run in order:
     * stop speech, restart the timer, clear the saved pause time, reset the like state, swap the
     * chooser for the question panel, then pick and show the question.
     */
    @SuppressLint("ResourceAsColor")
    private void loadNextQuestion(int dare) {
        if (textToSpeech != null) textToSpeech.stop();
        // Cancel before starting so only one QuestionTimer ticks at a time. The new timer runs for
        // the full Constants.questionTimeMs.
        cancelTimer();
        startQuestionTimer();
        TextView feedbackTextView = findViewById(R.id.txtNextQuestion);
        hideBulbOptions();
        // Both remaining-time values are zeroed so that a dialog or onPause/onResume before the
        // new timer's first tick does not restart the previous question's time.
        Constants.pausedRemainingMillis = 0;
        remainingTimeMillis = 0;
        hideAudienceProgress();
        hasLiked = false;
        questionLayout.setVisibility(View.VISIBLE);
        selectButtonsPanel.setVisibility(View.GONE);
        // Resets the heart icon to its outline, matching hasLiked being cleared above.
        likeButton.setImageResource(R.drawable.outline_heart);
        // Re-runs onPrepareOptionsMenu, which hides the report, bookmark and setting items again.
        invalidateOptionsMenu();
        // Both question views start the same Animation object.
        questionTextSecondary.startAnimation(fadeOutAnimation);
        PlayTruthActivity.questionText.startAnimation(fadeOutAnimation);
        if (isMaleTurn) {
            // Truths and dares index the same list separately. With three male questions, a
            // sequence of truth, truth, dare leaves maleTruthIndex at 2 and maleDareIndex at 1, so
            // the next truth shows the third entry's truth. If either index has already reached
            // the size, nothing is picked and the text stays as it was.
            if (maleTruthIndex < maleQuestions.size() && maleDareIndex < maleQuestions.size()) {
                if (dare != 0) {
                    currentQuestion = maleQuestions.get(maleDareIndex);
                    maleDareIndex++;
                    // Html.fromHtml renders the underline tag. The question text is also parsed as
                    // HTML, so markup inside getDare or getTruth is rendered rather than shown as
                    // text.
                    indexQuestionText.setText(Html.fromHtml("<u>" + getString(R.string.dare) + "</u>"));
                    questionText.setText(Html.fromHtml(currentQuestion.getDare()));
                } else {
                    currentQuestion = maleQuestions.get(maleTruthIndex);
                    maleTruthIndex++;
                    indexQuestionText.setText(Html.fromHtml("<u>" + getString(R.string.truth) + "</u>"));
                    questionText.setText(Html.fromHtml(currentQuestion.getTruth()));
                }
            }
        } else {
            // Same scheme on femaleQuestions: femaleDareIndex for dares, femaleTruthIndex for truths.
            if (femaleTruthIndex < femaleQuestions.size() && femaleDareIndex < femaleQuestions.size()) {
                if (dare != 0) {
                    currentQuestion = femaleQuestions.get(femaleDareIndex);
                    femaleDareIndex++;
                    indexQuestionText.setText(Html.fromHtml("<u>" + getString(R.string.dare) + "</u>"));
                    questionText.setText(Html.fromHtml(currentQuestion.getDare()));
                } else {
                    currentQuestion = femaleQuestions.get(femaleTruthIndex);
                    femaleTruthIndex++;
                    indexQuestionText.setText(Html.fromHtml("<u>" + getString(R.string.truth) + "</u>"));
                    questionText.setText(Html.fromHtml(currentQuestion.getTruth()));
                }
            }
        }

        // After a pick, only questionText stays visible. The image, secondary text, answer panels
        // and next-question image are hidden for every question.
        questionImage.setVisibility(View.GONE);
        questionTextSecondary.setVisibility(View.GONE);
        questionText.setVisibility(View.VISIBLE);
        answerEditPanel.setVisibility(View.GONE);
        nextQuestionImage.setVisibility(View.GONE);
        partnerAnswerPanel.setVisibility(View.GONE);
        playerAnswerPanel.setVisibility(View.GONE);
    }

    /**
     * Only bar A's visibility is checked as the sign that a poll is showing. All five bars are
     * then hidden, including E, which the four-option poll never shows.
     */
    private void hideAudienceProgress() {
        if (audienceProgressA.getVisibility() == View.VISIBLE) {
            audienceProgressA.setVisibility(View.GONE);
            audienceProgressB.setVisibility(View.GONE);
            audienceProgressC.setVisibility(View.GONE);
            audienceProgressD.setVisibility(View.GONE);
            audienceProgressE.setVisibility(View.GONE);
        }
    }

    /**
     * Lifeline usable once, tracked by a PrefsHelper flag, and it costs 4 from
     * Constants.totalCoins. With too few, the coin or connection dialog opens; once used, the
     * lifeline dialog opens. The e_mode preference picks the five-option poll.
     */
    public void AudiencePoll(View view) {
        AppUtils.onViewClicked(view, this);
        playClickFeedback();
        if (!PrefsHelper.isAudiencePollUsed(this)) {
            // Coins are checked before the 4 are taken, so this path never drives
            // Constants.totalCoins below zero.
            if (Constants.totalCoins >= 4) {
                selectedOption = 0;
                Constants.totalCoins -= 4;
                if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {
                    showFiveOptionPoll();
                } else {
                    showFourOptionPoll();
                }
                // All five option labels become visible here, whichever poll mode ran.
                optionA.setVisibility(View.VISIBLE);
                optionB.setVisibility(View.VISIBLE);
                optionC.setVisibility(View.VISIBLE);
                optionD.setVisibility(View.VISIBLE);
                optionE.setVisibility(View.VISIBLE);
                // The used flag is set only after the coins were taken. A failed coin check leaves
                // the lifeline available for a later try.
                PrefsHelper.setAudiencePollUsed(this);
            } else {
                showCoinOrConnectionDialog(PlayTruthActivity.this);
            }
        } else {
            showLifelineDialog();
        }
    }
    /**
     * Run by the coin dialog's watch button just before that dialog is dismissed.
     */
    public void onCoinAdWatched() {

    }

    /**
     * Starts a fresh timer for Constants.questionTimeMs, ticking every Constants.oneSecondMs.
     * Callers cancel the old one first.
     */
    public void startQuestionTimer() {
        currentTimer = new QuestionTimer(Constants.questionTimeMs, Constants.oneSecondMs);
        currentTimer.start();
    }

    /**
     * Safe to call before any timer exists. Cancelling leaves remainingTimeMillis at its last tick
     * value, which is what the dialogs later restart from.
     */
    public void cancelTimer() {
        if (currentTimer != null) {
            currentTimer.cancel();
        }
    }

    /**
     * Uses the same gate as AudiencePoll: a one-time PrefsHelper flag, a cost of 4 coins, and the
     * e_mode preference choosing between the five-option and four-option removal.
     */
    public void FiftyFifty(View view) {
        AppUtils.onViewClicked(view, this);
        playClickFeedback();
        if (!PrefsHelper.isFiftyFiftyUsed(this)) {
            if (Constants.totalCoins >= 4) {
                selectedOption = 0;
                Constants.totalCoins -= 4;
                if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {
                    removeTwoWrongFive();
                } else {
                    removeTwoWrongFour();
                }
                PrefsHelper.setFiftyFiftyUsed(this);
            } else {
                showCoinOrConnectionDialog(PlayTruthActivity.this);
            }
        } else {
            showLifelineDialog();
        }
    }

    /**
     * The lifeline restarts the countdown at the full Constants.questionTimeMs. The saved values
     * are zeroed first so no resume path can bring back the old remaining time before the new
     * timer ticks.
     */
    public void ResetTimer(View view) {
        AppUtils.onViewClicked(view, this);
        playClickFeedback();
        if (!PrefsHelper.isResetTimerUsed(this)) {
            if (Constants.totalCoins >= 4) {
                Constants.totalCoins -= 4;
                Constants.pausedRemainingMillis = 0;
                remainingTimeMillis = 0;
                cancelTimer();
                startQuestionTimer();
                PrefsHelper.setResetTimerUsed(this);
            } else {
                showCoinOrConnectionDialog(PlayTruthActivity.this);
            }
        } else {
            showLifelineDialog();
        }

    }

    /**
     * The timer is stopped and both saved times are cleared, so no dialog or resume restarts the
     * countdown for this question. The five option cards also get their plain card_shadow
     * background back.
     */
    public void SkipQuestion(View view) {
        AppUtils.onViewClicked(view, this);
        playClickFeedback();
        if (!PrefsHelper.isSkipQuestionUsed(this)) {
            if (Constants.totalCoins >= 4) {
                cancelTimer();
                remainingTimeMillis = 0;
                Constants.pausedRemainingMillis = 0;
                Constants.totalCoins -= 4;
                skipCount++;
                optionALayout.setBackgroundResource(R.drawable.card_shadow);
                optionBLayout.setBackgroundResource(R.drawable.card_shadow);
                optionCLayout.setBackgroundResource(R.drawable.card_shadow);
                optionDLayout.setBackgroundResource(R.drawable.card_shadow);
                optionELayout.setBackgroundResource(R.drawable.card_shadow);
                PrefsHelper.setSkipQuestionUsed(this);
            } else {
                showCoinOrConnectionDialog(PlayTruthActivity.this);
            }
        } else {
            showLifelineDialog();
        }
    }

    /**
     * Cancels the timer while the notice is open. setCancelable(false) leaves the ok button as the
     * only way out, so the resume step in its listener always runs. The transparent window
     * background lets the inflated layout draw its own shape.
     */
    public void showLifelineDialog() {
        cancelTimer();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlayTruthActivity.this);
        LayoutInflater inflater = (LayoutInflater) PlayTruthActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.lifeline_dialog, null);
        alertDialogBuilder.setView(convertView);


        TextView ok = convertView.findViewById(R.id.ok);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(false);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A value of 0 means no timer was running or it was cleared, so nothing restarts.
                if (remainingTimeMillis != 0) {
                    currentTimer = new QuestionTimer(remainingTimeMillis, Constants.oneSecondMs);
                    currentTimer.start();
                }

            }
        });
    }

    /**
     * Splits 100 percentage points over five bars. maxC lies in 45..70, and each later draw leaves
     * a floor for the bars after it: restD is at least 8, restE at least 4 and maxG at least 2.
     * For example, maxC 60 leaves 40, maxD 20 leaves 20, maxE 10 leaves 10, and maxF 3 makes maxG
     * 7, for a total of 100.
     */
    public void showFiveOptionPoll() {
        Random random = new Random();
        int maxC = random.nextInt((70 - 45) + 1) + 45;
        int restC = 100 - maxC;
        int maxD = random.nextInt(restC - 8 + 1);
        int restD = restC - maxD;
        int maxE = random.nextInt(restD - 4 + 1);
        int restE = restD - maxE;
        int maxF = random.nextInt(restE - 2 + 1);
        int maxG = restE - maxF;


        audienceProgressA.setVisibility(View.VISIBLE);
        audienceProgressB.setVisibility(View.VISIBLE);
        audienceProgressC.setVisibility(View.VISIBLE);
        audienceProgressD.setVisibility(View.VISIBLE);
        audienceProgressE.setVisibility(View.VISIBLE);

        // The selected option gets the largest share, maxC. The other shares go to the following
        // options in cyclic order, so option 4 gives E maxD, A maxE, B maxF and C maxG.
        if (selectedOption == 1) {
            audienceProgressA.setCurrentProgress(maxC);
            audienceProgressB.setCurrentProgress(maxD);
            audienceProgressC.setCurrentProgress(maxE);
            audienceProgressD.setCurrentProgress(maxF);
            audienceProgressE.setCurrentProgress(maxG);
        } else if (selectedOption == 2) {
            audienceProgressB.setCurrentProgress(maxC);
            audienceProgressC.setCurrentProgress(maxD);
            audienceProgressD.setCurrentProgress(maxE);
            audienceProgressE.setCurrentProgress(maxF);
            audienceProgressA.setCurrentProgress(maxG);
        } else if (selectedOption == 3) {
            audienceProgressC.setCurrentProgress(maxC);
            audienceProgressD.setCurrentProgress(maxD);
            audienceProgressE.setCurrentProgress(maxE);
            audienceProgressA.setCurrentProgress(maxF);
            audienceProgressB.setCurrentProgress(maxG);
        } else if (selectedOption == 4) {
            audienceProgressD.setCurrentProgress(maxC);
            audienceProgressE.setCurrentProgress(maxD);
            audienceProgressA.setCurrentProgress(maxE);
            audienceProgressB.setCurrentProgress(maxF);
            audienceProgressC.setCurrentProgress(maxG);
        } else if (selectedOption == 5) {
            audienceProgressE.setCurrentProgress(maxC);
            audienceProgressA.setCurrentProgress(maxD);
            audienceProgressB.setCurrentProgress(maxE);
            audienceProgressC.setCurrentProgress(maxF);
            audienceProgressD.setCurrentProgress(maxG);
        }

    }



    /**
     * Four-bar version of the split. maxC lies in 45..70, restD is at least 10 and maxF at least
     * 5. For example, maxC 50 leaves 50, maxD 30 leaves 20, and maxE 12 makes maxF 8, for a total
     * of 100.
     */
    public void showFourOptionPoll() {
        Random random = new Random();
        int maxC = random.nextInt((70 - 45) + 1) + 45;
        int restC = 100 - maxC;
        int maxD = random.nextInt(restC - 10 + 1);
        int restD = restC - maxD;
        int maxE = random.nextInt(restD - 5 + 1);
        int maxF = restD - maxE;

        audienceProgressA.setVisibility(View.VISIBLE);
        audienceProgressB.setVisibility(View.VISIBLE);
        audienceProgressC.setVisibility(View.VISIBLE);
        audienceProgressD.setVisibility(View.VISIBLE);
        // The selected option gets maxC. For options 2 to 4, bar A always gets maxD, and the two
        // remaining bars get maxE and maxF in B, C, D order. Bar E is never shown or set here.
        if (selectedOption == 1) {
            audienceProgressA.setCurrentProgress(maxC);
            audienceProgressB.setCurrentProgress(maxD);
            audienceProgressC.setCurrentProgress(maxE);
            audienceProgressD.setCurrentProgress(maxF);
        } else if (selectedOption == 2) {
            audienceProgressB.setCurrentProgress(maxC);
            audienceProgressC.setCurrentProgress(maxE);
            audienceProgressD.setCurrentProgress(maxF);
            audienceProgressA.setCurrentProgress(maxD);
        } else if (selectedOption == 3) {
            audienceProgressC.setCurrentProgress(maxC);
            audienceProgressB.setCurrentProgress(maxE);
            audienceProgressD.setCurrentProgress(maxF);
            audienceProgressA.setCurrentProgress(maxD);
        } else if (selectedOption == 4) {
            audienceProgressD.setCurrentProgress(maxC);
            audienceProgressB.setCurrentProgress(maxE);
            audienceProgressC.setCurrentProgress(maxF);
            audienceProgressA.setCurrentProgress(maxD);
        }

    }


    /**
     * Reached from the retry button when the no-questions message is showing. confirmExit then
     * finishes the screen at once without asking.
     */
    public void handleNoQuestionsExit() {
        playClickFeedback();
        confirmExit();
    }

    /**
     * Sound and a 100 ms vibration are controlled by separate preferences, so either, both or
     * neither may run on a tap.
     */
    public void playClickFeedback() {
        if (PrefsHelper.isSoundEnabled(this)) {
            AppUtils.playClickSound(this);
        }
        if (PrefsHelper.isVibrationEnabled(this)) {
            AppUtils.vibrate(this, 100);
        }
    }

    /**
     * Fades and disables the two options that follow the selected one in cyclic order A to E. For
     * example, 1 removes B and C, and 5 wraps around to remove A and B. Only clickability is
     * switched off; the views are not hidden here.
     */
    public void removeTwoWrongFive() {

        if (selectedOption == 1) {
            optionBLayout.startAnimation(fiftyFiftyAnimation);
            optionCLayout.startAnimation(fiftyFiftyAnimation);
            optionBLayout.setClickable(false);
            optionCLayout.setClickable(false);
        } else if (selectedOption == 2) {
            optionCLayout.startAnimation(fiftyFiftyAnimation);
            optionDLayout.startAnimation(fiftyFiftyAnimation);
            optionCLayout.setClickable(false);
            optionDLayout.setClickable(false);
        } else if (selectedOption == 3) {
            optionDLayout.startAnimation(fiftyFiftyAnimation);
            optionELayout.startAnimation(fiftyFiftyAnimation);
            optionDLayout.setClickable(false);
            optionELayout.setClickable(false);
        } else if (selectedOption == 4) {
            optionELayout.startAnimation(fiftyFiftyAnimation);
            optionALayout.startAnimation(fiftyFiftyAnimation);
            optionELayout.setClickable(false);
            optionALayout.setClickable(false);
        } else if (selectedOption == 5) {
            optionALayout.startAnimation(fiftyFiftyAnimation);
            optionBLayout.startAnimation(fiftyFiftyAnimation);

            optionALayout.setClickable(false);
            optionBLayout.setClickable(false);
        }


    }

    /**
     * Same cyclic rule over A to D only: 3 removes D and A, and 4 removes A and B.
     */
    public void removeTwoWrongFour() {
        if (selectedOption == 1) {
            optionBLayout.startAnimation(fiftyFiftyAnimation);
            optionCLayout.startAnimation(fiftyFiftyAnimation);
            optionBLayout.setClickable(false);
            optionCLayout.setClickable(false);
        } else if (selectedOption == 2) {
            optionCLayout.startAnimation(fiftyFiftyAnimation);
            optionDLayout.startAnimation(fiftyFiftyAnimation);
            optionCLayout.setClickable(false);
            optionDLayout.setClickable(false);
        } else if (selectedOption == 3) {
            optionDLayout.startAnimation(fiftyFiftyAnimation);
            optionALayout.startAnimation(fiftyFiftyAnimation);
            optionDLayout.setClickable(false);
            optionALayout.setClickable(false);
        } else if (selectedOption == 4) {
            optionALayout.startAnimation(fiftyFiftyAnimation);
            optionBLayout.startAnimation(fiftyFiftyAnimation);
            optionALayout.setClickable(false);
            optionBLayout.setClickable(false);
        }
    }

    /**
     * The engine starts asynchronously. The field is assigned before onInit can run, so the
     * callback can configure it. Any status other than ERROR counts as ready and gets
     * Constants.speechLocale, normal rate and a pitch of 1.1.
     */
    public void initTextToSpeech() {
        textToSpeech = new TextToSpeech(PlayTruthActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Constants.speechLocale);
                    textToSpeech.setSpeechRate(1.f);
                    textToSpeech.setPitch(1.1f);
                }
            }
        });
    }

    /**
     * Shows the same state as a reply with error true in loadQuestions. The no_enough_question
     * text it writes is the marker that confirmExit and the retry button check.
     */
    public void showNoQuestionsState() {
        invalidateOptionsMenu();
        checkLayout.setVisibility(View.VISIBLE);
        noConnectionText.setText(getString(R.string.no_enough_question));
        retryButton.setText(getString(R.string.go_back));
        loadingBar.setVisibility(View.GONE);
        innerLayout.setVisibility(View.GONE);
    }

    public void confirmExit() {
        // When the no-questions message is showing there is no game to lose, so the screen closes
        // without a dialog.
        if (PlayTruthActivity.noConnectionText.getText().equals(getResources().getString(R.string.no_enough_question))) {
            ((PlayTruthActivity) PlayTruthActivity.currentActivity).finish();
        } else {
            // The countdown stops while the dialog is open. setCancelable(false) means only Yes or
            // No closes it, and No restarts the timer.
            cancelTimer();
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayTruthActivity.this);
            // Add the buttons
            builder.setMessage(getString(R.string.exit_msg));
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();

            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Both static time values are cleared before leaving, so a later
                    // PlayTruthActivity does not resume this round's countdown.
                    remainingTimeMillis = 0;
                    Constants.pausedRemainingMillis = 0;
                    if (textToSpeech != null) textToSpeech.shutdown();

                    Intent intent = new Intent(PlayTruthActivity.this, SearchPlayerActivity.class);
                    // CLEAR_TOP plus the "type" and "Game" extras reopen SearchPlayerActivity.
                    // This screen then finishes through the static currentActivity reference.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("type", "default");
                    intent.putExtra("Game", "1");
                    startActivity(intent);
                    ((PlayTruthActivity) PlayTruthActivity.currentActivity).finish();

                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog1, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                    // The remaining time is copied into the paused value, so an onPause and
                    // onResume after this dialog restart from the same point.
                    Constants.pausedRemainingMillis = remainingTimeMillis;
                    if (remainingTimeMillis != 0) {
                        currentTimer = new QuestionTimer(remainingTimeMillis, Constants.oneSecondMs);
                        currentTimer.start();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Cancelling first, then leaving, makes onPause save remainingTimeMillis. When the user
     * returns, onResume builds a timer from it.
     */
    public void openSettings() {
        playClickFeedback();
        cancelTimer();
        startActivity(new Intent(PlayTruthActivity.this, SettingActivity.class));
        overridePendingTransition(R.anim.open_next, R.anim.close_next);

    }

    /**
     * The timer stops in both branches. Offline, a plain alert appears, and both its OK button and
     * a back-press cancel resume from remainingTimeMillis. Online, the non-cancelable coin dialog
     * appears; skip resumes the timer, while watch calls onCoinAdWatched and closes without
     * restarting it.
     */
    public void showCoinOrConnectionDialog(Context c) {

        cancelTimer();
        if (!AppUtils.isNetworkAvailable(PlayTruthActivity.this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(c);
            alert.setTitle("Internet Connection Error!");
            alert.setMessage("Internet Connection Error! Please connect to working Internet connection");
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (remainingTimeMillis != 0) {
                        currentTimer = new QuestionTimer(remainingTimeMillis, Constants.oneSecondMs);
                        currentTimer.start();
                    }
                }
            });
            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (remainingTimeMillis != 0) {
                                currentTimer = new QuestionTimer(remainingTimeMillis, Constants.oneSecondMs);
                                currentTimer.start();
                            }
                        }
                    });
            alert.show();

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.dialog_alert_coin, null);
            alertDialogBuilder.setView(convertView);

            final TextView skip = convertView.findViewById(R.id.skip);

            TextView watch = convertView.findViewById(R.id.watch_now);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.setCancelable(false);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isWatchingAd = false;
                    if (remainingTimeMillis != 0) {
                        currentTimer = new QuestionTimer(remainingTimeMillis, Constants.oneSecondMs);
                        currentTimer.start();
                    }
                }
            });

            watch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoinAdWatched();
                    dialog.dismiss();
                    isWatchingAd = false;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Back goes through confirmExit, so the round only ends after the Yes answer, or at once when
     * no questions loaded.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * The five option layouts register this activity as their listener in onCreate. The body is
     * empty, so taps on them do nothing here.
     */
    @Override
    public void onClick(View view) {
    }

    @SuppressLint({"ClickableViewAccessibility", "ResourceAsColor"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truth_play);

        playLayout = findViewById(R.id.play_layout);
        turnImage = findViewById(R.id.imgTurn);
        scoreImage = findViewById(R.id.imgScore);
        // Fresh empty lists replace whatever a previous instance left in these static fields. The
        // next button's size checks therefore read this round's data, and see size 0 until loading
        // succeeds.
        maleQuestions = new ArrayList<Question>();
        femaleQuestions = new ArrayList<Question>();
        optionAImage = findViewById(R.id.imgSelectOptA);
        optionBImage = findViewById(R.id.imgSelectOptB);
        optionCImage = findViewById(R.id.imgSelectOptC);
        optionDImage = findViewById(R.id.imgSelectOptD);

        AppUtils.setLocale(this);
        adsEnabled = LoginActivity.userSession.isSetAds();
        // MainActivity.defaultFlag overrides the session setting and turns ads off.
        if (MainActivity.defaultFlag)
            adsEnabled = false;
        heartImage = findViewById(R.id.heart);
        likeButton = findViewById(R.id.btn_like);
        playerAnswerPanel = findViewById(R.id.answer_player);
        answerInputLayout = findViewById(R.id.editTextAnswer);
        answerEditPanel = findViewById(R.id.answer_edit);
        answerEditText = findViewById(R.id.edtAnswerText);
        nextQuestionImage = findViewById(R.id.nextQuestion);
        validImage = findViewById(R.id.valide);
        partnerAnswerPanel = findViewById(R.id.partner_answer);
        partnerAnswerText = findViewById(R.id.textAnswerPartner);
        playerAnswerText = findViewById(R.id.textAnswerPlayer);
        playerTurnText = findViewById(R.id.player_turn);
        maleSignText = findViewById(R.id.SignMale);
        femaleSignText = findViewById(R.id.SignFemale);
        selectButtonsPanel = findViewById(R.id.select_btn);
        truthButtonLayout = findViewById(R.id.btn_truth);
        dareButtonLayout = findViewById(R.id.btn_dare);
        partnerAnswerLayout = findViewById(R.id.lytAnswerPartner);
        partnerAnswerImage = findViewById(R.id.imgAnswerPartner);
        playerAnswerImage = findViewById(R.id.imgAnswerPlayer);
        player1Image = findViewById(R.id.imgPlayer1);
        player2Image = findViewById(R.id.imgPlayer2);
        player1Image.setImageUrl("removed", imageLoader);
        player2Image.setImageUrl("removed", imageLoader);
        partnerAnswerImage.setImageUrl("removed", imageLoader);
        playerAnswerImage.setImageUrl("removed", imageLoader);

        namePlayer1Text = findViewById(R.id.nomPlayer1);
        namePlayer2Text = findViewById(R.id.nomPlayer2);
        // getPathImgAccount and getPathImgPartner must not return null, since contains and isEmpty are
        // called on them directly. A path containing Constants.baseUrl is not treated as a local
        // file.
        String accountImagePath = LoginActivity.userSession.getPathImgAccount();
        String partnerImagePath = LoginActivity.userSession.getPathImgPartner();
        boolean accountImageIsRemote = accountImagePath.contains(Constants.baseUrl);
        boolean partnerImageIsRemote = partnerImagePath.contains(Constants.baseUrl);
        questionLayout = findViewById(R.id.questlayout);
        questionLayout.setVisibility(View.GONE);
        indexQuestionText = findViewById(R.id.index_question);

        // Scales each sign between 1.0 and 1.2 over 600 ms each way, reversing endlessly.
        maleSignPulse = ObjectAnimator.ofPropertyValuesHolder(maleSignText, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        maleSignPulse.setDuration(600);
        maleSignPulse.setRepeatCount(ObjectAnimator.INFINITE);
        maleSignPulse.setRepeatMode(ObjectAnimator.REVERSE);

        femaleSignPulse = ObjectAnimator.ofPropertyValuesHolder(femaleSignText, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        femaleSignPulse.setDuration(600);
        femaleSignPulse.setRepeatCount(ObjectAnimator.INFINITE);
        femaleSignPulse.setRepeatMode(ObjectAnimator.REVERSE);

        maleSignPulse.start();
        femaleSignPulse.start();
        // The first turn is female: isMaleTurn starts false, so truth and dare read
        // femaleQuestions until the next button flips the turn, and this visibility matches.
        maleSignText.setVisibility(View.INVISIBLE);
        femaleSignText.setVisibility(View.VISIBLE);
        RippleBackground truthRipple = findViewById(R.id.content);
        RippleBackground dareRipple = findViewById(R.id.contentDare);
        truthRipple.startRippleAnimation();
        dareRipple.startRippleAnimation();
        // Truth passes 0 and dare passes 1. Either tap shows the question and restarts the timer.
        truthButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextQuestion(0);
            }
        });
        dareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextQuestion(1);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One like per question; loadNextQuestion resets hasLiked. The bonus
                // Constants.correctAnswerScore goes to firstScore on male turns and to secondScore
                // otherwise.
                if (!hasLiked) {
                    likeButton.setImageResource(R.drawable.heart_like);
                    if (isMaleTurn) {
                        firstScore += Constants.correctAnswerScore;
                    } else {
                        secondScore += Constants.correctAnswerScore;
                    }
                    likeCount++;
                    firstScoreSwitcher.setText(String.valueOf(firstScore));
                    secondScoreSwitcher.setText(String.valueOf(secondScore));
                    hasLiked = true;
                }
            }
        });
        // With gender 1 the user takes the player-1 slot with the mr_icon fallback, and the
        // partner takes player 2 with ms_icon. Any other gender swaps the slots. The opening turn
        // text names whoever holds the player-2 slot, since the female turn comes first.
        if (LoginActivity.userSession.getGender() == 1) {
            namePlayer1Text.setText(LoginActivity.userSession.getName());
            namePlayer2Text.setText(LoginActivity.userSession.getPartnerName());
            playerTurnText.setText("❯ " + LoginActivity.userSession.getPartnerName() + " ❮");

            // A non-empty path that does not contain Constants.baseUrl is loaded as a local file.
            // Any other path falls back to the default icon.
            if (!accountImagePath.isEmpty() && !accountImageIsRemote) {
                Uri accountImageUri = Uri.fromFile(new File(accountImagePath));
                playerAnswerImage.setImageURI(accountImageUri);
                player1Image.setImageURI(accountImageUri);
            } else {
                playerAnswerImage.setImageDrawable(getDrawable(R.drawable.mr_icon));
                player1Image.setDefaultImageResId(R.drawable.mr_icon);
            }
            if (!partnerImagePath.isEmpty() && !partnerImageIsRemote) {
                Uri partnerImageUri = Uri.fromFile(new File(partnerImagePath));
                partnerAnswerImage.setImageURI(partnerImageUri);
                player2Image.setImageURI(partnerImageUri);
            } else {
                partnerAnswerImage.setImageDrawable(getDrawable(R.drawable.ms_icon));
                player2Image.setDefaultImageResId(R.drawable.ms_icon);
            }

        } else {
            namePlayer2Text.setText(LoginActivity.userSession.getName());
            namePlayer1Text.setText(LoginActivity.userSession.getPartnerName());
            playerTurnText.setText("❯ " + LoginActivity.userSession.getName() + " ❮");

            if (!accountImagePath.isEmpty() && !accountImageIsRemote) {
                Uri accountImageUri = Uri.fromFile(new File(accountImagePath));
                partnerAnswerImage.setImageURI(accountImageUri);
                player2Image.setImageURI(accountImageUri);
            } else {
                partnerAnswerImage.setImageDrawable(getDrawable(R.drawable.ms_icon));
                player2Image.setDefaultImageResId(R.drawable.ms_icon);
            }
            if (!partnerImagePath.isEmpty() && !partnerImageIsRemote) {
                Uri partnerImageUri = Uri.fromFile(new File(partnerImagePath));
                playerAnswerImage.setImageURI(partnerImageUri);
                player1Image.setImageURI(partnerImageUri);
            } else {
                playerAnswerImage.setImageDrawable(getDrawable(R.drawable.mr_icon));
                player1Image.setDefaultImageResId(R.drawable.mr_icon);
            }
        }
        // For these three categoryId values the partner's text uses the female colour and the
        // player's the male colour; for all others the colours swap. categoryId is static, so
        // this reads whatever value is already set when onCreate runs.
        if (Constants.categoryId == 4 || Constants.categoryId == 11 || Constants.categoryId == 12) {
            partnerAnswerText.setTextColor(getResources().getColor(R.color.female_turn));
            playerAnswerText.setTextColor(getResources().getColor(R.color.male_turn));
        } else {
            partnerAnswerText.setTextColor(getResources().getColor(R.color.male_turn));
            playerAnswerText.setTextColor(getResources().getColor(R.color.female_turn));
        }

        // firstScoreSwitcher uses the male colour and the three other switchers the female colour,
        // through the factories installed below.
        this.firstScoreSwitcher = findViewById(R.id.right_p1);
        this.secondScoreSwitcher = findViewById(R.id.right_p2);
        this.pointsSwitcherA = findViewById(R.id.right_p01);
        this.pointsSwitcherB = findViewById(R.id.right_p02);
        bulbOptionA = findViewById(R.id.lytBulbOptA);
        bulbOptionB = findViewById(R.id.lytBulbOptB);
        bulbOptionC = findViewById(R.id.lytBulbOptC);
        bulbOptionD = findViewById(R.id.lytBulbOptD);
        bulbPartnerAnswer = findViewById(R.id.lytBulbAnswerPartner);

        firstScoreSwitcher.setFactory(maleViewFactory);
        pointsSwitcherA.setFactory(femaleViewFactory);
        secondScoreSwitcher.setFactory(femaleViewFactory);
        pointsSwitcherB.setFactory(femaleViewFactory);

        // The "_" placeholder is short-lived: initViews overwrites both switchers with the current
        // scores later in this onCreate.
        secondScoreSwitcher.setText(String.valueOf(0));
        firstScoreSwitcher.setText("_");
        PlayTruthActivity.currentActivity = this;
        // Both extras are read here, before initViews, because the question requests started there
        // use sourceScreen.
        sourceScreen = getIntent().getStringExtra("fromQue");
        levelNumber = getIntent().getIntExtra("levelNo", 1);
        CompleteActivity completeActivity = new CompleteActivity();
        View optionALayoutLocal = (View) findViewById(R.id.a_layout);
        View optionBLayoutLocal = (View) findViewById(R.id.b_layout);
        View optionCLayoutLocal = (View) findViewById(R.id.c_layout);
        View optionDLayoutLocal = (View) findViewById(R.id.d_layout);
        View optionELayoutLocal = (View) findViewById(R.id.e_layout);
        optionALayoutLocal.setOnClickListener(this);
        optionBLayoutLocal.setOnClickListener(this);
        optionCLayoutLocal.setOnClickListener(this);
        optionDLayoutLocal.setOnClickListener(this);
        optionELayoutLocal.setOnClickListener(this);

        initTextToSpeech();
        // Integer.parseInt throws if the stored text-size preference is not a whole number, so
        // that preference must always hold digits.
        textSizeLevel = Integer.parseInt(PrefsHelper.getTextSize(this));
        PrefsHelper.startQuizSession(this);
        Animation rightAnimationA = AnimationUtils.loadAnimation(this, R.anim.anim_right_a);
        Animation rightAnimationB = AnimationUtils.loadAnimation(this, R.anim.anim_right_b);
        Animation rightAnimationC = AnimationUtils.loadAnimation(this, R.anim.anim_right_c);
        Animation rightAnimationD = AnimationUtils.loadAnimation(this, R.anim.anim_right_d);
        Animation rightAnimationE = AnimationUtils.loadAnimation(this, R.anim.anim_right_e);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // fiftyFiftyAnimation is shared by every option that the fifty-fifty lifeline fades.
        fiftyFiftyAnimation = AnimationUtils.loadAnimation(this, R.anim.fifty_fifty);
        // Starts the question requests, so every field they touch must already be set above this
        // call.
        initViews();
        // Touching the outer scroll view lets the parent of queScroll intercept touches again.
        // findViewById searches only mainScroll's subtree, so the layout must keep queScroll
        // inside mainScroll or this listener gets null.
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ScrollView sv = v.findViewById(R.id.queScroll);
                sv.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Paired with the listener above: touches inside the question area stop the outer scroll
        // view from taking the gesture, so long question text scrolls on its own.
        questionScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * The next_option item must define an action view, since its click listener is attached
     * straight to getActionView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.next_option);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Language id "2" maps to English, "1" to French and "3" to German. Any other id
                // leaves the locale unchanged.
                if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                    setAppLocale("en");
                }
                if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                    setAppLocale("fr");
                }
                if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                    setAppLocale("de");
                }
            }
        });
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // remainingTimeMillis is static and outlives this instance, so it is zeroed before the
        // timer is cancelled and the speech engine released.
        remainingTimeMillis = 0;
        cancelTimer();
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The home arrow is routed through onBackPressed, so it shows the same exit confirmation.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.bookmark) {
            if (item.getTitle().equals("unmark")) {
                if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {
                    if (bookmarkList.size() == 5) {
                        bookmarkList.get(4).trim();
                    }
                }
            }
            return true;
        } else if (itemId == R.id.setting) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The remaining time is saved before the cancel, so onResume can tell whether a countdown
        // was running. Zero means none was.
        Constants.pausedRemainingMillis = remainingTimeMillis;
        cancelTimer();
        if (textToSpeech != null) textToSpeech.shutdown();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after every invalidateOptionsMenu call, so these three items stay hidden on
        // this screen.
        menu.findItem(R.id.report).setVisible(false);
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.setting).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // When the saved value is non-zero, the countdown restarts from remainingTimeMillis. If
        // the last tick was at 12000 ms, the new timer runs for 12000 ms, ticking every
        // Constants.oneSecondMs.
        if (Constants.pausedRemainingMillis != 0) {
            currentTimer = new QuestionTimer(remainingTimeMillis, Constants.oneSecondMs);
            currentTimer.start();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Posts both scores. A network failure shows the no-internet toast. A reply with error true
     * shows its message as a toast, and a reply missing error or message is only logged.
     */
    public void submitScore(final int maleScore, final int femaleScore) {
        // POSTs to Constants.apiUrl. Volley delivers both listeners on the main thread, so the
        // toasts can be shown directly.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject res = new JSONObject(response);
                            // getBoolean and getString throw JSONException when a key is missing,
                            // and the catch below handles that.
                            boolean error = res.getBoolean("error");
                            String msg = res.getString("message");
                            if (error) {
                                Toast.makeText(PlayTruthActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PlayTruthActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put("update_score_couple", "1");
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", PlayTruthActivity.this));
                // The parameters are passed in male, female order but stored under score_female
                // and score_male by name, so argument order cannot mix them up.
                params.put("score_female", String.valueOf(femaleScore));
                params.put("score_male", String.valueOf(maleScore));
                return params;
            }

        };
        // Clears the whole shared Volley cache, not just this request's entry, before queuing.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Called after the next screen has been opened, so it only resets counters on this instance.
     */
    public void resetCounters() {
        skipCount = 0;
        likeCount = 0;
    }

    /**
     * false fills femaleQuestions and, on success, sets the next category value and calls itself
     * with true to fill maleQuestions. Each call replaces its list, and a network error shows
     * the retry screen.
     */
    public void loadQuestions(final Boolean maleList) {
        loadingBar.setVisibility(View.VISIBLE);
        // The category is captured when the call is made. Changing Constants.categoryId
        // afterwards, as the success path and the retry button do, does not change this request.
        final int category = Constants.categoryId;
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean error = jsonObject.getBoolean(Constants.errorParam);
                            if (!error) {
                                JSONArray questionsArray = jsonObject.getJSONArray(Constants.dataParam);
                                // Each successful reply replaces the target list rather than
                                // appending to it, so a repeated load never duplicates questions.
                                if (maleList)
                                {
                                    maleQuestions = new ArrayList<Question>();
                                    maleQuestions.addAll(AppUtils.parseQuestions(questionsArray, PlayTruthActivity.this));
                                } else {
                                    femaleQuestions = new ArrayList<Question>();
                                    femaleQuestions.addAll(AppUtils.parseQuestions(questionsArray, PlayTruthActivity.this));
                                    // Before the male request is chained, categoryId and
                                    // categoryName switch to the value paired with the language:
                                    // "2" gives 15, "1" gives 17 and "3" gives 19. Other language
                                    // ids keep the female category for the male request.
                                    if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2") ) {
                                        Constants.categoryId = 15;
                                        Constants.categoryName="DareHim-EN";
                                    }
                                    if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                                        Constants.categoryId = 17;
                                        Constants.categoryName="DareHim-FR";
                                    }
                                    if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                                        Constants.categoryId = 19;
                                        Constants.categoryName="DareHim-DE";
                                    }
                                    loadQuestions(true);
                                }
                                // The play area appears after each successful list, so it can show
                                // before the male list arrives.
                                innerLayout.setVisibility(View.VISIBLE);
                                checkLayout.setVisibility(View.GONE);
                            } else {
                                invalidateOptionsMenu();
                                checkLayout.setVisibility(View.VISIBLE);
                                noConnectionText.setText(getString(R.string.no_enough_question));
                                retryButton.setText(getString(R.string.go_back));
                                loadingBar.setVisibility(View.GONE);
                                innerLayout.setVisibility(View.GONE);

                            }

                            loadingBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loadingBar.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            // Any network failure hides the play area and shows the no-internet message. The retry
            // button then starts the loads again.
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBar.setVisibility(View.GONE);
                noConnectionText.setText(getString(R.string.msg_no_internet));
                innerLayout.setVisibility(View.GONE);
                checkLayout.setVisibility(View.VISIBLE);
            }
        }) {
            // getParams runs when Volley builds the request body; the category is kept from the call
            // and subcategoryId read then. The level comes from AppUtils.levelNo, not
            // levelNumber.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getQuestionsByLevelAction, "1");
                // AppUtils.levelNo is read when the request body is built, not when loadQuestions
                // is called.
                params.put(Constants.levelParam, String.valueOf(AppUtils.levelNo));


                // Only "cate" sends the captured category and only "subCate" sends
                // Constants.subcategoryId. Any other value sends neither.
                if (sourceScreen.equals("cate")) {
                    params.put(Constants.categoryParam, "" + category);
                } else if (sourceScreen.equals("subCate")) {
                    params.put(Constants.subcategoryParam, "" + Constants.subcategoryId);
                }

                // The language id is added only when the lang_mode preference is on.
                if (PrefsHelper.getBoolean("lang_mode", getApplicationContext()))
                    params.put(Constants.languageIdParam, PrefsHelper.getLanguageId(getApplicationContext()));

                return params;
            }

        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Saves both scores, opens CompleteActivity with the same "fromQue" and "levelNo" extras this
     * screen received, then finishes. finish does not stop execution, so resetCounters still runs
     * afterwards.
     */
    public void submitScoreAndComplete() {

        AppUtils.statFirst = 10;
        AppUtils.statSecond = 10;
        AppUtils.statThird = 10;
        AppUtils.statFourth = 0;
        AppUtils.statFifth = 10;

        // When the stored userId equals "6", the scores are stored through scoreHelper, updating
        // them if it already has scores and inserting them otherwise. Any other userId posts them
        // with submitScore in both cases.
        if (LoginActivity.scoreHelper.hasScores()) {
            if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                LoginActivity.scoreHelper.updateScore(firstScore, secondScore);
            } else {
                submitScore(firstScore, secondScore);
            }
        } else {
            if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                LoginActivity.scoreHelper.insertScore(firstScore, secondScore);
            } else {
                submitScore(firstScore, secondScore);
            }
        }
        Intent intent = new Intent(this, CompleteActivity.class);
        intent.putExtra("fromQue", sourceScreen);
        intent.putExtra("levelNo", levelNumber);
        startActivity(intent);
        closeActivity();
        resetCounters();
    }

    /**
     * Assigns the views shared with the static helpers, prepares the audience bars and animations,
     * shows the scores, and starts the question requests, so it must run after onCreate has set up
     * the score switchers and textSizeLevel.
     */
    @SuppressLint("SetTextI18n")
    public void initViews() {
        innerLayout = findViewById(R.id.innerLayout);
        questionIndexText = findViewById(R.id.tvIndex);
        mainScrollView = findViewById(R.id.mainScroll);
        questionScrollView = findViewById(R.id.queScroll);
        loadingBar = findViewById(R.id.progressBar);
        imageProgress = findViewById(R.id.imgProgress);
        questionImage = findViewById(R.id.imgQuestion);
        noConnectionText = (TextView) findViewById(R.id.tvNoConnection);
        checkLayout = (RelativeLayout) findViewById(R.id.checkLayout);
        retryButton =(Button) findViewById(R.id.btnTry);
        optionButton1 = (TextView) findViewById(R.id.btnOpt1);
        optionButton2 = (TextView) findViewById(R.id.btnOpt2);
        optionButton3 = (TextView) findViewById(R.id.btnOpt3);
        optionButton4 = (TextView) findViewById(R.id.btnOpt4);
        optionButton5 = (TextView) findViewById(R.id.btnOpt5);
        nextButtonText =  (TextView) findViewById(R.id.btnNext);
        optionA = (TextView) findViewById(R.id.option_a);
        optionB = (TextView) findViewById(R.id.option_b);
        optionC = (TextView) findViewById(R.id.option_c);
        optionD = (TextView) findViewById(R.id.option_d);
        optionE = (TextView) findViewById(R.id.option_e);
        noConnectionText.setText(getString(R.string.msg_no_internet));
        questionText = (TextView) findViewById(R.id.txtQuestion);
        questionTextSecondary = (TextView) findViewById(R.id.txtQuestion1);
        optionALayout = (RelativeLayout) findViewById(R.id.a_layout);
        optionBLayout = (RelativeLayout) findViewById(R.id.b_layout);
        optionCLayout = (RelativeLayout) findViewById(R.id.c_layout);
        optionDLayout = (RelativeLayout) findViewById(R.id.d_layout);
        optionELayout = (RelativeLayout) findViewById(R.id.e_layout);

        // Must come after the option and secondary question views are assigned above, or
        // updateTextSizes skips them as null.
        updateTextSizes(textSizeLevel);
        audienceProgressA = (AudienceProgress) findViewById(R.id.progress_A);
        audienceProgressB = (AudienceProgress) findViewById(R.id.progress_B);
        audienceProgressC = (AudienceProgress) findViewById(R.id.progress_C);
        audienceProgressD = (AudienceProgress) findViewById(R.id.progress_D);
        audienceProgressE = (AudienceProgress) findViewById(R.id.progress_E);
        audienceProgressA.init();
        audienceProgressB.init();
        audienceProgressC.init();
        audienceProgressD.init();
        audienceProgressE.init();
        // Set up to pulse linearly, 500 ms each way, repeating and reversing endlessly.
        rightAnswerAnimation = AnimationUtils.loadAnimation(this, R.anim.right_ans_anim);
        rightAnswerAnimation.setDuration(500);
        rightAnswerAnimation.setInterpolator(new LinearInterpolator());
        rightAnswerAnimation.setRepeatCount(Animation.INFINITE);
        rightAnswerAnimation.setRepeatMode(Animation.REVERSE);

        PrefsHelper.loadSettings(getApplicationContext());
        scoreText = (TextView) findViewById(R.id.txtScore);
        firstScoreSwitcher.setText(String.valueOf(firstScore));
        secondScoreSwitcher.setText(String.valueOf(secondScore));
        // Only language ids "1", "2" and "3" start a load, using female categories 16, 14 and 18.
        // With any other id both lists stay empty, 0 >= 0 holds, and the first tap on next goes
        // straight to submitScoreAndComplete.
        if (AppUtils.isNetworkAvailable(this)) {
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                Constants.categoryId = 14;
                Constants.categoryName="DareHer-EN";
                loadQuestions(false);
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                Constants.categoryId = 16;
                Constants.categoryName="DareHer-FR";
                loadQuestions(false);
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                Constants.categoryId = 18;
                Constants.categoryName="DareHer-DE";
                loadQuestions(false);
            }

        } else {
            noConnectionText.setText(getString(R.string.msg_no_internet));
            innerLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.VISIBLE);
        }
        // The next button ends one turn. It stops the timer and hides the keyboard using
        // nextQuestionImage's window token.
        nextButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimer();
                InputMethodManager inp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inp.hideSoftInputFromWindow(nextQuestionImage.getWindowToken(), 0);
                // The round ends as soon as any one index reaches its list's size, even if the
                // other lists still have entries. After two female dares from a two-entry female
                // list, for example, femaleDareIndex is 2 and the round ends.
                if (femaleDareIndex >= femaleQuestions.size() || femaleTruthIndex >= femaleQuestions.size() || maleDareIndex >= maleQuestions.size() || maleTruthIndex >= maleQuestions.size()) {
                    submitScoreAndComplete();
                } else {
                    questionLayout.setVisibility(View.GONE);
                    selectButtonsPanel.setVisibility(View.VISIBLE);
                    // The turn flips only here, so truth and dare taps between two next taps keep
                    // drawing from the same list.
                    isMaleTurn = !isMaleTurn;
                    if (isMaleTurn) {
                        maleSignText.setVisibility(View.VISIBLE);
                        femaleSignText.setVisibility(View.INVISIBLE);
                    } else {
                        maleSignText.setVisibility(View.INVISIBLE);
                        femaleSignText.setVisibility(View.VISIBLE);
                    }

                    // The name follows the turn: the male turn names the male player, whichever
                    // partner the user is.
                    if (LoginActivity.userSession.getGender() == 1) {
                        if (isMaleTurn) {
                            playerTurnText.setText("❯ " + LoginActivity.userSession.getName() + " ❮");
                        } else {
                            playerTurnText.setText("❯ " + LoginActivity.userSession.getPartnerName() + " ❮");
                        }
                    } else {
                        playerTurnText.setText("❯ " + (isMaleTurn ? LoginActivity.userSession.getPartnerName() : LoginActivity.userSession.getName()) + " ❮");
                    }
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-questions message turns this button into an exit, and any other message
                // makes it retry the load.
                if (PlayTruthActivity.noConnectionText.getText().equals(getString(R.string.no_enough_question))) {
                    handleNoQuestionsExit();
                } else {
                    if (AppUtils.isNetworkAvailable(PlayTruthActivity.this)) {
                        // Each language sets the category just before each call, because
                        // loadQuestions captures Constants.categoryId when it is called. The
                        // female request also chains its own male request on success.
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                            Constants.categoryId = 14;
                            Constants.categoryName="DareHer-EN";
                            loadQuestions(false);
                            Constants.categoryId = 15;
                            Constants.categoryName="DareHim-EN";
                            loadQuestions(true);
                        }
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                            Constants.categoryId = 16;
                            Constants.categoryName="DareHer-FR";
                            loadQuestions(false);
                            Constants.categoryId = 17;
                            Constants.categoryName="DareHim-FR";
                            loadQuestions(true);
                        }
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                            Constants.categoryId = 18;
                            Constants.categoryName="DareHer-DE";
                            loadQuestions(false);
                            Constants.categoryId = 19;
                            Constants.categoryName="DareHim-DE";
                            loadQuestions(true);
                        }

                    } else {
                        noConnectionText.setText(getString(R.string.msg_no_internet));
                        innerLayout.setVisibility(View.GONE);
                        checkLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * CountDownTimer whose ticks only record the time left in the static remainingTimeMillis. The
     * constructor is private, but the enclosing activity can still call it because the class is
     * nested inside it.
     */
    public class QuestionTimer extends CountDownTimer {
        private QuestionTimer(long millisUntilFinished, long countDownInterval) {
            super(millisUntilFinished, countDownInterval);
        }
        /**
         * Reaching zero runs nothing here; the timer simply stops ticking.
         */
        @Override
        public void onFinish() {
        }
        @Override
        public void onTick(long v) {
            // Holds the time left at this tick. A pause between ticks restarts from this value, so
            // pausing at 11400 ms after the 12000 ms tick resumes with 12000 ms.
            remainingTimeMillis = v;
        }
    }
}
