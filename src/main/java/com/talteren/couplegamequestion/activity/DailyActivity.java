/*
 * Runs a timed daily quiz. fetchQuestions posts a Volley request and parses the returned array
 * into the static questions list. showCurrentQuestion then starts a fresh QuestionTimer and fills
 * the option rows. A tap reaches onClick, which passes the tapped row's text to checkAnswer.
 * checkAnswer grades it, advances questionIndex and posts nextQuestionTask; a timeout in
 * QuestionTimer.onFinish does the same as a wrong answer. Lifelines take coins from the shared
 * Constants.totalCoins, and remainingMillis with Constants.pausedRemainingMillis carry leftover
 * time between dialogs, pause and resume. finishQuiz derives the percentage and coin award before
 * opening the completion screen.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.config.Constants;
import app.config.model.Question;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AudienceProgress;
import com.talteren.couplegamequestion.helper.CircleTimer;
import com.talteren.couplegamequestion.helper.TouchImageView;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily quiz screen. It fetches the question set, shows one question at a time under a
 * per-question countdown, grades taps by option text, offers lifelines paid from
 * Constants.totalCoins, and hands the totals to DailyCompleteActivity.
 */
public class DailyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These question and option views are static so that the static applyTextSize can reach them.
     * Each points at the view that initViews bound in the most recently created instance.
     */
    public static TextView txtQue1;
    public static TextView txtQue;
    public static TextView btnOpt1;
    public static TextView btnOpt2;
    public static TextView btnOpt3;
    public static TextView btnOpt4;
    public static TextView btnOpt5;
    public static TextView tvIndex;
    /**
     * Set to this activity in onCreate.
     */
    public static Context currentContext;
    /**
     * Each start replaces the object held here, so cancelTimer can stop only the most recently
     * started countdown.
     */
    public static QuestionTimer questionTimer;
    public static CircleTimer timerView;
    /**
     * Refreshed by every onTick. Zero means there is no countdown to resume, and every dialog and
     * resume path checks for that before building a new QuestionTimer.
     */
    public static long remainingMillis;
    /**
     * Rebuilt as a new list each time a fetch succeeds. questionIndex indexes into it, and
     * finishQuiz divides by its size.
     */
    public static ArrayList<Question> questions;
    /**
     * The current question's options copied into a new list, so shuffling it leaves the Question's
     * own list in its stored order. Its size, four or five, chooses between the four-row and
     * five-row versions of the audience poll and fifty-fifty.
     */
    public static ArrayList<String> currentOptions;
    public static TextView tvNoConnection;
    public RelativeLayout contentLayout;
    public RelativeLayout noConnectionLayout;
    public Button btnTry;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Parsed from preferences in onCreate before initViews passes it to applyTextSize.
     */
    int textSize;
    public TextToSpeech textToSpeech;
    public String startedFrom;
    public TextView txtTrueQuestion;
    public TextView txtFalseQuestion;
    /**
     * Points at the question on screen until an answer, timeout or skip increments it. After an
     * answer it already points at the next question during the delay before nextQuestionTask runs.
     */
    public int questionIndex = 0;
    public Animation anim;
    /**
     * Row of the option whose text matches the true answer, 1 for A through 5 for E, or 0 when
     * none has been found. The lifeline methods set it and then switch on it.
     */
    public int correctOption = 0;
    /**
     * Rises by correctAnswerScore and falls by wrongAnswerPenalty, so it can go below zero.
     * finishQuiz reports it to the leaderboard only when it is not negative.
     */
    public int score = 0;
    /**
     * finishQuiz assigns this on every branch before it is read, so the starting value is never
     * passed on.
     */
    public int coinsEarned = 6;
    public int correctCount = 0;
    public int wrongCount = 0;

    ProgressBar progressBarTrue;
    ProgressBar progressBar;
    ProgressBar progressBarFalse;
    TouchImageView imgQuestion;
    ImageView imgMic;
    ProgressBar imgProgress;
    ImageView imgZoom;
    /**
     * Tap counter for the zoom button. It steps through four zoom levels and returns to 0 after
     * the fourth.
     */
    int zoomCount = 0;
    RelativeLayout play_layout;


    private AudienceProgress progress_A;
    private AudienceProgress progress_B;
    private AudienceProgress progress_C;
    private AudienceProgress progress_D;
    private AudienceProgress progress_E;

    /**
     * Tappable row containers, each registered with this activity as click listener in onCreate.
     * Their clickable flag is what stops repeat or lifeline-removed taps.
     */
    public RelativeLayout a_layout, b_layout, c_layout, d_layout, e_layout;

    /**
     * Letter labels beside the option text. Two-value questions hide A and B, and the audience
     * poll shows all five again.
     */
    public TextView option_a, option_b, option_c, option_d, option_e;

    /**
     * Built in initViews as a 500 ms pulse that repeats in reverse without end. It keeps running
     * on the correct row until showCurrentQuestion clears the row animations.
     */
    private Animation rightAnim;
    /**
     * Entry animations for the five option texts, started on every question display.
     */
    public Animation rightAnimA;
    public Animation rightAnimB;
    public Animation rightAnimC;
    public Animation rightAnimD;
    public Animation rightAnimE;


    public Animation animationFiftyFifty;

    /**
     * Created with the thread that builds the activity, so nextQuestionTask is run on the UI
     * thread where views may be touched.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Posted after an answer or timeout. It does nothing while the no-connection layout is
     * showing, so a pending advance cannot draw a question over that state.
     */
    private final Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            if (getApplicationContext() != null && noConnectionLayout.getVisibility() != View.VISIBLE) {
                showCurrentQuestion();
            }

        }
    };
    public Question currentQuestion;
    public Toolbar toolbar;
    public ScrollView mainScroll, queScroll;
    public RelativeLayout extraOption;
    /**
     * Only ever set to false, by both buttons of the coin dialog.
     */
    public boolean waitingForAd;

    private void closeActivity() {
        finish();
    }

    /**
     * Called after a fetch, after each delayed advance and after a skip, always with questionIndex
     * already pointing at the question to show. It resets the per-question visual state:
     * backgrounds, animations, clickability, zoom and audience bars. It then fills the question
     * text or image and the option rows.
     */
    private void showCurrentQuestion() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }

        // The countdown restarts before anything else. Clearing Constants.pausedRemainingMillis and
        // remainingMillis stops the dialog and lifecycle resume paths from bringing back the
        // previous question's leftover time.
        cancelTimer();
        startTimer();
        Constants.pausedRemainingMillis = 0;
        remainingMillis = 0;
        hideAudienceProgress();

        // Past the last question, this hands off to finishQuiz. The later index check keeps the
        // display code from reading beyond the list.
        if (questionIndex >= questions.size()) {

            finishQuiz();
        }

        // Refresh menu options for bookmark icon (questionId)
        invalidateOptionsMenu();

        // Undo what the previous question left behind: checkAnswer colours and disables rows, and
        // fifty-fifty animates and disables two of them.
        a_layout.setBackgroundResource(R.drawable.answer_bg);
        b_layout.setBackgroundResource(R.drawable.answer_bg);
        c_layout.setBackgroundResource(R.drawable.answer_bg);
        d_layout.setBackgroundResource(R.drawable.answer_bg);
        e_layout.setBackgroundResource(R.drawable.answer_bg);

        a_layout.clearAnimation();
        b_layout.clearAnimation();
        c_layout.clearAnimation();
        d_layout.clearAnimation();
        e_layout.clearAnimation();

        a_layout.setClickable(true);
        b_layout.setClickable(true);
        c_layout.setClickable(true);
        d_layout.setClickable(true);
        e_layout.setClickable(true);

        btnOpt1.startAnimation(rightAnimA);
        btnOpt2.startAnimation(rightAnimB);
        btnOpt3.startAnimation(rightAnimC);
        btnOpt4.startAnimation(rightAnimD);
        btnOpt5.startAnimation(rightAnimE);

        // Both question views get the entry animation because which one is visible depends on
        // whether the new question has an image.
        txtQue1.startAnimation(anim);
        txtQue.startAnimation(anim);
        
        // Display current question
        if (questionIndex < questions.size()) {
            currentQuestion = questions.get(questionIndex);

            // Drops the zoom level of the previous image. zoomCount itself is not cleared here.
            imgQuestion.resetZoom();

            tvIndex.setText((questionIndex + 1) + "");

            // With an image, the question text moves to txtQue1 next to the image and the zoom
            // button appears. Without one, only txtQue is shown.
            if (!currentQuestion.getImage().isEmpty()) {

                imgZoom.setVisibility(View.VISIBLE);
                txtQue1.setVisibility(View.VISIBLE);
                txtQue.setVisibility(View.GONE);


                imgQuestion.setImageUrl(currentQuestion.getImage(), imageLoader);
                imgQuestion.setVisibility(View.VISIBLE);
                imgProgress.setVisibility(View.GONE);


                // Each tap raises the zoom one step: 1.25, 1.5, 1.75, then 2. The fourth tap also
                // resets the counter, so a fifth tap goes back to 1.25.
                imgZoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoomCount++;

                        if (zoomCount == 1) {
                            imgQuestion.setZoom(1.25f);
                        } else if (zoomCount == 2) {
                            imgQuestion.setZoom(1.5f);
                        } else if (zoomCount == 3) {
                            imgQuestion.setZoom(1.75f);
                        } else if (zoomCount == 4) {
                            imgQuestion.setZoom(2f);
                            zoomCount = 0;
                        }

                    }
                });
            } else {

                imgZoom.setVisibility(View.GONE);
                imgQuestion.setVisibility(View.GONE);

                txtQue1.setVisibility(View.GONE);
                txtQue.setVisibility(View.VISIBLE);
            }


            txtQue.setText(currentQuestion.getQuestion());
            txtQue1.setText(currentQuestion.getQuestion());

            // A fresh list is needed because the shuffle below reorders it in place.
            currentOptions = new ArrayList<>();
            currentOptions.addAll(currentQuestion.getOptions());
            // Two-value questions keep their stored option order and show only rows A and B,
            // centred with extra vertical padding, and without letter labels.
            if (currentQuestion.getQueType().equals(Constants.twoValue)) {
                option_a.setVisibility(View.GONE);
                option_b.setVisibility(View.GONE);
                c_layout.setVisibility(View.GONE);
                d_layout.setVisibility(View.GONE);
                btnOpt1.setPadding(0, 25, 0, 25);
                btnOpt2.setPadding(0, 25, 0, 25);
                btnOpt1.setGravity(Gravity.CENTER);
                btnOpt2.setGravity(Gravity.CENTER);
                extraOption.setVisibility(View.GONE);
            } else {

                // Option order is random for every other question type. Grading compares row text
                // with the true answer, so the shuffle needs no index bookkeeping.
                Collections.shuffle(currentOptions);

                option_a.setVisibility(View.VISIBLE);
                option_b.setVisibility(View.VISIBLE);
                c_layout.setVisibility(View.VISIBLE);
                d_layout.setVisibility(View.VISIBLE);
                btnOpt1.setGravity(Gravity.NO_GRAVITY);
                btnOpt2.setGravity(Gravity.NO_GRAVITY);
                extraOption.setVisibility(View.VISIBLE);

            }
            // The fifth row is controlled only when the e_mode preference is on. A four-option
            // question then hides it, and anything else shows it.
            if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {

                if (currentOptions.size() == 4) {
                    e_layout.setVisibility(View.GONE);

                } else {
                    e_layout.setVisibility(View.VISIBLE);
                }
            }

            // Html.fromHtml renders any markup in the option. checkAnswer and the lifelines
            // compare the rendered text shown on screen, not the raw option string.
            btnOpt1.setText(Html.fromHtml(currentOptions.get(0).trim()));
            btnOpt2.setText(Html.fromHtml(currentOptions.get(1).trim()));

            btnOpt3.setText(Html.fromHtml(currentOptions.get(2).trim()));


            btnOpt4.setText(Html.fromHtml(currentOptions.get(3).trim()));


            // The fifth text is replaced only for a five-option question in e_mode, so in other
            // cases row E keeps its earlier text.
            if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {
                if (currentOptions.size() == 5) {
                    btnOpt5.setText(Html.fromHtml(currentOptions.get(4).trim()));
                }
            }
        }
    }

    /**
     * Called for both wrong taps and timeouts. The sound and a 100 ms vibration each depend on
     * their own preference.
     */
    private void giveWrongFeedback() {
        if (PrefsHelper.isSoundEnabled(this)) {
            AppUtils.playWrongSound(this);
        }
        if (PrefsHelper.isVibrationEnabled(this)) {
            AppUtils.vibrate(this, 100);
        }
    }

    /**
     * Same pattern as giveWrongFeedback, with the right-answer sound, used only by checkAnswer on
     * a match.
     */
    public void giveCorrectFeedback() {
        if (PrefsHelper.isSoundEnabled(this)) {
            AppUtils.playRightSound(this);
        }
        if (PrefsHelper.isVibrationEnabled(this)) {
            AppUtils.vibrate(this, 100);
        }
    }

    /**
     * The coin dialog's watch-now button calls this. Its body is empty, and that button does not
     * restart the countdown.
     */
    public void onAdRewarded() {
    }

    /**
     * Only bar A's visibility is checked, because the poll always shows A together with the
     * others. When A is showing, all five are hidden.
     */
    private void hideAudienceProgress() {
        if (progress_A.getVisibility() == View.VISIBLE) {
            progress_A.setVisibility(View.GONE);
            progress_B.setVisibility(View.GONE);
            progress_C.setVisibility(View.GONE);
            progress_D.setVisibility(View.GONE);
            progress_E.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar is hidden and the spinner shown while the request is in flight. A valid response
     * fills questions and shows the first one. A server error flag or unparsable JSON shows the
     * no-questions state, and a transport failure shows the retry layout.
     */
    public void fetchQuestions() {

        toolbar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("==== question " + response);
                            progressBar.setVisibility(View.VISIBLE);
                            toolbar.setVisibility(View.VISIBLE);

                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean(Constants.errorParam);

                            // A server-side error flag leads to the no-questions state, not the
                            // no-connection state. A transport failure shows the no-connection
                            // layout, whose button retries.
                            if (!error) {
                                JSONArray jsonArray = responseObject.getJSONArray(Constants.dataParam);
                                // The true and false bars use the question count as their maximum,
                                // so each correct or wrong answer moves its bar one step. For
                                // example, 20 questions give a step of one twentieth.
                                questions = new ArrayList<>();
                                questions.addAll(AppUtils.parseQuestions(jsonArray, DailyActivity.this));

                                progressBarTrue.setMax(questions.size());
                                progressBarFalse.setMax(questions.size());
                                showCurrentQuestion();

                                contentLayout.setVisibility(View.VISIBLE);
                                noConnectionLayout.setVisibility(View.GONE);
                            } else {
                                showNoQuestionsState();
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showNoQuestionsState();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The retry layout's button calls fetchQuestions again, because the message set
                // here is not the no-questions text.
                progressBar.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                tvNoConnection.setText(getString(R.string.msg_no_internet));
                contentLayout.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The language id is sent only when the lang_mode preference is on. Otherwise the
                // server picks the question set without it.
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.accessKeyValue);
                params.put(Constants.getDailyQuizAction, "1");
                if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
                    params.put(Constants.languageIdParam, PrefsHelper.getLanguageId(DailyActivity.this.getApplicationContext()));
                }
                return params;
            }
        };

        // The whole shared Volley cache is cleared before queueing, not just this request's entry.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts the final score to the monthly leaderboard for the stored user id. Only a response
     * with the error flag set is shown, as a toast with the server's message. Parse failures are
     * printed, and transport errors are ignored.
     */
    public void updateUserStatus(final String score) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("=== update " + response);
                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean("error");
                            String message = responseObject.getString("message");

                            if (error) {
                                Toast.makeText(DailyActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.accessKeyValue);
                params.put(Constants.setMonthlyLeaderboardAction, "1");
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", DailyActivity.this));
                params.put(Constants.scoreParam, score);

                // The access key is left out of the log output
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(Constants.accessKeyName);
                System.out.println("====params " + loggedParams.toString());
                return params;
            }
        };

        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * The audience poll spends coins only on the success path. Too few coins or an already-used
     * poll leaves the coin total and the used flag unchanged.
     */
    public void AudiencePoll(View view) {
        AppUtils.onViewClicked(view, this);
        giveClickFeedback();

        if (!PrefsHelper.isAudiencePollUsed(this)) {

            // Audience poll costs 4 and can be used once per session, as tracked in PrefsHelper.
            // Too few points leads to showRetryDialog, and an already-used lifeline leads to the
            // out-of-lifelines dialog. The reduced Constants.totalCoins is pushed through
            // updateCoins only for logged-in users.
            if (Constants.totalCoins >= 4) {

                // This clears any match left over from an earlier lifeline before the poll
                // searches for the matching option.
                correctOption = 0;
                Constants.totalCoins = Constants.totalCoins - 4;

                if (PrefsHelper.isLoggedIn(getApplicationContext())) {
                    AppUtils.updateCoins(getApplicationContext(), String.valueOf(Constants.totalCoins));
                }

                // The five-bar poll is used only in e_mode with a question that does not have
                // exactly four options. Every other case uses the four-bar poll.
                if (PrefsHelper.getBoolean("e_mode", getApplicationContext()) && currentOptions.size() != 4) {
                    showAudiencePollFive();
                } else {
                    showAudiencePollFour();
                }

                // The letter labels are shown again even for two-value questions, which had them
                // hidden.
                option_a.setVisibility(View.VISIBLE);
                option_b.setVisibility(View.VISIBLE);
                option_c.setVisibility(View.VISIBLE);
                option_d.setVisibility(View.VISIBLE);
                option_e.setVisibility(View.VISIBLE);
                // Marked as used only after the poll has been drawn, so a failed attempt does not
                // count against the session.
                PrefsHelper.setAudiencePollUsed(this);
            } else {
                showRetryDialog(this);
            }
        } else {
            showOutOfLifelinesDialog();
        }

    }

    /**
     * Used by the retry layout's button in the no-questions state. confirmExit then finishes at
     * once without asking.
     */
    public void exitQuiz() {
        giveClickFeedback();

        confirmExit();
    }

    /**
     * Stops the countdown, stores the totals in AppUtils static fields, awards coins by percentage
     * band and, for logged-in users, reports score and statistics. The percentage divides by the
     * full question count, so skipped questions count like misses.
     */
    public void finishQuiz() {

        AppUtils.totalQuestions = questions.size();
        AppUtils.correctAnswers = correctCount;
        AppUtils.wrongAnswers = wrongCount;
        int percentage;
        cancelTimer();

        // Integer percentage, truncated. For example, 7 correct of 20 gives 700/20 = 35, which
        // falls in the coinsAt30Percent band; 40 starts the coinsAt40Percent band. Below 30,
        // nothing is added and coinsEarned is 0. The division needs questions to be non-empty.
        percentage = ((correctCount * 100) / questions.size());

        // Bands are half-open: 12 of 20 gives 60 and the coinsAt60Percent award, and 16 of 20
        // gives 80 and the top award. Only one band applies, and its award is both added to the
        // total and kept as coinsEarned.
        if (percentage >= 30 && percentage < 40) {
            Constants.totalCoins = Constants.totalCoins + Constants.coinsAt30Percent;
            coinsEarned = Constants.coinsAt30Percent;
        } else if (percentage >= 40 && percentage < 60) {
            Constants.totalCoins = Constants.totalCoins + Constants.coinsAt40Percent;
            coinsEarned = Constants.coinsAt40Percent;
        } else if (percentage >= 60 && percentage < 80) {
            Constants.totalCoins = Constants.totalCoins + Constants.coinsAt60Percent;
            coinsEarned = Constants.coinsAt60Percent;
        } else if (percentage >= 80) {
            Constants.totalCoins = Constants.totalCoins + Constants.coinsAt80Percent;
            coinsEarned = Constants.coinsAt80Percent;
        } else {
            coinsEarned = 0;
        }

        AppUtils.coinsEarned = coinsEarned;
        AppUtils.score = score;


        // Statistics are sent for every logged-in finish. The leaderboard update is skipped when
        // the score has gone negative.
        if (PrefsHelper.isLoggedIn(getApplicationContext())) {
            if (score >= 0) {
                updateUserStatus(String.valueOf(score));
            }
            sendStatistics(String.valueOf(questions.size()), String.valueOf(correctCount), String.valueOf(percentage));
        }

        // The fromQue extra received in onCreate is passed on unchanged.
        Intent complete = new Intent(this, DailyCompleteActivity.class);
        complete.putExtra("fromQue", startedFrom);
        startActivity(complete);
        closeActivity();


        // finish only schedules the activity to close, so these resets still run after it is
        // called.
        resetQuizCounters();
    }

    /**
     * Binds every view, loads the pulse animation and settings, and then either starts the fetch
     * or shows the retry layout. The fetch must come last because its response handler uses the
     * views bound here.
     */
    @SuppressLint("SetTextI18n")
    public void initViews() {

        contentLayout = findViewById(R.id.innerLayout);

        tvIndex = findViewById(R.id.tvIndex);

        mainScroll = findViewById(R.id.mainScroll);

        queScroll = findViewById(R.id.queScroll);

        progressBar = findViewById(R.id.progressBar);

        imgProgress = findViewById(R.id.imgProgress);

        progressBarTrue = findViewById(R.id.rightProgress);

        progressBarFalse = findViewById(R.id.wrongProgress);

        imgQuestion = findViewById(R.id.imgQuestion);

        tvNoConnection = findViewById(R.id.tvNoConnection);

        noConnectionLayout = findViewById(R.id.checkLayout);

        btnTry = findViewById(R.id.btnTry);

        btnOpt1 = findViewById(R.id.btnOpt1);

        btnOpt2 = findViewById(R.id.btnOpt2);

        btnOpt3 = findViewById(R.id.btnOpt3);

        btnOpt4 = findViewById(R.id.btnOpt4);

        btnOpt5 = findViewById(R.id.btnOpt5);

        option_a = findViewById(R.id.option_a);

        option_b = findViewById(R.id.option_b);

        option_c = findViewById(R.id.option_c);

        option_d = findViewById(R.id.option_d);

        option_e = findViewById(R.id.option_e);

        imgMic = findViewById(R.id.imgMic);
        imgZoom = findViewById(R.id.imgZoom);

        tvNoConnection.setText(getString(R.string.msg_no_internet));
        txtTrueQuestion = findViewById(R.id.txtTrueQuestion);
        // Both counters start at zero to match the empty bars.
        txtTrueQuestion.setText("0");


        txtFalseQuestion = findViewById(R.id.txtFalseQuestion);
        txtFalseQuestion.setText("0");
        txtQue = findViewById(R.id.txtQuestion);

        txtQue1 = findViewById(R.id.txtQuestion1);
        a_layout = findViewById(R.id.a_layout);
        b_layout = findViewById(R.id.b_layout);
        c_layout = findViewById(R.id.c_layout);
        d_layout = findViewById(R.id.d_layout);
        e_layout = findViewById(R.id.e_layout);
        extraOption = findViewById(R.id.extraOption);
        // Placed after every option and question view is bound, so applyTextSize finds them
        // non-null.
        applyTextSize(textSize);


        progress_A = findViewById(R.id.progress_A);
        progress_B = findViewById(R.id.progress_B);
        progress_C = findViewById(R.id.progress_C);
        progress_D = findViewById(R.id.progress_D);
        progress_E = findViewById(R.id.progress_E);

        // Every audience bar is initialised once here. The poll methods later only set visibility
        // and values.
        progress_A.init();
        progress_B.init();
        progress_C.init();
        progress_D.init();
        progress_E.init();


        rightAnim = AnimationUtils.loadAnimation(this, R.anim.right_ans_anim);
        // This duration replaces the one set in the animation resource.
        rightAnim.setDuration(500);// duration in ms
        rightAnim.setInterpolator(new LinearInterpolator());
        rightAnim.setRepeatCount(Animation.INFINITE);
        rightAnim.setRepeatMode(Animation.REVERSE);

        PrefsHelper.loadSettings(getApplicationContext());

        // Without a network, no request is made and the retry layout is shown straight away.
        if (AppUtils.isNetworkAvailable(DailyActivity.this)) {
            fetchQuestions();
        } else {
            tvNoConnection.setText(getString(R.string.msg_no_internet));
            contentLayout.setVisibility(View.GONE);
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH drops any speech still playing before the shown question is read.
                // questionIndex already points at the next one during the delay after an answer.
                if (currentQuestion != null) {
                    textToSpeech.speak(currentQuestion.getQuestion(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });

        // The button has two roles that depend on the message shown. The no-questions text makes
        // it leave the quiz. Any other text makes it retry the fetch, or show the retry layout
        // again when the network is still down.
        btnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvNoConnection.getText().equals(getString(R.string.no_enough_questiondaily))) {
                    exitQuiz();
                } else {
                    if (AppUtils.isNetworkAvailable(DailyActivity.this)) {
                        fetchQuestions();
                    } else {
                        tvNoConnection.setText(getString(R.string.msg_no_internet));
                        contentLayout.setVisibility(View.GONE);
                        noConnectionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }


    /**
     * Every fresh countdown lasts Constants.questionTimeMs and ticks every Constants.oneSecondMs.
     * Resumed countdowns use remainingMillis with the same tick.
     */
    public void startTimer() {
        // Always starts the full question time. Callers cancel the previous timer first, because
        // the old one would otherwise keep ticking and could still finish.
        questionTimer = new QuestionTimer(Constants.questionTimeMs, Constants.oneSecondMs);
        questionTimer.start();
    }

    /**
     * The timer reset lifeline clears both stored remainders before restarting. Otherwise a later
     * dialog or resume would rebuild the timer from the old leftover time.
     */
    public void ResetTimer(View view) {
        AppUtils.onViewClicked(view, this);
        giveClickFeedback();
        if (!PrefsHelper.isResetTimerUsed(this)) {
            // Timer reset costs 2 and can be used once per session. It restarts the full countdown
            // from Constants.questionTimeMs.
            if (Constants.totalCoins >= 2) {
                Constants.totalCoins = Constants.totalCoins - 2;
                if (PrefsHelper.isLoggedIn(getApplicationContext())) {
                    AppUtils.updateCoins(getApplicationContext(), String.valueOf(Constants.totalCoins));
                }
                Constants.pausedRemainingMillis = 0;
                remainingMillis = 0;
                cancelTimer();
                startTimer();
                PrefsHelper.setResetTimerUsed(this);
            } else {
                showRetryDialog(this);
            }
        } else {
            showOutOfLifelinesDialog();
        }
    }

    /**
     * The skip lifeline costs 2 and can be used once per session. The question is left unscored,
     * so it adds to neither count but still divides the percentage. For example, with 20
     * questions, one skipped and 7 correct, the result is 35.
     */
    public void SkipQuestion(View view) {
        AppUtils.onViewClicked(view, this);
        giveClickFeedback();
        if (!PrefsHelper.isSkipQuestionUsed(this)) {
            if (Constants.totalCoins >= 2) {
                cancelTimer();
                remainingMillis = 0;
                Constants.pausedRemainingMillis = 0;
                Constants.totalCoins = Constants.totalCoins - 2;
                if (PrefsHelper.isLoggedIn(getApplicationContext())) {
                    AppUtils.updateCoins(getApplicationContext(), String.valueOf(Constants.totalCoins));
                }
                // The index moves first so that showCurrentQuestion shows the next question, or
                // reaches finishQuiz when the skipped one was the last.
                questionIndex++;
                a_layout.setBackgroundResource(R.drawable.answer_bg);
                b_layout.setBackgroundResource(R.drawable.answer_bg);
                c_layout.setBackgroundResource(R.drawable.answer_bg);
                d_layout.setBackgroundResource(R.drawable.answer_bg);
                e_layout.setBackgroundResource(R.drawable.answer_bg);
                showCurrentQuestion();
                PrefsHelper.setSkipQuestionUsed(this);

            } else {
                showRetryDialog(this);
            }
        } else {
            showOutOfLifelinesDialog();
        }
    }

    /**
     * The null check covers calls made before any countdown has started, such as the dialogs or
     * onPause before the fetch returns.
     */
    public void cancelTimer() {
        if (questionTimer != null) {
            questionTimer.cancel();
        }
    }


    /**
     * All rows are disabled first, so a second tap during the advance delay is not graded. The
     * comparison ignores case but not surrounding spaces, unlike the trimmed comparisons in the
     * lifelines.
     */
    public void checkAnswer(Question question, TextView askingTextView, RelativeLayout option_layout) {

        a_layout.setClickable(false);
        b_layout.setClickable(false);
        c_layout.setClickable(false);
        d_layout.setClickable(false);
        e_layout.setClickable(false);

        if (askingTextView.getText().toString().equalsIgnoreCase(question.getTrueAnswer())) {

            giveCorrectFeedback();
            option_layout.setBackgroundResource(R.drawable.right_gradient);
            option_layout.startAnimation(rightAnim);
            // Only the score and the count of the matching kind change, with its label and bar
            // updated to the new count.
            score = score + Constants.correctAnswerScore;
            correctCount++;
            txtTrueQuestion.setText(String.valueOf(correctCount));

            progressBarTrue.setProgress(correctCount);
        } else {

            giveWrongFeedback();
            option_layout.setBackgroundResource(R.drawable.wrong_gradient);
            score = score - Constants.wrongAnswerPenalty;
            wrongCount++;
            txtFalseQuestion.setText(String.valueOf(wrongCount));

            progressBarFalse.setProgress(wrongCount);
        }
        // Stores the rendered text shown in the row, not the raw option string.
        question.setSelectedAnswer(askingTextView.getText().toString());


        // The correct row is also highlighted only when Constants.answerMode equals "1". Otherwise
        // only the tapped row is coloured.
        if (Constants.answerMode.equals("1")) {
            highlightCorrectAnswer();
        }

        // The countdown is cancelled before the index moves, so it cannot finish for this question
        // during the delay.
        question.setAttended(true);
        cancelTimer();

        // Move to next question
        questionIndex = questionIndex + 1;

        // The 1000 ms delay leaves the colour feedback on screen before nextQuestionTask shows the
        // next question. A timeout uses 100 ms instead.
        uiHandler.postDelayed(nextQuestionTask, 1000);

    }

    /**
     * Pauses the countdown while the notice is open. The dialog cannot be dismissed outside its
     * button, and OK restarts the countdown from remainingMillis unless that is zero.
     */
    public void showOutOfLifelinesDialog() {
        cancelTimer();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.lifeline_dialog, null);
        alertDialog.setView(dialogView);
        final AlertDialog dialog;

        TextView btnOk = dialogView.findViewById(R.id.ok);

        dialog = alertDialog.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(false);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (remainingMillis != 0) {
                    questionTimer = new QuestionTimer(remainingMillis, Constants.oneSecondMs);
                    questionTimer.start();
                }

            }
        });
    }

    /**
     * rightAns is drawn from 45 to 70 and the rest of 100 is split in steps. For example, rightAns
     * 55 leaves 45; A is drawn from 0 to 37, say 20, leaving 25; B from 0 to 21, say 10, leaving
     * 15; C from 0 to 13, say 5; and D takes the last 10. The shares total 100, and each bound
     * keeps at least 2 for D.
     */
    public void showAudiencePollFive() {

        int rightAns = 0, wrongAnsA = 0, wrongAnsB = 0, wrongAnsC = 0, wrongAnsD = 0, rest = 0;

        Random rand = new Random();
        rightAns = rand.nextInt((70 - 45) + 1) + 45;

        rest = 100 - rightAns;
        wrongAnsA = rand.nextInt((rest - 8) + 1);
        rest = rest - wrongAnsA;
        wrongAnsB = rand.nextInt((rest - 4) + 1);
        rest = rest - wrongAnsB;
        wrongAnsC = rand.nextInt((rest - 2) + 1);
        rest = rest - wrongAnsC;
        wrongAnsD = rest;

        progress_A.setVisibility(View.VISIBLE);
        progress_B.setVisibility(View.VISIBLE);
        progress_C.setVisibility(View.VISIBLE);
        progress_D.setVisibility(View.VISIBLE);
        progress_E.setVisibility(View.VISIBLE);

        // Each row is tested in turn with trimmed, case-insensitive text. A later match overwrites
        // an earlier one, so duplicate texts resolve to the last matching row.
        if (btnOpt1.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 1;
        }
        if (btnOpt2.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 2;
        }
        if (btnOpt3.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 3;
        }
        if (btnOpt4.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 4;
        }
        if (btnOpt5.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 5;
        }


        // The largest share goes to the bar of the matching option. The wrong shares go to the
        // following bars in order, wrapping from E back to A. If no option matched, correctOption
        // stays 0 and no bar is set.
        switch (correctOption) {
            case 1:
                progress_A.setCurrentProgress(rightAns);
                progress_B.setCurrentProgress(wrongAnsA);
                progress_C.setCurrentProgress(wrongAnsB);
                progress_D.setCurrentProgress(wrongAnsC);
                progress_E.setCurrentProgress(wrongAnsD);
                break;
            case 2:
                progress_B.setCurrentProgress(rightAns);
                progress_C.setCurrentProgress(wrongAnsA);
                progress_D.setCurrentProgress(wrongAnsB);
                progress_E.setCurrentProgress(wrongAnsC);
                progress_A.setCurrentProgress(wrongAnsD);
                break;
            case 3:
                progress_C.setCurrentProgress(rightAns);
                progress_D.setCurrentProgress(wrongAnsA);
                progress_E.setCurrentProgress(wrongAnsB);
                progress_A.setCurrentProgress(wrongAnsC);
                progress_B.setCurrentProgress(wrongAnsD);
                break;
            case 4:
                progress_D.setCurrentProgress(rightAns);
                progress_E.setCurrentProgress(wrongAnsA);
                progress_A.setCurrentProgress(wrongAnsB);
                progress_B.setCurrentProgress(wrongAnsC);
                progress_C.setCurrentProgress(wrongAnsD);
                break;
            case 5:
                progress_E.setCurrentProgress(rightAns);
                progress_A.setCurrentProgress(wrongAnsA);
                progress_B.setCurrentProgress(wrongAnsB);
                progress_C.setCurrentProgress(wrongAnsC);
                progress_D.setCurrentProgress(wrongAnsD);
                break;

        }

    }

    /**
     * The four-row split works the same way. For example, rightAns 60 leaves 40; A is drawn from 0
     * to 30, say 12, leaving 28; B from 0 to 23, say 8; and C takes the last 20. The bounds keep
     * at least 5 for C, and the shares total 100.
     */
    public void showAudiencePollFour() {
        int rightAns = 0, wrongAnsA = 0, wrongAnsB = 0, wrongAnsC = 0, rest = 0;
        Random rand = new Random();
        rightAns = rand.nextInt((70 - 45) + 1) + 45;

        rest = 100 - rightAns;
        wrongAnsA = rand.nextInt((rest - 10) + 1);
        rest = rest - wrongAnsA;
        wrongAnsB = rand.nextInt((rest - 5) + 1);
        rest = rest - wrongAnsB;
        wrongAnsC = rest;

        progress_A.setVisibility(View.VISIBLE);
        progress_B.setVisibility(View.VISIBLE);
        progress_C.setVisibility(View.VISIBLE);
        progress_D.setVisibility(View.VISIBLE);

        if (btnOpt1.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 1;
        }
        if (btnOpt2.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 2;
        }
        if (btnOpt3.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 3;
        }
        if (btnOpt4.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 4;
        }

        // For rows B to D, the matching bar takes rightAns, bar A takes wrongAnsA, and the two
        // remaining bars take wrongAnsB and wrongAnsC in letter order. Only row A gives the shares
        // out in sequence to B, C and D.
        switch (correctOption) {
            case 1:
                progress_A.setCurrentProgress(rightAns);
                progress_B.setCurrentProgress(wrongAnsA);
                progress_C.setCurrentProgress(wrongAnsB);
                progress_D.setCurrentProgress(wrongAnsC);
                break;
            case 2:
                progress_B.setCurrentProgress(rightAns);
                progress_C.setCurrentProgress(wrongAnsB);
                progress_D.setCurrentProgress(wrongAnsC);
                progress_A.setCurrentProgress(wrongAnsA);
                break;
            case 3:
                progress_C.setCurrentProgress(rightAns);
                progress_B.setCurrentProgress(wrongAnsB);
                progress_D.setCurrentProgress(wrongAnsC);
                progress_A.setCurrentProgress(wrongAnsA);
                break;
            case 4:
                progress_D.setCurrentProgress(rightAns);
                progress_B.setCurrentProgress(wrongAnsB);
                progress_C.setCurrentProgress(wrongAnsC);
                progress_A.setCurrentProgress(wrongAnsA);
                break;
        }

    }

    /**
     * Only rows A to D are matched here. hideWrongOptionsFive checks row E itself, and
     * hideWrongOptionsFour never needs it.
     */
    public void FiftyFifty(View view) {
        AppUtils.onViewClicked(view, this);
        giveClickFeedback();
        if (!PrefsHelper.isFiftyFiftyUsed(this)) {
            // Fifty-fifty costs 4 and can be used once per session. It needs correctOption reset
            // to 0 first so that a value from an earlier lifeline is not reused.
            if (Constants.totalCoins >= 4) {
                correctOption = 0;
                Constants.totalCoins = Constants.totalCoins - 4;
                if (PrefsHelper.isLoggedIn(getApplicationContext())) {
                    AppUtils.updateCoins(getApplicationContext(), String.valueOf(Constants.totalCoins));
                }
                if (btnOpt1.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
                    correctOption = 1;
                }

                if (btnOpt2.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
                    correctOption = 2;
                }

                if (btnOpt3.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
                    correctOption = 3;
                }
                if (btnOpt4.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
                    correctOption = 4;
                }
                // The variant is chosen with the same e_mode and option-count test as the audience
                // poll.
                if (PrefsHelper.getBoolean("e_mode", getApplicationContext()) && currentOptions.size() != 4) {

                    hideWrongOptionsFive();

                } else {
                    hideWrongOptionsFour();
                }

                // As with the other lifelines, the used flag is set only after coins have been
                // spent.
                PrefsHelper.setFiftyFiftyUsed(this);
            } else {
                showRetryDialog(this);
            }
        } else {
            showOutOfLifelinesDialog();
        }

    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fades and disables the two rows after the matching one, wrapping from E to A. For example, a
     * match on D affects E and A. Three rows stay tappable, including the correct one.
     */
    public void hideWrongOptionsFive() {

        if (btnOpt5.getText().toString().trim().equalsIgnoreCase(currentQuestion.getTrueAnswer().trim())) {
            correctOption = 5;
        }

        switch (correctOption) {
            case 1:
                b_layout.startAnimation(animationFiftyFifty);
                c_layout.startAnimation(animationFiftyFifty);
                b_layout.setClickable(false);
                c_layout.setClickable(false);

                break;
            case 2:
                c_layout.startAnimation(animationFiftyFifty);
                d_layout.startAnimation(animationFiftyFifty);
                c_layout.setClickable(false);
                d_layout.setClickable(false);
                break;
            case 3:
                d_layout.startAnimation(animationFiftyFifty);
                e_layout.startAnimation(animationFiftyFifty);
                d_layout.setClickable(false);
                e_layout.setClickable(false);
                break;
            case 4:
                e_layout.startAnimation(animationFiftyFifty);
                a_layout.startAnimation(animationFiftyFifty);
                e_layout.setClickable(false);
                a_layout.setClickable(false);
                break;
            case 5:
                a_layout.startAnimation(animationFiftyFifty);
                b_layout.startAnimation(animationFiftyFifty);
                a_layout.setClickable(false);
                b_layout.setClickable(false);
                break;
        }
    }


    /**
     * Fades and disables the two rows after the matching one, wrapping from D to A. For example, a
     * match on C affects D and A. Two rows stay tappable. With correctOption 0, no case applies
     * and no row changes.
     */
    public void hideWrongOptionsFour() {
        switch (correctOption) {
            case 1:
                b_layout.startAnimation(animationFiftyFifty);
                c_layout.startAnimation(animationFiftyFifty);
                b_layout.setClickable(false);
                c_layout.setClickable(false);
                break;
            case 2:
                c_layout.startAnimation(animationFiftyFifty);
                d_layout.startAnimation(animationFiftyFifty);
                c_layout.setClickable(false);
                d_layout.setClickable(false);
                break;
            case 3:
                d_layout.startAnimation(animationFiftyFifty);
                a_layout.startAnimation(animationFiftyFifty);
                d_layout.setClickable(false);
                a_layout.setClickable(false);
                break;
            case 4:
                a_layout.startAnimation(animationFiftyFifty);
                b_layout.startAnimation(animationFiftyFifty);
                a_layout.setClickable(false);
                b_layout.setClickable(false);
                break;
        }
    }

    /**
     * The engine initialises in the background. Language, rate and pitch are applied only when
     * onInit does not report an error, and until then the mic button may speak with engine
     * defaults.
     */
    public void initTextToSpeech() {
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Constants.speechLocale);
                    textToSpeech.setSpeechRate(1f);
                    textToSpeech.setPitch(1.1f);
                }
            }
        });
    }

    /**
     * The no-questions message text doubles as a state flag: the retry button and confirmExit
     * compare tvNoConnection against it. The button is relabelled so that it reads as a way back.
     * The menu refresh hides the bookmark item, because the layout is now showing.
     */
    public void showNoQuestionsState() {

        invalidateOptionsMenu();

        noConnectionLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        tvNoConnection.setText(getString(R.string.no_enough_questiondaily));
        btnTry.setText(getString(R.string.go_back));

        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

    }

    /**
     * Outside the no-questions state, the countdown is paused while the confirmation is open. Yes
     * clears both remainders, shuts down speech and closes. No copies remainingMillis into the
     * shared value and restarts from it when it is non-zero.
     */
    public void confirmExit() {
        if (!tvNoConnection.getText().equals(getResources().getString(R.string.no_enough_questiondaily))) {
            cancelTimer();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.exit_msg));
            alertDialog.setCancelable(false);
            final AlertDialog dialog = alertDialog.create();

            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    cancelTimer();
                    remainingMillis = 0;
                    Constants.pausedRemainingMillis = 0;
                    if (textToSpeech != null) {
                        textToSpeech.shutdown();
                    }
                    closeActivity();
                }
            });
            alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface d, int which) {
                    dialog.dismiss();
                    // The remaining time is copied into Constants.pausedRemainingMillis so that
                    // onResume and this branch agree that a countdown is pending.
                    Constants.pausedRemainingMillis = remainingMillis;
                    if (Constants.pausedRemainingMillis != 0) {
                        questionTimer = new QuestionTimer(remainingMillis, Constants.oneSecondMs);
                        questionTimer.start();
                    }
                }
            });
            alertDialog.show();
        } else {
            closeActivity();
        }
    }


    /**
     * The rows are tested from A to E, and only the first match is coloured and pulsed. Text is
     * compared without trimming.
     */
    public void highlightCorrectAnswer() {
        if (btnOpt1.getText().toString().equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
            a_layout.setBackgroundResource(R.drawable.right_gradient);
            a_layout.startAnimation(rightAnim);
        } else if (btnOpt2.getText().toString().equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
            b_layout.setBackgroundResource(R.drawable.right_gradient);
            b_layout.startAnimation(rightAnim);
        } else if (btnOpt3.getText().toString().equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
            c_layout.setBackgroundResource(R.drawable.right_gradient);
            c_layout.startAnimation(rightAnim);
        } else if (btnOpt4.getText().toString().equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
            d_layout.setBackgroundResource(R.drawable.right_gradient);
            d_layout.startAnimation(rightAnim);
        } else if (btnOpt5.getText().toString().equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
            e_layout.setBackgroundResource(R.drawable.right_gradient);
            e_layout.startAnimation(rightAnim);
        }
    }

    /**
     * Sends a bookmark change for the current question's id and the stored user id, where status
     * "1" marks and "0" unmarks. The response is only parsed and printed; the local preference is
     * updated by the caller regardless.
     */
    public void markQuestion(final String status) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("VAlues::=" + response);
                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean(Constants.errorParam);

                            if (!error) {
                                responseObject.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.accessKeyValue);
                params.put(Constants.setBookmarkAction, "1");
                params.put(Constants.statusParam, status);
                params.put(Constants.bookmarkQuestionId, "" + currentQuestion.getId());
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", DailyActivity.this));
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Reports questions answered, correct count and percentage ratio for the stored user, together
     * with the current coin total. The response is only printed, and errors are ignored.
     */
    public void sendStatistics(final String totalQues, final String correct, final String ratio) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        System.out.println("=== statistic res " + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.accessKeyValue);
                params.put(Constants.setUsersStatisticsAction, "1");
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", DailyActivity.this));
                params.put(Constants.questionsAnsweredParam, totalQues);
                params.put(Constants.correctAnswersParam, correct);
                params.put(Constants.coinsParam, String.valueOf(Constants.totalCoins));
                params.put(Constants.ratioParam, ratio);
                // Category is always "0" for the daily quiz. The coins value sent is
                // Constants.totalCoins after finishQuiz has added this quiz's award.
                params.put(Constants.categoryIdParam, "0");
                // The access key is left out of the log output
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(Constants.accessKeyName);
                System.out.println("====s params " + loggedParams.toString());
                return params;
            }
        };

        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Plays the click sound and vibrates for 100 ms, each only when that setting is enabled.
     */
    public void giveClickFeedback() {
        if (PrefsHelper.isSoundEnabled(this)) {
            AppUtils.playClickSound(this);
        }
        if (PrefsHelper.isVibrationEnabled(this)) {
            AppUtils.vibrate(this, 100);
        }
    }

    /**
     * The countdown is cancelled before leaving. The onPause that follows then saves
     * remainingMillis, so onResume restarts the countdown on return.
     */
    public void openSettings() {
        giveClickFeedback();
        cancelTimer();
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.open_next, R.anim.close_next);
    }

    /**
     * Static and null-checked, so it can run before initViews has bound the views. Each view gets
     * the same size value.
     */
    public static void applyTextSize(int textSize) {
        if (btnOpt1 != null) {
            btnOpt1.setTextSize(textSize);
        }
        if (btnOpt2 != null) {
            btnOpt2.setTextSize(textSize);
        }
        if (btnOpt3 != null) {
            btnOpt3.setTextSize(textSize);
        }
        if (btnOpt4 != null) {
            btnOpt4.setTextSize(textSize);
        }
        if (btnOpt5 != null) {
            btnOpt5.setTextSize(textSize);
        }
        if (txtQue != null) {
            txtQue.setTextSize(textSize);
        }

        if (txtQue1 != null) {
            txtQue1.setTextSize(textSize);
        }
    }

    /**
     * Pauses the countdown, then chooses by connectivity. With no network, a plain error dialog
     * appears whose OK button or cancel resumes from remainingMillis. With a network, the coin
     * dialog appears: skip resumes and watch-now calls onAdRewarded.
     */
    public void showRetryDialog(Context context) {
        cancelTimer();
        if (!AppUtils.isNetworkAvailable(DailyActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Internet Connection Error!");
            builder.setMessage("Internet Connection Error! Please connect to working Internet connection");
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (remainingMillis != 0) {
                        questionTimer = new QuestionTimer(remainingMillis, Constants.oneSecondMs);
                        questionTimer.start();
                    }
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (remainingMillis != 0) {
                        questionTimer = new QuestionTimer(remainingMillis, Constants.oneSecondMs);
                        questionTimer.start();
                    }
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_alert_coin, null);
            alertDialog.setView(dialogView);

            final AlertDialog dialog;

            TextView skip = dialogView.findViewById(R.id.skip);
            TextView watchNow = dialogView.findViewById(R.id.watch_now);

            dialog = alertDialog.create();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            dialog.setCancelable(false);

            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    waitingForAd = false;
                    if (remainingMillis != 0) {
                        questionTimer = new QuestionTimer(remainingMillis, Constants.oneSecondMs);
                        questionTimer.start();
                    }

                }
            });

            watchNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdRewarded();
                    dialog.dismiss();
                    waitingForAd = false;
                }
            });
        }
    }

    /**
     * Back goes through the same confirmation as the toolbar's home button.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Ignores taps once questionIndex has passed the list. Rows are disabled before grading, and
     * any showing audience bars are swapped back for the letter labels so they do not carry into
     * the next question.
     */
    @Override
    public void onClick(View v) {
        if (questionIndex < questions.size()) {
            currentQuestion = questions.get(questionIndex);

            a_layout.setClickable(false);
            b_layout.setClickable(false);
            c_layout.setClickable(false);
            d_layout.setClickable(false);
            e_layout.setClickable(false);

            if (progress_A.getVisibility() == View.VISIBLE) {
                progress_A.setVisibility(View.GONE);
                progress_B.setVisibility(View.GONE);
                progress_C.setVisibility(View.GONE);
                progress_D.setVisibility(View.GONE);
                progress_E.setVisibility(View.GONE);
                option_a.setVisibility(View.VISIBLE);
                option_b.setVisibility(View.VISIBLE);
                option_c.setVisibility(View.VISIBLE);
                option_d.setVisibility(View.VISIBLE);
                option_e.setVisibility(View.VISIBLE);
            }

            // Each row pairs with its own option text, so grading always uses the text displayed
            // in the tapped row.
            switch (v.getId()) {

                case R.id.a_layout:
                    checkAnswer(currentQuestion, btnOpt1, a_layout);
                    break;
                case R.id.b_layout:
                    checkAnswer(currentQuestion, btnOpt2, b_layout);
                    break;
                case R.id.c_layout:
                    checkAnswer(currentQuestion, btnOpt3, c_layout);
                    break;
                case R.id.d_layout:
                    checkAnswer(currentQuestion, btnOpt4, d_layout);
                    break;
                case R.id.e_layout:
                    checkAnswer(currentQuestion, btnOpt5, e_layout);
                    break;
            }

        }

    }

    /**
     * Order matters here. The animations and textSize must exist before initViews, because
     * initViews applies the size and starts the fetch whose response runs showCurrentQuestion. The
     * timer ring is configured last, after the views are bound.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play);

        play_layout = findViewById(R.id.play_layout);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.daily_quiz));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        currentContext = this;
        startedFrom = getIntent().getStringExtra("fromQue");
        CompleteActivity questionActivity = new CompleteActivity();


        // Every answer row sends its clicks to onClick, which tells them apart by view id.
        int[] buttonRelativeLayoutIds = {R.id.a_layout, R.id.b_layout, R.id.c_layout, R.id.d_layout, R.id.e_layout};
        for (int relativeLayoutId : buttonRelativeLayoutIds) {
            findViewById(relativeLayoutId).setOnClickListener(this);
        }

        initTextToSpeech();

        // Integer.parseInt throws if the stored size is not a whole number.
        textSize = Integer.parseInt(PrefsHelper.getTextSize(this));


        // Runs before any lifeline can be tapped, ahead of the used-flag checks those methods
        // make.
        PrefsHelper.startQuizSession(this);

        rightAnimA = AnimationUtils.loadAnimation(this, R.anim.anim_right_a);
        rightAnimB = AnimationUtils.loadAnimation(this, R.anim.anim_right_b);
        rightAnimC = AnimationUtils.loadAnimation(this, R.anim.anim_right_c);
        rightAnimD = AnimationUtils.loadAnimation(this, R.anim.anim_right_d);
        rightAnimE = AnimationUtils.loadAnimation(this, R.anim.anim_right_e);

        anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        animationFiftyFifty = AnimationUtils.loadAnimation(this, R.anim.fifty_fifty);

        initViews();

        // Touches on the outer scroll let the parent intercept again, while touches on the
        // question scroll block the parent. This way the question text can scroll on its own
        // inside the page.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        queScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Bind the timer view of this screen before its first use
        timerView = findViewById(R.id.progressBarTwo);
        // The ring starts full, using the countdown's whole seconds as both its maximum and its
        // current value, until the first tick replaces the value.
        timerView.setMaxProgress(Constants.questionTimeMs / Constants.oneSecondMs);
        timerView.setCurrentProgress(Constants.questionTimeMs / Constants.oneSecondMs);

    }

    /**
     * The same menu resource is inflated every time; onPrepareOptionsMenu adjusts which items
     * show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Clears the remainder and pending advance before anything else, so a late tick or
     * nextQuestionTask cannot touch the closing screen. The two players are created and released
     * straight away when sound is on. Speech is shut down here as well.
     */
    @Override
    public void onDestroy() {

        remainingMillis = 0;
        cancelTimer();
        // A question advance still pending from the last answer must not run on a closed quiz.
        uiHandler.removeCallbacks(nextQuestionTask);
        if (PrefsHelper.isSoundEnabled(this)) {
            MediaPlayer wrong = MediaPlayer.create(this, R.raw.wrong);
            wrong.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });

            MediaPlayer right = MediaPlayer.create(this, R.raw.right);
            right.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            // Neither player is started, so their completion listeners never run.
            wrong.release();
            right.release();
        }

        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Only calls through to the superclass; no result is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Runs after each invalidateOptionsMenu, including once per question from showCurrentQuestion.
     * Report is always hidden and bookmark is hidden while the no-connection or no-questions
     * layout is up. Otherwise the icon and title follow the stored "question_" plus id flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.report).setVisible(false);
        if (noConnectionLayout.getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.bookmark).setVisible(false);
        } else {

            menu.findItem(R.id.bookmark).setVisible(true);
            MenuItem bookmarkItemMenu = menu.findItem(R.id.bookmark);
            bookmarkItemMenu.setTitle("unmark");
            if (currentQuestion != null) {
                if (PrefsHelper.getBoolean("question_" + currentQuestion.getId(), getApplicationContext())) {
                    bookmarkItemMenu.setIcon(R.drawable.ic_mark);
                    bookmarkItemMenu.setTitle("mark");
                } else {
                    bookmarkItemMenu.setIcon(R.drawable.ic_unmark);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home goes through the exit confirmation. Bookmark flips the stored flag and the icon and
     * sends the new status to the server. Settings pauses the countdown and opens the settings
     * screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.bookmark:

                // A stored flag that is absent or false counts as not bookmarked, so the first tap
                // marks the question.
                if (!PrefsHelper.getBoolean("question_" + currentQuestion.getId(), getApplicationContext())) {

                    markQuestion("1");
                    item.setIcon(R.drawable.ic_mark);
                    item.setTitle("mark");
                    PrefsHelper.setBoolean(getApplicationContext(), "question_" + currentQuestion.getId(), true);
                } else {
                    markQuestion("0");
                    item.setIcon(R.drawable.ic_unmark);
                    item.setTitle("unmark");
                    PrefsHelper.setBoolean(getApplicationContext(), "question_" + currentQuestion.getId(), false);
                }
                return true;


            case R.id.setting:
                openSettings();
                return true;


            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * An inner class, so its callbacks read and write this activity's counters and views directly.
     * The constructor is private, so only this activity creates timers.
     */
    public class QuestionTimer extends CountDownTimer {
        private QuestionTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // The countdown can finish after the last question, in which case the quiz ends here
            // instead of charging a timeout.
            if (questionIndex >= questions.size()) {
                finishQuiz();
            } else {
                giveWrongFeedback();
                score = score - Constants.wrongAnswerPenalty;
                wrongCount++;
                txtFalseQuestion.setText(String.valueOf(wrongCount));
                progressBarFalse.setProgress(wrongCount);
                uiHandler.postDelayed(nextQuestionTask, 100);

                // This increment runs before nextQuestionTask fires, because the task is posted to
                // the same main-thread handler and only runs after this callback returns. The 100
                // ms delay is there so that showCurrentQuestion sees the advanced index. A timeout
                // is scored exactly like a wrong tap: wrongAnswerPenalty is deducted and
                // wrongCount goes up.
                questionIndex = questionIndex + 1;

            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Storing every tick lets pause, dialogs and exit resume from the exact leftover time,
            // not from whole seconds.
            remainingMillis = millisUntilFinished;

            // Whole seconds left, truncated, for the ring that onCreate scaled in the same unit.
            int progress = (int) (millisUntilFinished / Constants.oneSecondMs);

            if (timerView == null) {
                timerView = findViewById(R.id.progressBarTwo);
            } else {
                timerView.setCurrentProgress(progress);
            }
            // The ring turns red at 6000 ms or less, so a tick reporting 5500 is red and one
            // reporting 7000 is white.
            if (millisUntilFinished <= 6000) {
                timerView.setColors(Color.RED, Color.RED);
            } else {
                timerView.setColors(Color.parseColor(Constants.whiteColor), Color.parseColor(Constants.whiteColor));
            }

        }
    }

    /**
     * Saves the leftover time to the shared value before cancelling, since cancelling does not
     * clear remainingMillis.
     */
    @Override
    public void onPause() {
        AppController.onAppPaused();
        Constants.pausedRemainingMillis = remainingMillis;
        cancelTimer();
        // Speech stops whenever the screen pauses. The engine, created only in onCreate, is
        // released in onDestroy.
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        super.onPause();
    }

    /**
     * The shared value only decides whether to restart. The restart itself uses remainingMillis.
     */
    @Override
    public void onResume() {
        AppController.onAppResumed();

        // Constants.pausedRemainingMillis holds the countdown that onPause saved, or the value the
        // confirm-exit "no" path restores. Zero means there is nothing to resume. The new timer
        // runs for remainingMillis with a fixed 1000 ms tick.
        if (Constants.pausedRemainingMillis != 0) {
            questionTimer = new QuestionTimer(remainingMillis, Constants.oneSecondMs);
            questionTimer.start();
        }
        super.onResume();
    }

    /**
     * Clears the index and tallies after a finished quiz. The static questions list is left as it
     * is.
     */
    public void resetQuizCounters() {
        questionIndex = 0;
        score = 0;
        correctCount = 0;
        wrongCount = 0;
    }
}
