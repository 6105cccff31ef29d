/*
 * Runs one two-player question match that is kept in step through Firebase Realtime Database, with
 * question loading, match teardown, statistics and scores sent through Volley POST requests.
 * onCreate binds the views, then setupGameListeners builds the own-node listener, and
 * loadQuestions attaches that listener only after the question list has been parsed. Every
 * snapshot of the player's own node puts a fresh listener on the partner's node. That listener
 * waits until both nodes hold the same answer count, then scores the round, moves to the next
 * question through showNextQuestion, or, after the last question, posts scores and shows the
 * result. Local answers go from onClick through selectAnswer to submitAnswer, which writes only to
 * the player's own node. The leave dialogs and the teardown in onPause, onStop and onDestroy set
 * the player's left flag, detach the listeners and ask the server to end the match; cleanupGame
 * then blanks the ids, so later teardown steps skip.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.CircleImageView;
import com.talteren.couplegamequestion.helper.TouchImageView;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.qifan.library.ChatTypingIndicatorView;

import app.config.Constants;
import app.config.model.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattlePlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Options of the current question in display order, rebuilt by showNextQuestion for each
     * question; shuffled unless the question type is Constants.twoValue.
     */
    public static ArrayList<String> optionList;
    /**
     * Static so the static setOptionTextSize can reach these views; they keep pointing at the
     * views of whichever instance last ran onCreate.
     */
    public static TextView questionTextView;
    public static TextView questionSubText;
    public static TextView questionIndexView;
    public static TextView optionButtonA;
    public static TextView optionButtonB;
    public static TextView optionButtonC;
    public static TextView optionButtonD;
    public static TextView optionButtonE;
    /**
     * Partner-pick labels, one per option, all set to the opponent's name; hidden at the start of
     * each question. Only the E label is shown when the partner's pick matches, because options
     * A–D use their bulb layouts instead.
     */
    public static TextView partnerChoiceA;
    public static TextView partnerChoiceB;
    public static TextView partnerChoiceC;
    public static TextView partnerChoiceD;
    public static TextView partnerChoiceE;
    public static TextView optionLabelA;
    public static TextView optionLabelB;
    public static TextView optionLabelC;
    public static TextView optionLabelD;
    public static TextView optionLabelE;
    public static TextView player1NameView;
    public static TextView player2NameView;
    /**
     * Avatars beside the two free-text answers: own profile image and opponent profile image.
     */
    public NetworkImageView answerPlayerImage;
    public NetworkImageView answerPartnerImage;
    public TextView partnerAnswerText;
    public TextView playerAnswerText;
    /**
     * Opponent avatar inside each bulb layout for A–D; a failed load shows mr_icon_score.
     */
    public NetworkImageView selectOptionImageA;
    public NetworkImageView selectOptionImageB;
    public NetworkImageView selectOptionImageC;
    public NetworkImageView selectOptionImageD;
    /**
     * Own avatar inside each own-pick layout for A–D.
     */
    public NetworkImageView ply1OptionImageA;
    public NetworkImageView ply1OptionImageB;
    public NetworkImageView ply1OptionImageC;
    public NetworkImageView ply1OptionImageD;
    /**
     * Own-pick markers for A–D, made visible by onClick. hideAnswerLayouts resets their margins to
     * (0,10,10,10), and awardPoint widens the chosen one to a right margin of 140.
     */
    public RelativeLayout optionLayoutA;
    public RelativeLayout optionLayoutB;
    public RelativeLayout optionLayoutC;
    public RelativeLayout optionLayoutD;
    /**
     * Markers for the partner's pick on A–D, shown by the partner listener when the partner's
     * selection text matches that option.
     */
    public RelativeLayout bulbLayoutA;
    public RelativeLayout bulbLayoutB;
    public RelativeLayout bulbLayoutC;
    public RelativeLayout bulbLayoutD;
    public TextToSpeech speechEngine;
    CircleImageView player1Avatar;
    CircleImageView player2Avatar;
    public Animation slideInAnim;
    public Animation slideOutAnim;
    /**
     * A shows scoreFirst and B shows scoreSecond. C and D start at roundCount and are blanked when
     * scoreFirst or scoreSecond reaches the question count.
     */
    public TextSwitcher scoreSwitcherA;
    public TextSwitcher scoreSwitcherB;
    public TextSwitcher scoreSwitcherC;
    public TextSwitcher scoreSwitcherD;
    /**
     * Clickable option cards; onCreate makes this activity their click listener, and they are
     * disabled from a click until showNextQuestion re-enables them.
     */
    RelativeLayout answerButtonLayoutA;
    RelativeLayout answerButtonLayoutB;
    RelativeLayout answerButtonLayoutC;
    RelativeLayout answerButtonLayoutD;
    RelativeLayout answerButtonLayoutE;
    /**
     * The own-pick layout and the card of the latest click, stored by onClick and read by
     * awardPoint and showWrongFeedback when the round is scored; the own-pick layout is null for
     * option E.
     */
    RelativeLayout selectedOptionLayout;
    RelativeLayout selectedAnswerLayout;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    ProgressBar imageProgress;
    TouchImageView questionImage;
    /**
     * Listener on the player's own node: built by setupGameListeners, attached by loadQuestions,
     * detached by removeListeners and by the result dialog buttons.
     */
    public ValueEventListener gameDataListener;
    /**
     * The partner-node listener added by the latest own-node snapshot; replaced on each such
     * snapshot so only one is attached at a time.
     */
    public ValueEventListener opponentDataListener;
    /** Registered by listenPhoneState, unregistered in onDestroy. */
    public PhoneStateListener phoneStateListener;
    /**
     * Next button: made visible only for gender "0" once a round is resolved. Its click advances
     * the local index and writes the code 88.
     */
    public TextView nextButton;
    ImageView nextQuestionButton, submitButton;
    public ScrollView mainScroll, questionScroll;
    /**
     * Set only by showWinDialog; while non-null, the partner listener opens no second win dialog.
     */
    public AlertDialog resultDialog;
    public String myName;
    public String myProfileUrl;
    public String opponentName;
    public String opponentProfileUrl;
    /**
     * These three ids are blanked by cleanupGame; onStop and onDestroy test myUserId for empty to
     * skip a second teardown.
     */
    public String gameId = "";
    public String myUserId = "";
    public String opponentId = "";
    /**
     * Root of the battle room; each player's state sits under a child named by that player's id.
     */
    DatabaseReference gameDatabaseRef;
    public RelativeLayout innerLayout, partnerAnswerLayout;
    public RelativeLayout mainLayout;
    /**
     * user1Id and user2Id come from the launching intent and go to sendResult; resultMessage is
     * what showResultDialog displays.
     */
    public String user1Id, user2Id, resultTitle, resultMessage;
    public Animation slideInA, slideInB, slideInC, slideInD, slideInE, fadeOutAnim;
    public ProgressBar progressBar;
    /**
     * Option text size in sp, parsed from the text-size preference in onCreate.
     */
    public int textSizeSetting;
    public LinearLayout partnerAnswerContainer, answerPlayerContainer, answerEditContainer;
    /**
     * roundCount is only read to seed switchers C and D; scoreFirst and scoreSecond are the two
     * running scores shown on A and B.
     */
    public int roundCount = 0, scoreFirst = 0, scoreSecond = 0;
    ChatTypingIndicatorView typingIndicator;
    /**
     * True while the current question is a free-text one, that is, its text starts with '#'.
     */
    public boolean freeTextMode = false;
    ImageView heartButton;
    /**
     * Per-question free-text flags, all reset by showNextQuestion: heartUsed allows one heart,
     * answerSubmitted records that the player has sent their text, and partnerAnswered records
     * that the partner's text has arrived.
     */
    public boolean heartUsed = false, answerSubmitted = false, partnerAnswered = false;
    public TextInputLayout answerInputLayout;
    public TextInputEditText answerInput;
    private Context context;
    private Animation blinkAnimation;
    /**
     * Code of the last submitted answer: 2 for "88", 1 for "99", 0 for any other text; the same
     * number is written under rightAnsKey.
     */
    public int lastAnswerCode = 0;
    /**
     * Supplies the TextView for each child of the four score switchers. A TextSwitcher asks the
     * factory for both children, so every score number uses this large style in the female_turn
     * color.
     */
    private ViewSwitcher.ViewFactory mViewFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(BattlePlayActivity.this);
            textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            textView.setTextAppearance(BattlePlayActivity.this, android.R.style.TextAppearance_Large);
            textView.setTextColor(ContextCompat.getColor(BattlePlayActivity.this.getApplicationContext(), R.color.female_turn));
            return textView;
        }

    };

    /**
     * Kept as the string "true" or "false". onClick sets it to "true" for option questions, and
     * the partner listener resets it after scoring, so each pick is scored once.
     */
    public String clickPending = "false";
    /**
     * Index of the question on screen. It is also the key under questionsKey where the own
     * selection is written.
     */
    public int questionIndex = 0;
    public ArrayList<Question> questionList;
    /**
     * onPause tears the game down only while this is "tts"; showNextQuestion sets it back to
     * "tts".
     */
    public String speechMode = "tts";

    /**
     * "regular" lets onPause end the game. The dialog paths set "win" and the settings menu sets
     * "setting", and either value keeps onPause from doing so.
     */
    public String exitReason = "regular";

    /**
     * While true, own-node snapshots are ignored and no partner listener is added.
     */
    public boolean listenerPaused;
    /**
     * Set by the delayed end-of-match runnable; after that, partner picks are no longer scored and
     * no win dialog is opened.
     */
    public boolean gameFinished = false;
    public String winnerSide;
    /**
     * True from showNextQuestion until the round resolves. The partner's code 2 advances the index
     * only while this is false and then sets it back to true, so each question advances once.
     */
    public boolean answerLocked = false;
    public boolean answerHandled = false;
    /**
     * "index" plus the index of the question on screen. The partner listener shows the next
     * question when this differs from "index" + questionIndex; the starting value "index00"
     * differs from "index0", so the first question gets shown.
     */
    public String currentQuestionTag = "index00";
    /**
     * Keeps the partner's heart (code 1) from adding more than one point to scoreFirst per
     * free-text question.
     */
    public boolean partnerBonusGiven = false;
    public String gameLevel = "";
    public Question currentQuestion;

    /**
     * Questions marked attended, counted by the next button, the next menu item and the partner's
     * code 2. The match ends only when this and the own answer count both equal the question
     * count.
     */
    int answeredTotal = 0;

    /**
     * Called for every new question so that no partner label from the previous round stays on
     * screen.
     */
    private void hidePartnerOptions() {
        partnerChoiceA.setVisibility(View.GONE);
        partnerChoiceB.setVisibility(View.GONE);
        partnerChoiceC.setVisibility(View.GONE);
        partnerChoiceD.setVisibility(View.GONE);
        partnerChoiceE.setVisibility(View.GONE);
    }

    /**
     * Changes the locale of this activity's Resources in place, lowercasing the code first, so
     * "EN" becomes "en". From API 17 it uses setLocale, and before that it assigns the locale
     * field.
     */
    private void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * Shown when the partner's left flag turns true. Non-cancelable, so the OK button is the only
     * way out: it writes the own left flag, asks the server to end the match, reopens
     * SearchPlayerActivity with CLEAR_TOP and RateUs "1", and finishes.
     */
    private void showWinDialog() {
        clearPendingState();

        try {

            // "win" keeps onPause from tearing the game down when SearchPlayerActivity opens.
            exitReason = "win";
            AlertDialog.Builder builder = new AlertDialog.Builder(BattlePlayActivity.this);
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams") final View view = layoutInflaterAndroid.inflate(R.layout.dialog_reset_game, null);
            builder.setView(view);
            builder.setCancelable(false);
            // Kept in the field so the partner listener can tell that a win dialog already exists.
            resultDialog = builder.create();
            TextView message = view.findViewById(R.id.tv_message);
            TextView title = view.findViewById(R.id.tvTitle);
            TextView ok = view.findViewById(R.id.btn_ok);
            title.setText(myName);
            // The opponent's name is put between "You Win!!" and the leave_battle_txt string.
            message.setText("You Win!! \n" + opponentName + getString(R.string.leave_battle_txt));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the own left flag so the partner's listener reacts to this player
                    // leaving.
                    gameDatabaseRef.child(myUserId).child(Constants.leftBattleKey).setValue(Boolean.TRUE);

                    endGameOnServer(gameId);

                    Intent intent = new Intent(BattlePlayActivity.this, SearchPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("RateUs", "1");
                    startActivity(intent);
                    resultDialog.dismiss();
                    BattlePlayActivity.this.finish();
                }
            });
            // requireNonNull throws when the dialog has no window, and the catch below then only
            // prints the trace.
            Objects.requireNonNull(resultDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            resultDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opened by the back key and by the home menu item, to confirm leaving. Yes writes the own
     * left flag, detaches both listeners, asks the server to end the match and goes back to
     * SearchPlayerActivity; No only closes the dialog.
     */
    private void showLeaveDialog() {

        try {

            // Set before the player chooses, so it stays "win" even after No, and onPause then no
            // longer ends the game.
            exitReason = "win";
            clearPendingState();
            final AlertDialog.Builder builder = new AlertDialog.Builder(BattlePlayActivity.this);
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            @SuppressLint("InflateParams") final View view = layoutInflaterAndroid.inflate(R.layout.dialog_leave_battle, null);
            builder.setView(view);
            builder.setCancelable(true);
            final AlertDialog dialog = builder.create();
            TextView message = view.findViewById(R.id.tv_message);
            TextView title = view.findViewById(R.id.tvTitle);
            TextView ok = view.findViewById(R.id.btn_ok);
            TextView no = view.findViewById(R.id.btnNo);
            title.setText(myName);
            message.setText(getString(R.string.msg_alert_leave));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameDatabaseRef.child(myUserId).child(Constants.leftBattleKey).setValue(Boolean.TRUE);
                    // Listeners go first so the flag just written does not feed the own-node
                    // listener while the activity is closing.
                    removeListeners();

                    endGameOnServer(gameId);

                    Intent intent = new Intent(BattlePlayActivity.this, SearchPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("RateUs", "1");
                    startActivity(intent);
                    dialog.dismiss();
                    BattlePlayActivity.this.finish();

                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            // This later call on the built dialog decides the final behaviour, so back and outside
            // taps do not close it; only the two buttons do.
            dialog.setCancelable(false);
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown when both scores are equal at the end. It empties the question list first; OK detaches
     * listeners, ends the match on the server and returns to SearchPlayerActivity.
     */
    private void showDrawDialog() {
        exitReason = "win";
        clearQuestions();
        try {


            final Dialog dialog = new Dialog(BattlePlayActivity.this);
            dialog.setContentView(R.layout.dialog_reset_game);
            dialog.setCancelable(false);
            TextView message = dialog.findViewById(R.id.tv_message);
            TextView ok = dialog.findViewById(R.id.btn_ok);
            message.setText(getString(R.string.msg_draw_game));

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeListeners();
                    endGameOnServer(gameId);

                    Intent intent = new Intent(BattlePlayActivity.this, SearchPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("RateUs", "1");
                    startActivity(intent);

                    BattlePlayActivity.this.finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Stretches the dialog to the full screen width, with its height wrapping the content.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the end-of-match dialog from winnerSide and resultMessage, which the caller must set
     * first. The server is asked to end the match as soon as the dialog is built, before the
     * player taps anything.
     */
    private void showResultDialog() {

        try {
            exitReason = "win";

            clearPendingState();
            clearQuestions();
            AlertDialog.Builder builder = new AlertDialog.Builder(BattlePlayActivity.this);
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


            @SuppressLint("InflateParams") final View view = layoutInflaterAndroid.inflate(R.layout.winner_dialog, null);
            builder.setView(view);
            builder.setCancelable(false);

            endGameOnServer(gameId);

            final AlertDialog dialog = builder.create();
            TextView title = view.findViewById(R.id.tvTitle);
            TextView message = view.findViewById(R.id.tv_message);
            Button ok = view.findViewById(R.id.btn_ok);
            Button rebattle = view.findViewById(R.id.btnReBattle);

            NetworkImageView img = view.findViewById(R.id.winnerImg);
            img.setDefaultImageResId(R.drawable.ic_profile);
            // "you" shows congrats with the player's own image; any other value, the opponent's
            // name, shows next_time with the opponent's image.
            if (winnerSide.equals("you")) {
                title.setText(getString(R.string.congrats));
                message.setText(resultMessage);
                img.setImageUrl(myProfileUrl, imageLoader);
            } else {
                title.setText(getString(R.string.next_time));
                message.setText(resultMessage);
                img.setImageUrl(opponentProfileUrl, imageLoader);
            }


            // OK writes the own left flag, detaches both listeners and finishes without opening
            // another screen.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gameDatabaseRef.child(myUserId).child(Constants.leftBattleKey).setValue(Boolean.TRUE);


                    if (gameDataListener != null) {
                        gameDatabaseRef.child(myUserId).removeEventListener(gameDataListener);
                    }
                    if (opponentDataListener != null) {
                        gameDatabaseRef.child(opponentId).removeEventListener(opponentDataListener);
                    }

                    dialog.dismiss();
                    BattlePlayActivity.this.finish();

                }
            });
            // Rebattle detaches both listeners and opens SearchPlayerActivity with CLEAR_TOP; it
            // does not write the left flag.
            rebattle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameDataListener != null) {
                        gameDatabaseRef.child(myUserId).removeEventListener(gameDataListener);
                    }
                    if (opponentDataListener != null) {
                        gameDatabaseRef.child(opponentId).removeEventListener(opponentDataListener);
                    }

                    Intent intent = new Intent(BattlePlayActivity.this, SearchPlayerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("RateUs", "1");
                    startActivity(intent);
                    dialog.dismiss();
                    BattlePlayActivity.this.finish();

                }
            });
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Static and null-guarded, because the views are only there after onCreate has bound them.
     * TextView.setTextSize with a plain number uses sp, so a setting of 16 gives 16 sp.
     */
    public static void setOptionTextSize(int textSizeSetting) {

        if (optionButtonA != null) {
            optionButtonA.setTextSize(textSizeSetting);
        }
        if (optionButtonB != null) {
            optionButtonB.setTextSize(textSizeSetting);
        }
        if (optionButtonC != null) {
            optionButtonC.setTextSize(textSizeSetting);
        }
        if (optionButtonD != null) {
            optionButtonD.setTextSize(textSizeSetting);
        }
        if (optionButtonE != null) {
            optionButtonE.setTextSize(textSizeSetting);
        }

        if (questionSubText != null) {
            questionSubText.setTextSize(textSizeSetting);
        }


    }

    /**
     * Hides the own-pick markers and bulbs for A–D at the start of each question and puts the
     * right margin back to 10, undoing the 140 that awardPoint sets.
     */
    private void hideAnswerLayouts() {
        optionLayoutA.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsA = (RelativeLayout.LayoutParams) optionLayoutA.getLayoutParams();
        paramsA.setMargins(0, 10, 10, 10);
        optionLayoutA.setLayoutParams(paramsA);
        optionLayoutB.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsB = (RelativeLayout.LayoutParams) optionLayoutB.getLayoutParams();
        paramsB.setMargins(0, 10, 10, 10);
        optionLayoutB.setLayoutParams(paramsB);

        optionLayoutC.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsC = (RelativeLayout.LayoutParams) optionLayoutC.getLayoutParams();
        paramsC.setMargins(0, 10, 10, 10);
        optionLayoutC.setLayoutParams(paramsC);
        optionLayoutD.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsD = (RelativeLayout.LayoutParams) optionLayoutD.getLayoutParams();
        paramsD.setMargins(0, 10, 10, 10);
        optionLayoutD.setLayoutParams(paramsD);

        bulbLayoutA.setVisibility(View.GONE);
        bulbLayoutB.setVisibility(View.GONE);
        bulbLayoutC.setVisibility(View.GONE);
        bulbLayoutD.setVisibility(View.GONE);
    }

    /**
     * Category ids 13, 3, 10 and 12, 4, 11 form two groups. With gender "1", the first group
     * raises scoreSecond and the second raises scoreFirst; with "0" this is reversed. A category
     * in neither group scores nothing. When a counter reaches the question count, its round
     * switcher (C or D) is blanked. Relies on selectedAnswerLayout and selectedOptionLayout set by
     * onClick.
     */
    private void awardPoint() {

        playRightFeedback();

        answerLocked = false;
        selectedAnswerLayout.setBackground(getResources().getDrawable(R.drawable.card_shadow_right));

        // Only a gender "0" player gets the next button; the other side advances when the
        // partner's code 2 arrives.
        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0")) {
            nextButton.setVisibility(View.VISIBLE);
        }
        // Option E has no own-avatar layout to widen.
        if (selectedOptionLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedOptionLayout.getLayoutParams();
            params.setMargins(0, 10, 140, 10);
            selectedOptionLayout.setLayoutParams(params);
        }

        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("1") && (currentQuestion.getCategoryId().equals("13") || currentQuestion.getCategoryId().equals("3") || currentQuestion.getCategoryId().equals("10"))) {
            scoreSecond++;
            if (scoreSecond == questionList.size()) {
                scoreSwitcherD.setText("");
            }
            scoreSwitcherB.setText(String.valueOf(scoreSecond));
        }
        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("1") && (currentQuestion.getCategoryId().equals("12") || currentQuestion.getCategoryId().equals("4") || currentQuestion.getCategoryId().equals("11"))) {
            scoreFirst++;
            if (scoreFirst == questionList.size()) {
                scoreSwitcherC.setText("");
            }
            scoreSwitcherA.setText(String.valueOf(scoreFirst));
        }
        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0") && (currentQuestion.getCategoryId().equals("13") || currentQuestion.getCategoryId().equals("3") || currentQuestion.getCategoryId().equals("10"))) {
            scoreFirst++;
            if (scoreFirst == questionList.size()) {
                scoreSwitcherC.setText("");
            }
            scoreSwitcherA.setText(String.valueOf(scoreFirst));
        }
        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0") && (currentQuestion.getCategoryId().equals("12") || currentQuestion.getCategoryId().equals("4") || currentQuestion.getCategoryId().equals("11"))) {
            scoreSecond++;
            if (scoreSecond == questionList.size()) {
                scoreSwitcherD.setText("");
            }
            scoreSwitcherB.setText(String.valueOf(scoreSecond));
        }
    }

    /**
     * Scores nothing; marks the picked card with the wrong-answer background, unlocks the round
     * and plays the wrong sound or vibration.
     */
    private void showWrongFeedback() {
        selectedAnswerLayout.setBackground(getResources().getDrawable(R.drawable.card_shadow_wrong));
        answerLocked = false;
        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0")) {
            nextButton.setVisibility(View.VISIBLE);
        }
        playWrongFeedback();
    }

    // "88" moves both players to the next question, "99" gives the partner a point
    private void submitAnswer(final String answer) {
        lastAnswerCode = 0;
        if (answer.equals("88")) {
            lastAnswerCode = 2;
        }
        if (answer.equals("99")) {
            lastAnswerCode = 1;
        }

        // Each branch writes rightAnsKey on the player's own node, and the partner's listener
        // reads it as opponentAnswerCode. On failure the same update is sent once more, and the
        // result of that retry is not watched.
        if (lastAnswerCode == 2) {

            final Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(Constants.rightAnsKey, String.valueOf(2));
            Task<Void> task = gameDatabaseRef.child(myUserId).updateChildren(updateMap);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    System.out.println("success");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    final Map<String, Object> updateMap = new HashMap<>();
                    updateMap.put(Constants.rightAnsKey, String.valueOf(2));
                    gameDatabaseRef.child(myUserId).updateChildren(updateMap);
                }
            });

        } else if (lastAnswerCode == 1) {

            final Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(Constants.rightAnsKey, String.valueOf(1));
            Task<Void> task = gameDatabaseRef.child(myUserId).updateChildren(updateMap);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    System.out.println("success");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    final Map<String, Object> updateMap = new HashMap<>();
                    updateMap.put(Constants.rightAnsKey, String.valueOf(1));
                    gameDatabaseRef.child(myUserId).updateChildren(updateMap);
                }
            });

        } else {

            final Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(Constants.rightAnsKey, String.valueOf(0));
            // The selection goes under the current index, for example questionsKey/3/userSelectKey
            // for the fourth question. Writing code 0 in the same update replaces any 1 or 2 left
            // from before, and the child count under questionsKey is what the listeners compare.
            updateMap.put(Constants.questionsKey + "/" + questionIndex + "/" + Constants.userSelectKey, answer);
            Task<Void> task = gameDatabaseRef.child(myUserId).updateChildren(updateMap);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    System.out.println("success");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    final Map<String, Object> updateMap = new HashMap<>();
                    updateMap.put(Constants.rightAnsKey, String.valueOf(0));
                    updateMap.put(Constants.questionsKey + "/" + questionIndex + "/" + Constants.userSelectKey, answer);
                    gameDatabaseRef.child(myUserId).updateChildren(updateMap);
                }
            });

        }
    }

    /**
     * Fills in names and avatars, shows the game area and builds gameDataListener without
     * attaching it. It must run before loadQuestions, which attaches that listener once the
     * questions have arrived.
     */
    private void setupGameListeners() {

        myName = PrefsHelper.getString("name", getApplicationContext());
        player1NameView.setText(myName);
        myProfileUrl = PrefsHelper.getString("profile", getApplicationContext());
        player1Avatar.setImageUrl(myProfileUrl, imageLoader);
        player2NameView.setText(opponentName);
        player2Avatar.setImageUrl(opponentProfileUrl, imageLoader);
        answerPlayerImage.setImageUrl(myProfileUrl, imageLoader);
        answerPartnerImage.setImageUrl(opponentProfileUrl, imageLoader);

        selectOptionImageA.setImageUrl(opponentProfileUrl, imageLoader);
        selectOptionImageB.setImageUrl(opponentProfileUrl, imageLoader);
        selectOptionImageC.setImageUrl(opponentProfileUrl, imageLoader);
        selectOptionImageD.setImageUrl(opponentProfileUrl, imageLoader);

        ply1OptionImageA.setImageUrl(myProfileUrl, imageLoader);
        ply1OptionImageB.setImageUrl(myProfileUrl, imageLoader);
        ply1OptionImageC.setImageUrl(myProfileUrl, imageLoader);
        ply1OptionImageD.setImageUrl(myProfileUrl, imageLoader);

        partnerChoiceA.setText(opponentName);
        partnerChoiceB.setText(opponentName);
        partnerChoiceC.setText(opponentName);
        partnerChoiceD.setText(opponentName);
        partnerChoiceE.setText(opponentName);

        innerLayout.setVisibility(View.VISIBLE);

        gameDataListener = new ValueEventListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    // Missing nodes and snapshots that arrive while listenerPaused is set are
                    // ignored.
                    if (dataSnapshot.exists() && !listenerPaused) {

                        // One-element arrays let the inner anonymous listener write these values
                        // from its callback. They belong to this snapshot, and the inner listener
                        // updates them on every partner change.
                        int[] myAnswerCount = new int[1];
                        int[] opponentAnswerCount = new int[1];
                        int[] opponentAnswerCode = new int[1];
                        String[] opponentSelection = new String[1];


                        if (dataSnapshot.hasChild(Constants.questionsKey)) {
                            // Number of own answers, counted as the children under questionsKey;
                            // for example, after answering indices 0 and 1 it is 2.
                            myAnswerCount[0] = (int) dataSnapshot.child(Constants.questionsKey).getChildrenCount();
                            if (dataSnapshot.child(Constants.rightAnsKey).exists()) {
                                int rightAns = Integer.parseInt(dataSnapshot.child(Constants.rightAnsKey).getValue().toString());
                            }

                        }

                        // Re-read from the launching intent on every snapshot, so the partner path
                        // follows the intent even after cleanupGame has blanked the field.
                        opponentId = getIntent().getStringExtra("opponentId");

                        DatabaseReference opponentRef = gameDatabaseRef.child(opponentId);
                        ValueEventListener opponentListenerLocal = new ValueEventListener() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onDataChange(DataSnapshot opponentSnapshot) {

                                // The partner has left: a win dialog opens unless one already
                                // exists or the match has ended.
                                if (opponentSnapshot.child(Constants.leftBattleKey).exists() && ((Boolean) opponentSnapshot.child(Constants.leftBattleKey).getValue())) {
                                    if (resultDialog == null && !gameFinished) {
                                        showWinDialog();
                                    }
                                } else {

                                    if (opponentSnapshot.child(Constants.questionsKey).exists()) {
                                        opponentAnswerCount[0] = (int) opponentSnapshot.child(Constants.questionsKey).getChildrenCount();
                                        // The partner's latest selection is read from the child
                                        // just below the count; a count of 3 reads child "2".
                                        opponentSelection[0] = opponentSnapshot.child(Constants.questionsKey).child(String.valueOf(opponentAnswerCount[0] - 1)).child(Constants.userSelectKey).getValue(String.class);
                                        if (opponentSnapshot.child(Constants.rightAnsKey).exists()) {
                                            opponentAnswerCode[0] = Integer.parseInt(opponentSnapshot.child(Constants.rightAnsKey).getValue().toString());
                                        }
                                    }


                                    // Rounds are handled only when both players have answered the
                                    // same number of questions; with own 2 and partner 1, nothing
                                    // happens until the partner catches up.
                                    if (myAnswerCount[0] == opponentAnswerCount[0]) {

                                        // The partner used the heart (code 1) on a free-text
                                        // question, worth one point to scoreFirst, at most once
                                        // per question.
                                        if (freeTextMode && opponentAnswerCode[0] == 1 && !partnerBonusGiven) {
                                            partnerBonusGiven = true;
                                            scoreFirst++;
                                            if (scoreFirst == questionList.size()) {
                                                scoreSwitcherC.setText("");
                                            }
                                            scoreSwitcherA.setText(String.valueOf(scoreFirst));
                                        }

                                        // The partner pressed next (code 2). The question counts
                                        // as attended and the index moves once, guarded by
                                        // answerLocked; the question itself is shown further down
                                        // through the tag check.
                                        if (opponentAnswerCode[0] == 2) {
                                            if (!answerLocked) {
                                                answerLocked = true;
                                                currentQuestion.setAttended(true);
                                                answeredTotal++;
                                                questionIndex++;
                                            }
                                        }

                                        // The partner's free-text answer has arrived: it is stored
                                        // and the heart is offered. If the player has not
                                        // submitted yet, the answer and heart stay hidden until
                                        // the submit handler reveals them.
                                        if (freeTextMode && opponentSelection[0] != null) {
                                            partnerAnswerText.setText(opponentSelection[0]);
                                            heartButton.setVisibility(View.VISIBLE);
                                            typingIndicator.setVisibility(View.GONE);
                                            partnerAnswered = true;
                                            answerLocked = false;
                                            if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0")) {
                                                nextButton.setVisibility(View.VISIBLE);
                                            }

                                            if (!answerSubmitted) {
                                                partnerAnswerText.setVisibility(View.INVISIBLE);
                                                nextQuestionButton.setVisibility(View.GONE);
                                                heartButton.setVisibility(View.GONE);
                                            }
                                        }

                                        // A pending option pick is scored against the partner's
                                        // selection. The option whose text equals that selection,
                                        // ignoring case, is marked, and the round scores when the
                                        // selection equals the true answer. A null selection or
                                        // one matching no option marks nothing, but the pending
                                        // flag is still cleared.
                                        if (clickPending.equalsIgnoreCase("true") && !answerHandled) {


                                            if (optionButtonA.getText().toString().equalsIgnoreCase(opponentSelection[0])) {
                                                if (!gameFinished) {
                                                    bulbLayoutA.setVisibility(View.VISIBLE);
                                                    if (opponentSelection[0].equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
                                                        partnerChoiceA.setTextColor(getResources().getColor(R.color.wrong_dark));
                                                        awardPoint();
                                                    } else {
                                                        partnerChoiceA.setTextColor(getResources().getColor(R.color.right_dark));
                                                        showWrongFeedback();
                                                    }
                                                }
                                            } else if (optionButtonB.getText().toString().equalsIgnoreCase(opponentSelection[0])) {
                                                if (!gameFinished) {
                                                    bulbLayoutB.setVisibility(View.VISIBLE);
                                                    if (opponentSelection[0].equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
                                                        partnerChoiceB.setTextColor(getResources().getColor(R.color.wrong_dark));
                                                        awardPoint();
                                                    } else {
                                                        partnerChoiceB.setTextColor(getResources().getColor(R.color.right_dark));
                                                        showWrongFeedback();
                                                    }
                                                }
                                            } else if (optionButtonC.getText().toString().equalsIgnoreCase(opponentSelection[0])) {
                                                if (!gameFinished) {
                                                    bulbLayoutC.setVisibility(View.VISIBLE);
                                                    if (opponentSelection[0].equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
                                                        partnerChoiceC.setTextColor(getResources().getColor(R.color.wrong_dark));
                                                        awardPoint();
                                                    } else {
                                                        partnerChoiceC.setTextColor(getResources().getColor(R.color.right_dark));
                                                        showWrongFeedback();
                                                    }
                                                }
                                            } else if (optionButtonD.getText().toString().equalsIgnoreCase(opponentSelection[0])) {
                                                if (!gameFinished) {
                                                    bulbLayoutD.setVisibility(View.VISIBLE);
                                                    if (opponentSelection[0].equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
                                                        partnerChoiceD.setTextColor(getResources().getColor(R.color.wrong_dark));
                                                        awardPoint();
                                                    } else {
                                                        partnerChoiceD.setTextColor(getResources().getColor(R.color.right_dark));
                                                        showWrongFeedback();
                                                    }
                                                }
                                            } else if (optionButtonE.getText().toString().equalsIgnoreCase(opponentSelection[0])) {
                                                if (!gameFinished) {
                                                    partnerChoiceE.setVisibility(View.VISIBLE);
                                                    // Option E has no bulb layout; its partner label shows the pick.
                                                    if (opponentSelection[0].equalsIgnoreCase(currentQuestion.getTrueAnswer())) {
                                                        partnerChoiceE.setTextColor(getResources().getColor(R.color.wrong_dark));
                                                        awardPoint();

                                                    } else {
                                                        partnerChoiceE.setTextColor(getResources().getColor(R.color.right_dark));
                                                        showWrongFeedback();
                                                    }
                                                }
                                            }
                                            // Cleared so later partner updates in the same round
                                            // do not score it again.
                                            clickPending = "false";

                                        }

                                        // Every question has an own answer; the match ends only if
                                        // answeredTotal has also reached the count, after a
                                        // 1.5-second delay on the main thread.
                                        if (myAnswerCount[0] == questionList.size()) {
                                            if (answeredTotal == questionList.size()) {

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gameFinished = true;
                                                        int maleScore, femaleScore;
                                                        // For gender "1", scoreFirst is the male score;
                                                        // otherwise the two swap. Gender "0" with scoreFirst
                                                        // 4 and scoreSecond 6 sends male 6 and female 4.
                                                        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("1")) {
                                                            maleScore = scoreFirst;
                                                            femaleScore = scoreSecond;
                                                        } else {
                                                            maleScore = scoreSecond;
                                                            femaleScore = scoreFirst;
                                                        }

                                                        updateScores(maleScore, femaleScore);
                                                        // A higher scoreFirst is reported as a win for
                                                        // user1Id with drawn "0". A higher scoreSecond only
                                                        // shows the result dialog. Equal scores show the
                                                        // draw dialog and send drawn "1" with no winner.
                                                        if (scoreFirst > scoreSecond) {
                                                            resultMessage = myName + getString(R.string.msg_win_battle);
                                                            winnerSide = "you";
                                                            resultTitle = getString(R.string.congrats);
                                                            showResultDialog();
                                                            sendResult("0", user1Id);
                                                        } else if (scoreSecond > scoreFirst) {
                                                            resultMessage = opponentName + getString(R.string.msg_opponent_win_battle);
                                                            winnerSide = opponentName;
                                                            resultTitle = getString(R.string.next_time);
                                                            showResultDialog();

                                                        } else {
                                                            showDrawDialog();

                                                            sendResult("1", "");
                                                        }

                                                    }
                                                }, 1500);
                                            }
                                        } else {

                                            // The index has moved past the question on screen, so
                                            // the next one is shown; with tag "index2" and
                                            // questionIndex 3 the tags differ and question 4
                                            // appears.
                                            if (!currentQuestionTag.equalsIgnoreCase("index" + questionIndex)) {
                                                progressBar.setVisibility(View.GONE);
                                                mainLayout.setVisibility(View.VISIBLE);
                                                showNextQuestion();
                                            }

                                        }
                                    }

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        };

                        // Kept in the field so removeListeners can detach it from the partner's
                        // node. The one that an earlier own-node snapshot added goes first, so
                        // only one listener acts on the partner's changes.
                        if (opponentDataListener != null) {
                            opponentRef.removeEventListener(opponentDataListener);
                        }
                        opponentRef.addValueEventListener(opponentListenerLocal);
                        opponentDataListener = opponentListenerLocal;
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

    }

    /**
     * Resets the per-question state, then shows the question at questionIndex when there is one.
     * Past the end, only the reset runs and the screen keeps its last question.
     */
    private void showNextQuestion() {
        if (speechEngine != null) {
            speechEngine.stop();
        }
        hideAnswerLayouts();
        clickPending = "false";
        partnerAnswerText.setText("");
        answerHandled = false;
        // Locked until the round resolves, so a partner's code 2 cannot advance the index again in
        // the meantime.
        answerLocked = true;
        nextButton.setVisibility(View.GONE);

        speechMode = "tts";
        hidePartnerOptions();

        clearPendingState();
        answerButtonLayoutA.setBackgroundResource(R.drawable.answer_bg);
        answerButtonLayoutB.setBackgroundResource(R.drawable.answer_bg);
        answerButtonLayoutC.setBackgroundResource(R.drawable.answer_bg);
        answerButtonLayoutD.setBackgroundResource(R.drawable.answer_bg);
        answerButtonLayoutE.setBackgroundResource(R.drawable.answer_bg);


        optionButtonA.setTextColor(getResources().getColor(R.color.black));
        optionButtonB.setTextColor(getResources().getColor(R.color.black));
        optionButtonC.setTextColor(getResources().getColor(R.color.black));
        optionButtonD.setTextColor(getResources().getColor(R.color.black));

        answerButtonLayoutA.clearAnimation();
        answerButtonLayoutB.clearAnimation();
        answerButtonLayoutC.clearAnimation();
        answerButtonLayoutD.clearAnimation();
        answerButtonLayoutE.clearAnimation();

        answerButtonLayoutA.setClickable(true);
        answerButtonLayoutB.setClickable(true);
        answerButtonLayoutC.setClickable(true);
        answerButtonLayoutD.setClickable(true);
        answerButtonLayoutE.setClickable(true);
        if (questionIndex < questionList.size()) {

            optionButtonA.startAnimation(slideInA);
            optionButtonB.startAnimation(slideInB);
            optionButtonC.startAnimation(slideInC);
            optionButtonD.startAnimation(slideInD);
            optionButtonE.startAnimation(slideInE);
            questionSubText.startAnimation(fadeOutAnim);
            // The tag is recorded so the partner listener does not show this same question again
            // on later updates.
            currentQuestionTag = "index" + questionIndex;

            currentQuestion = questionList.get(questionIndex);

            questionImage.resetZoom();

            // Header such as "Question 3/10" for index 2 of ten questions, underlined through
            // HTML.
            questionIndexView.setText(Html.fromHtml("<u>" + getString(R.string.question) + " " + (questionIndex + 1) + "/" + questionList.size() + " </u>"));

            // A question with an image shows the image plus the sub text, which holds the question
            // text, and hides the main text view; otherwise only the text view shows.
            if (!currentQuestion.getImage().isEmpty()) {
                questionSubText.setVisibility(View.VISIBLE);
                questionTextView.setVisibility(View.GONE);
                questionImage.setImageUrl(currentQuestion.getImage(), imageLoader);
                questionImage.setVisibility(View.VISIBLE);
                imageProgress.setVisibility(View.GONE);
            } else {
                questionImage.setVisibility(View.GONE);
                questionSubText.setVisibility(View.GONE);
                questionTextView.setVisibility(View.VISIBLE);
            }

            // The gender and category pair chooses between the own wording and the partner
            // wording. A category outside both groups leaves the text view with whatever it showed
            // before.
            if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("1") && (currentQuestion.getCategoryId().equals("13") || currentQuestion.getCategoryId().equals("3") || currentQuestion.getCategoryId().equals("10"))) {
                questionTextView.setText(currentQuestion.getQuestion());
            }

            if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("1") && (currentQuestion.getCategoryId().equals("12") || currentQuestion.getCategoryId().equals("4") || currentQuestion.getCategoryId().equals("11"))) {
                questionTextView.setText(currentQuestion.getPartnerQuestion());
            }
            if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0") && (currentQuestion.getCategoryId().equals("13") || currentQuestion.getCategoryId().equals("3") || currentQuestion.getCategoryId().equals("10"))) {
                questionTextView.setText(currentQuestion.getPartnerQuestion());
            }
            if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0") && (currentQuestion.getCategoryId().equals("12") || currentQuestion.getCategoryId().equals("4") || currentQuestion.getCategoryId().equals("11"))) {
                questionTextView.setText(currentQuestion.getQuestion());
            }

            questionSubText.setText(currentQuestion.getQuestion());


            // A leading '#' marks a question answered with free text
            if (currentQuestion.getQuestion().charAt(0) == '#') {
                // The question text must be non-empty here. The wording shown is stripped.
                if (questionTextView.getText().charAt(0) == '#') {
                    questionTextView.setText(Html.fromHtml(questionTextView.getText().toString().substring(1)));
                }
                typingIndicator.setVisibility(View.VISIBLE);
                freeTextMode = true;
                answerSubmitted = false;
                partnerBonusGiven = false;
                heartUsed = false;
                partnerAnswered = false;
                heartButton.setImageResource(R.drawable.empty_heart);
                heartButton.setVisibility(View.GONE);
                // Free-text mode hides all five option cards and the own-answer row and opens the
                // input row; the soft keyboard is forced open.
                answerButtonLayoutA.setVisibility(View.GONE);
                answerButtonLayoutB.setVisibility(View.GONE);
                answerButtonLayoutC.setVisibility(View.GONE);
                answerButtonLayoutD.setVisibility(View.GONE);
                answerButtonLayoutE.setVisibility(View.GONE);
                answerPlayerContainer.setVisibility(View.GONE);
                answerEditContainer.setVisibility(View.VISIBLE);
                nextQuestionButton.setVisibility(View.GONE);
                answerInputLayout.setEnabled(true);
                answerInput.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // The heart can be used once per question: it writes code 99 and adds one to
                // scoreSecond here. The partner's listener then adds one to its own scoreFirst
                // when it reads code 1.
                heartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!heartUsed) {
                            heartUsed = true;
                            heartButton.setImageResource(R.drawable.fill_heart);
                            submitAnswer("99");
                            scoreSecond++;
                            if (scoreSecond == questionList.size()) {
                                scoreSwitcherD.setText("");
                            }
                            scoreSwitcherB.setText(String.valueOf(scoreSecond));
                        }

                    }
                });

                // Submitting sends the typed text as the selection, hides the keyboard and shows
                // both answer rows. If the partner's answer is already in, it is revealed together
                // with the heart.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        answerLocked = false;
                        submitAnswer(answerInput.getText().toString());
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nextQuestionButton.getWindowToken(), 0);
                        partnerAnswerContainer.setVisibility(View.VISIBLE);
                        answerPlayerContainer.setVisibility(View.VISIBLE);
                        answerEditContainer.setVisibility(View.GONE);
                        playerAnswerText.setText(answerInput.getText().toString());
                        answerSubmitted = true;

                        if (partnerAnswered) {
                            partnerAnswerText.setVisibility(View.VISIBLE);
                            heartButton.setVisibility(View.VISIBLE);

                            if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("0")) {
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });
                // Returns early so the option setup below does not run for free-text questions.
                return;
            } else {
                // For option questions the free-text rows are hidden and cards A–D are shown; card
                // E is decided below.
                answerEditContainer.setVisibility(View.GONE);
                nextQuestionButton.setVisibility(View.GONE);
                partnerAnswerContainer.setVisibility(View.GONE);
                answerPlayerContainer.setVisibility(View.GONE);
                answerButtonLayoutA.setVisibility(View.VISIBLE);
                answerButtonLayoutB.setVisibility(View.VISIBLE);
                answerButtonLayoutC.setVisibility(View.VISIBLE);
                answerButtonLayoutD.setVisibility(View.VISIBLE);
                freeTextMode = false;
            }

            optionList = new ArrayList<>();

            optionList.addAll(currentQuestion.getOptions());
            // Two-value questions keep the server order and show only A and B, centered. C and D
            // are still filled below, so every option question needs at least four options.
            if (currentQuestion.getQueType().equals(Constants.twoValue)) {

                optionLabelA.setVisibility(View.GONE);
                optionLabelB.setVisibility(View.GONE);
                answerButtonLayoutC.setVisibility(View.GONE);
                answerButtonLayoutD.setVisibility(View.GONE);

                optionButtonA.setPadding(0, 25, 0, 25);
                optionButtonB.setPadding(0, 25, 0, 25);
                optionButtonA.setGravity(Gravity.CENTER);
                optionButtonB.setGravity(Gravity.CENTER);

            } else {
                // Each device shuffles on its own, so positions can differ between players; picks
                // are matched by option text, not position.
                Collections.shuffle(optionList);
                optionLabelA.setVisibility(View.VISIBLE);
                optionLabelB.setVisibility(View.VISIBLE);
                answerButtonLayoutC.setVisibility(View.VISIBLE);
                answerButtonLayoutD.setVisibility(View.VISIBLE);
                optionButtonA.setGravity(Gravity.NO_GRAVITY);
                optionButtonB.setGravity(Gravity.NO_GRAVITY);
            }
            // With e_mode on, card E shows unless there are exactly four options; with e_mode off,
            // its visibility is not touched here.
            if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {
                if (optionList.size() == 4) {
                    answerButtonLayoutE.setVisibility(View.GONE);
                } else {
                    answerButtonLayoutE.setVisibility(View.VISIBLE);
                }

            }

            optionButtonA.setText(optionList.get(0).trim());
            optionButtonB.setText(optionList.get(1).trim());
            optionButtonC.setText(optionList.get(2).trim());
            optionButtonD.setText(optionList.get(3).trim());

            if (PrefsHelper.getBoolean("e_mode", getApplicationContext())) {
                if (optionList.size() == 5) {
                    optionButtonE.setText(optionList.get(4).trim());
                }

            }

        }

    }

    /**
     * The engine starts asynchronously; language, rate 1.0 and pitch 1.1 are set in the callback
     * unless startup reports an error.
     */
    public void initTextToSpeech() {
        speechEngine = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    speechEngine.setLanguage(Constants.speechLocale);
                    speechEngine.setSpeechRate(1.0f);
                    speechEngine.setPitch(1.1f);


                }
            }
        });
    }

    /**
     * Plays the wrong sound and a 100 ms vibration, each only if its preference is on.
     */
    private void playWrongFeedback() {
        if (PrefsHelper.isSoundEnabled(context)) {
            AppUtils.playWrongSound(context);
        }
        if (PrefsHelper.isVibrationEnabled(context)) {
            AppUtils.vibrate(context, 100);
        }

    }

    public void playRightFeedback() {

        if (PrefsHelper.isSoundEnabled(context)) {
            AppUtils.playRightSound(context);
        }
        if (PrefsHelper.isVibrationEnabled(context)) {
            AppUtils.vibrate(context, 100);
        }
    }

    /**
     * When a call goes off-hook, onPause is invoked directly, which ends the game under the same
     * conditions as a real pause.
     */
    public void listenPhoneState() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    onPause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void clearPendingState() {

    }

    /**
     * Disables all five cards so only one pick is sent. It then writes the trimmed option text and
     * stores it on the question.
     */
    public void selectAnswer(Question question, TextView textView, RelativeLayout layout) {

        answerButtonLayoutA.setClickable(false);
        answerButtonLayoutB.setClickable(false);
        answerButtonLayoutC.setClickable(false);
        answerButtonLayoutD.setClickable(false);
        answerButtonLayoutE.setClickable(false);
        submitAnswer(textView.getText().toString().trim());
        question.setSelectedAnswer(textView.getText().toString().trim());

    }

    /**
     * Asks the server to end the match with the given id. The id is captured at call time, so
     * blanking gameId afterwards does not change the request. The response cache is cleared before
     * the request is queued.
     */
    public void endGameOnServer(final String id) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    object.getString(Constants.errorParam).equalsIgnoreCase("false");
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

                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getRandomQuestionsAction, "1");
                params.put(Constants.matchIdParam, id);
                params.put(Constants.destroyMatchAction, "1");


                // The printed copy of the parameters leaves out the access key entry.
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(Constants.accessKeyName);
                System.out.println("===destroy params " + loggedParams.toString());
                return params;
            }

        };

        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the match result with both user ids, the winner id and drawn "0" or "1"; the response
     * and any error are ignored.
     */
    public void sendResult(final String drawn, final String winnerId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.setBattleStatisticsAction, "1");
                params.put(Constants.userId1Param, user1Id);
                params.put(Constants.userId2Param, user2Id);
                params.put(Constants.winnerIdParam, winnerId);
                params.put(Constants.isDrawnParam, drawn);

                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(Constants.accessKeyName);
                System.out.println("===params " + loggedParams);

                return params;
            }

        };

        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Each removal is skipped when the reference or listener is null. It must run before
     * cleanupGame, because the node paths are built from myUserId and opponentId.
     */
    public void removeListeners() {
        if (gameDatabaseRef != null && gameDataListener != null) {
            gameDatabaseRef.child(myUserId).removeEventListener(gameDataListener);
        }
        if (gameDatabaseRef != null && opponentDataListener != null) {
            gameDatabaseRef.child(opponentId).removeEventListener(opponentDataListener);
        }
    }

    /**
     * maleScore is sent as score_male and femaleScore as score_female. The server's message is
     * shown only when its error flag is true.
     */
    public void updateScores(final int maleScore, final int femaleScore) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean error = object.getBoolean("error");
                    String msg = object.getString("message");
                    if (error) {
                        Toast.makeText(BattlePlayActivity.this, msg, Toast.LENGTH_SHORT).show();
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
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put("update_score_couple", "1");
                // The user id comes from preferences, not from the Firebase uid held in myUserId.
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", BattlePlayActivity.this));
                params.put("score_female", String.valueOf(femaleScore));
                params.put("score_male", String.valueOf(maleScore));

                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(Constants.accessKeyName);
                System.out.println("====params " + loggedParams.toString());
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    @Override
    public void onClick(View view) {

        // Clicks after the last question are ignored.
        if (questionIndex < questionList.size()) {

            currentQuestion = questionList.get(questionIndex);
            answerButtonLayoutA.setClickable(false);
            answerButtonLayoutB.setClickable(false);
            answerButtonLayoutC.setClickable(false);
            answerButtonLayoutD.setClickable(false);
            answerButtonLayoutE.setClickable(false);

            switch (view.getId()) {
                case R.id.a_layout:
                    optionLayoutA.setVisibility(View.VISIBLE);
                    selectedOptionLayout = optionLayoutA;
                    selectedAnswerLayout = answerButtonLayoutA;
                    selectAnswer(currentQuestion, optionButtonA, answerButtonLayoutA);
                    break;

                case R.id.b_layout:
                    optionLayoutB.setVisibility(View.VISIBLE);
                    selectedOptionLayout = optionLayoutB;
                    selectedAnswerLayout = answerButtonLayoutB;
                    selectAnswer(currentQuestion, optionButtonB, answerButtonLayoutB);
                    break;

                case R.id.c_layout:
                    optionLayoutC.setVisibility(View.VISIBLE);
                    selectedOptionLayout = optionLayoutC;
                    selectedAnswerLayout = answerButtonLayoutC;
                    selectAnswer(currentQuestion, optionButtonC, answerButtonLayoutC);
                    break;

                case R.id.d_layout:
                    optionLayoutD.setVisibility(View.VISIBLE);
                    selectedOptionLayout = optionLayoutD;
                    selectedAnswerLayout = answerButtonLayoutD;
                    selectAnswer(currentQuestion, optionButtonD, answerButtonLayoutD);
                    break;

                // Option E has no own-pick layout, so awardPoint skips widening for it.
                case R.id.e_layout:
                    selectedOptionLayout = null;
                    selectedAnswerLayout = answerButtonLayoutE;
                    selectAnswer(currentQuestion, optionButtonE, answerButtonLayoutE);
                    break;
            }
            // Free-text answers go through the submit button, so only option picks wait for the
            // partner here.
            if (!freeTextMode) {
                clickPending = "true";
            }
        }


    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play);
        // context must be set before listenPhoneState, which uses it to reach the telephony
        // service.
        context = BattlePlayActivity.this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        listenPhoneState();

        Intent intent = getIntent();

        gameId = intent.getStringExtra("gameid");

        AppUtils.setLocale(this);


        // Needs a signed-in Firebase user; with none, getCurrentUser returns null and this line
        // throws.
        myUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        opponentId = getIntent().getStringExtra("opponentId");
        user1Id = getIntent().getStringExtra("user_id1");
        user2Id = getIntent().getStringExtra("user_id2");
        opponentName = getIntent().getStringExtra("player2Name");
        opponentProfileUrl = getIntent().getStringExtra("player2Profile");
        gameLevel = getIntent().getStringExtra("level");

        nextButton = findViewById(R.id.btnNext);

        ply1OptionImageA = findViewById(R.id.imgPly1OptA);
        ply1OptionImageB = findViewById(R.id.imgPly1OptB);
        ply1OptionImageC = findViewById(R.id.imgPly1OptC);
        ply1OptionImageD = findViewById(R.id.imgPly1OptD);

        selectOptionImageA = findViewById(R.id.imgSelectOptA);
        selectOptionImageB = findViewById(R.id.imgSelectOptB);
        selectOptionImageC = findViewById(R.id.imgSelectOptC);
        selectOptionImageD = findViewById(R.id.imgSelectOptD);

        optionLayoutA = findViewById(R.id.lytPly1OptA);
        optionLayoutB = findViewById(R.id.lytPly1OptB);
        optionLayoutC = findViewById(R.id.lytPly1OptC);
        optionLayoutD = findViewById(R.id.lytPly1OptD);

        bulbLayoutA = findViewById(R.id.lytBulbOptA);
        bulbLayoutB = findViewById(R.id.lytBulbOptB);
        bulbLayoutC = findViewById(R.id.lytBulbOptC);
        bulbLayoutD = findViewById(R.id.lytBulbOptD);

        heartButton = findViewById(R.id.heart);
        typingIndicator = findViewById(R.id.indicatorView);
        answerPlayerContainer = findViewById(R.id.answer_player);
        answerInputLayout = findViewById(R.id.editTextAnswer);
        answerEditContainer = findViewById(R.id.answer_edit);
        answerInput = findViewById(R.id.edtAnswerText);
        nextQuestionButton = findViewById(R.id.nextQuestion);
        submitButton = findViewById(R.id.valide);
        partnerAnswerContainer = findViewById(R.id.partner_answer);
        partnerAnswerText = findViewById(R.id.textAnswerPartner);
        playerAnswerText = findViewById(R.id.textAnswerPlayer);

        partnerAnswerLayout = findViewById(R.id.lytAnswerPartner);
        answerPartnerImage = findViewById(R.id.imgAnswerPartner);
        answerPlayerImage = findViewById(R.id.imgAnswerPlayer);

        answerPlayerImage.setDefaultImageResId(R.drawable.ic_account);
        answerPartnerImage.setDefaultImageResId(R.drawable.ic_android);

        selectOptionImageA.setErrorImageResId(R.drawable.mr_icon_score);
        selectOptionImageB.setErrorImageResId(R.drawable.mr_icon_score);
        selectOptionImageC.setErrorImageResId(R.drawable.mr_icon_score);
        selectOptionImageD.setErrorImageResId(R.drawable.mr_icon_score);

        // Advances locally and writes code 88, which the partner reads as 2. The own-node change
        // then adds a new partner listener, and it shows the next question once the answer counts
        // match.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentQuestion.setAttended(true);
                answeredTotal++;
                questionIndex++;
                submitAnswer("88");
            }
        });

        gameDatabaseRef = FirebaseDatabase.getInstance().getReference().child(Constants.battleRoomKey);


        findViewById(R.id.a_layout).setOnClickListener(BattlePlayActivity.this);
        findViewById(R.id.b_layout).setOnClickListener(BattlePlayActivity.this);
        findViewById(R.id.c_layout).setOnClickListener(BattlePlayActivity.this);
        findViewById(R.id.d_layout).setOnClickListener(BattlePlayActivity.this);
        findViewById(R.id.e_layout).setOnClickListener(BattlePlayActivity.this);
        initTextToSpeech();
        progressBar = findViewById(R.id.progressBar);
        questionIndexView = findViewById(R.id.index_question);
        scoreSwitcherA = findViewById(R.id.right_p1);
        scoreSwitcherB = findViewById(R.id.right_p2);

        scoreSwitcherC = findViewById(R.id.right_p01);
        scoreSwitcherD = findViewById(R.id.right_p02);
        partnerChoiceA = findViewById(R.id.p2ans_a);
        partnerChoiceB = findViewById(R.id.p2ans_b);
        partnerChoiceC = findViewById(R.id.p2ans_c);
        partnerChoiceD = findViewById(R.id.p2ans_d);
        partnerChoiceE = findViewById(R.id.p2ans_e);

        mainScroll = findViewById(R.id.mainScroll);
        questionScroll = findViewById(R.id.queScroll);

        imageProgress = findViewById(R.id.imgProgress);
        questionImage = findViewById(R.id.imgQuestion);
        optionButtonA = findViewById(R.id.btnOpt1);
        optionButtonB = findViewById(R.id.btnOpt2);
        optionButtonC = findViewById(R.id.btnOpt3);
        optionButtonD = findViewById(R.id.btnOpt4);
        optionButtonE = findViewById(R.id.btnOpt5);
        optionLabelA = findViewById(R.id.option_a);
        optionLabelB = findViewById(R.id.option_b);
        optionLabelC = findViewById(R.id.option_c);
        optionLabelD = findViewById(R.id.option_d);
        optionLabelE = findViewById(R.id.option_e);

        mainLayout = findViewById(R.id.main_layout);
        player1NameView = findViewById(R.id.tv_player1_name);
        player2NameView = findViewById(R.id.tv_player2_name);
        player1Avatar = findViewById(R.id.iv_player1_pic);
        player2Avatar = findViewById(R.id.iv_player2_pic);

        player1Avatar.setDefaultImageResId(R.drawable.ic_account);
        player2Avatar.setDefaultImageResId(R.drawable.ic_android);

        // The text-size preference must hold an integer, or parseInt throws here.
        textSizeSetting = Integer.parseInt(PrefsHelper.getTextSize(this));
        PrefsHelper.startQuizSession(this);

        slideInA = AnimationUtils.loadAnimation(context, R.anim.anim_right_a);
        slideInB = AnimationUtils.loadAnimation(context, R.anim.anim_right_b);
        slideInC = AnimationUtils.loadAnimation(context, R.anim.anim_right_c);
        slideInD = AnimationUtils.loadAnimation(context, R.anim.anim_right_d);
        slideInE = AnimationUtils.loadAnimation(context, R.anim.anim_right_e);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        innerLayout = findViewById(R.id.innerLayout);
        innerLayout.setVisibility(View.GONE);
        questionTextView = findViewById(R.id.txtQuestion);
        questionSubText = findViewById(R.id.txtQuestion1);

        answerButtonLayoutA = findViewById(R.id.a_layout);
        answerButtonLayoutB = findViewById(R.id.b_layout);
        answerButtonLayoutC = findViewById(R.id.c_layout);
        answerButtonLayoutD = findViewById(R.id.d_layout);
        answerButtonLayoutE = findViewById(R.id.e_layout);

        // Runs after all option views are bound so the static helper finds them.
        setOptionTextSize(textSizeSetting);

        // Blinking animation: 500 ms passes, repeated without end, reversing each time.
        blinkAnimation = AnimationUtils.loadAnimation(this,
                R.anim.right_ans_anim);
        blinkAnimation.setDuration(500); // duration
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);

        // Offline, an indefinite snackbar is shown and no listener or question request is set up.
        if (AppUtils.isNetworkAvailable(this)) {
            setupGameListeners();
            loadQuestions();
        } else {

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });
            snackbar.show();
        }

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up1);
        slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        scoreSwitcherA.setFactory(mViewFactory);
        scoreSwitcherC.setFactory(mViewFactory);
        scoreSwitcherB.setFactory(mViewFactory);
        scoreSwitcherD.setFactory(mViewFactory);
        // All four switchers start at 0; B is seeded from scoreFirst, which still equals
        // scoreSecond here.
        scoreSwitcherA.setCurrentText(String.valueOf(scoreFirst));
        scoreSwitcherC.setCurrentText(String.valueOf(roundCount));
        scoreSwitcherB.setCurrentText(String.valueOf(scoreFirst));
        scoreSwitcherD.setCurrentText(String.valueOf(roundCount));

        scoreSwitcherA.setInAnimation(slideInAnim);
        scoreSwitcherA.setOutAnimation(slideOutAnim);
        // C and D get only an out animation, so their new text appears without sliding in.
        scoreSwitcherC.setOutAnimation(slideOutAnim);
        scoreSwitcherB.setInAnimation(slideInAnim);
        scoreSwitcherB.setOutAnimation(slideOutAnim);
        scoreSwitcherD.setOutAnimation(slideOutAnim);

        // Gender "1" uses the male option backgrounds, the male color for the player and the
        // female color for the partner; any other value swaps the answer colors.
        if (PrefsHelper.getString("gender", BattlePlayActivity.this).equals("1")) {
            optionLabelA.setBackground(getResources().getDrawable(R.drawable.option_bg_male));
            optionLabelB.setBackground(getResources().getDrawable(R.drawable.option_bg_male));
            optionLabelC.setBackground(getResources().getDrawable(R.drawable.option_bg_male));
            optionLabelD.setBackground(getResources().getDrawable(R.drawable.option_bg_male));
            optionLabelE.setBackground(getResources().getDrawable(R.drawable.option_bg_male));
            playerAnswerText.setTextColor(getResources().getColor(R.color.male_turn));
            partnerAnswerText.setTextColor(getResources().getColor(R.color.female_turn));
            submitButton.setImageResource(R.drawable.next_male);
        } else {
            playerAnswerText.setTextColor(getResources().getColor(R.color.female_turn));
            partnerAnswerText.setTextColor(getResources().getColor(R.color.male_turn));
            submitButton.setImageResource(R.drawable.next_female);
        }

        // The outer scroll view lets the parent intercept touches again, and the inner question
        // scroll asks its parent not to, so the question text scrolls on its own.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        questionScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        super.onCreateOptionsMenu(menu);
        menuInflater.inflate(R.menu.main_menu, menu);

        final MenuItem nextOption = menu.findItem(R.id.next_option);

        nextOption.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(nextOption);
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops phone-state callbacks by listening again with LISTEN_NONE.
        if (phoneStateListener != null) {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Same teardown as onStop. Once cleanupGame has blanked the ids it is not repeated, since
        // the flag would land on the battle room itself and the request would name no match.
        if (myUserId.isEmpty()) {
            return;
        }
        gameDatabaseRef.child(myUserId).child(Constants.leftBattleKey).setValue(Boolean.TRUE);
        removeListeners();
        endGameOnServer(gameId);
        cleanupGame();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;


            case R.id.next_option:
                // Language id "2" switches to English and "1" to French before advancing in the
                // same way as the next button.
                if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                    setAppLocale("en");
                }
                if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                    setAppLocale("fr");
                }
                currentQuestion.setAttended(true);
                answeredTotal++;
                questionIndex++;

                submitAnswer("88");
                return true;


            case R.id.setting:
                // "setting" keeps onPause from ending the game as SettingActivity opens.
                exitReason = "setting";

                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_next);

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearPendingState();
        if (speechMode.equals("tts")) {
            if (exitReason.equals("regular")) {
                gameDatabaseRef.child(myUserId).child(Constants.leftBattleKey).setValue(Boolean.TRUE);
                removeListeners();
                endGameOnServer(gameId);
                cleanupGame();
                finish();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All four menu items are hidden each time the menu is prepared.
        MenuItem bookmarkOption = menu.findItem(R.id.bookmark);
        bookmarkOption.setVisible(false);
        MenuItem reportOption = menu.findItem(R.id.report);
        reportOption.setVisible(false);
        MenuItem settingOption = menu.findItem(R.id.setting);
        settingOption.setVisible(false);
        MenuItem nextOption = menu.findItem(R.id.next_option);
        nextOption.setVisible(false);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike onPause, this always marks the player as left and ends the match, unless onPause
        // has already done so and cleanupGame has blanked the ids.
        if (myUserId.isEmpty()) {
            return;
        }
        gameDatabaseRef.child(myUserId).child(Constants.leftBattleKey).setValue(Boolean.TRUE);
        removeListeners();
        endGameOnServer(gameId);
        cleanupGame();
        System.out.println("===stop call");
    }

    /**
     * Empties the shared list in place, so any later size check sees 0; before loadQuestions
     * responds the list is null and this does nothing.
     */
    public void clearQuestions() {
        if (questionList != null) {
            questionList.clear();
        }
    }

    /**
     * Fetches this match's questions. When the error flag reads "false", it stores the parsed list
     * and its size, then attaches gameDataListener. Its first snapshot, with both counts at 0,
     * shows the first question. On any other answer only the spinner is hidden.
     */
    public void loadQuestions() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                {
                    try {

                        // A fresh list on every response, so an earlier reference emptied by
                        // clearQuestions is not reused.
                        questionList = new ArrayList<>();
                        questionList.clear();

                        System.out.println("====battle ques " + response);
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString(Constants.errorParam).equalsIgnoreCase("false")) {
                            JSONArray jsonArray = obj.getJSONArray(Constants.dataParam);
                            questionList.addAll(AppUtils.parseQuestions(jsonArray, BattlePlayActivity.this));
                            Constants.questionCount = questionList.size();
                            gameDatabaseRef.child(myUserId).addValueEventListener(gameDataListener);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getRandomQuestionsAction, "1");
                params.put(Constants.matchIdParam, gameId);
                params.put("level", String.valueOf(gameLevel));
                params.put("gender", PrefsHelper.getString("gender", getApplicationContext()));
                params.put("IdUser", PrefsHelper.getString("userId", getApplicationContext()));
                params.put("IdPartner", PrefsHelper.getString("partnerId", getApplicationContext()));
                // The language id is sent only when the lang_mode preference is on.
                if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
                    params.put(Constants.languageIdParam, PrefsHelper.getLanguageId(getApplicationContext()));
                }

                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove(Constants.accessKeyName);
                System.out.println("====battle params " + loggedParams.toString());
                return params;
            }

        };

        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Empties the questions, blanks the three ids that onStop and onDestroy test, shuts down
     * text-to-speech and closes a win dialog that is still showing. Callers run removeListeners
     * and endGameOnServer first, because those read the ids.
     */
    public void cleanupGame() {

        clearQuestions();
        myUserId = "";
        opponentId = "";
        gameId = "";
        clearPendingState();

        if (speechEngine != null) {
            speechEngine.shutdown();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
    }

}
