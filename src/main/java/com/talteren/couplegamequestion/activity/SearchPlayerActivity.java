/*
 * Runs the screen shown before a partner quiz game. It loads the level list and battle history
 * from the quiz API with Volley, then shows level rows whose premium entries go through Play
 * Billing. Tapping a row opens a settings dialog that starts a local game or invites the linked
 * partner online. The online part uses a Firebase Realtime Database room: startOnlineSearch scans
 * the room for the partner's entry and writes the pairing fields, and a listener on the user's own
 * entry opens BattlePlayActivity once that entry is marked available and holds both opponent and
 * matching ids. Fields such as databaseRef, userFirebaseId, opponentKey, the two listeners and the
 * static timer are shared across these steps, and static values in AppUtils and Constants carry
 * the chosen game type, level and category to the activities started next. leaveOnlineGame removes
 * the listeners and clears the availability and request flags, and it runs from onStop, onDestroy,
 * onPause and the exit paths.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Constants;
import app.quiz.config.model.LevelItem;
import app.quiz.config.model.PlayerProfile;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.CircleImageView;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPlayerActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    TextView localPlayerText, requestInviteText, searchPlayerText;
    public TextView maleNameText, femaleNameText, player1Name, player2Name, timeLeftText, secondsText;
    public NetworkImageView player1Image, player2Image;
    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * opponentFirebaseId, userFirebaseId and opponentKey start as empty strings rather than null
     * because later code calls isEmpty on them. opponentKey is the room key of the partner entry
     * found by startOnlineSearch, and userFirebaseId is the signed-in user's uid.
     */
    public String opponentProfile, profileUrl, userName, userId, opponentUserId, opponentName, opponentFirebaseId = "", userFirebaseId = "", opponentKey = "";
    public ImageView statImage;
    /**
     * Static, so every instance of this activity shares one timer. Each method that starts or
     * leaves a countdown cancels any earlier one first.
     */
    private static CountDownTimer countDownTimer;
    /**
     * isSearching is set by startOnlineSearch and cleared by startBattle, and onPause and
     * onRestart read it. requestReceived turns true when an invitation arrives on the user's own
     * entry, and from then on it blocks sending an invitation. isPremium comes from the server
     * profile or a completed purchase, and it lets premium levels open without billing.
     */
    public boolean isSearching = false, requestReceived = false, isPremium = false;
    /**
     * menuAction stays "regular" until the settings menu item sets it to "setting", which keeps
     * onPause from ending the search. partnerDisplayName holds the partner's name from the server;
     * when it is not empty it replaces the session's partner name in the settings dialog.
     */
    public String menuAction = "regular", partnerDisplayName = "";
    /**
     * opponentListener watches the whole battle room. databaseRef points at that room and stays
     * null until startOnlineSearch runs, so every writer checks it first.
     */
    public ValueEventListener opponentListener;
    public DatabaseReference databaseRef;
    public LinearLayout topOptionLayout, modeQuizLayout, dialogModeQuizLayout, contentLayout, alertLayout, searchLayout;
    ExtendedFloatingActionButton updateButton;
    public ProgressBar progressBar;
    public LinearLayout midScreen;
    //billing
    BillingClient billingClient;
    public RecyclerView productRecycler, resultRecycler, levelRecycler;
    SkuDetails productDetails;
    ImageView goPremiumButton;
    public int selectedLevelIndex;
    public ArrayList<LevelItem> levelList;
    public LevelAdapter levelAdapter;
    private Context context;
    public ArrayList<PlayerProfile> resultList;
    /**
     * The matching id that startBattle passes as the "gameid" extra.
     */
    public String opponentGameId = "";
    androidx.appcompat.app.AlertDialog timeUpDialog;
    androidx.appcompat.app.AlertDialog languageDialog;
    androidx.appcompat.app.AlertDialog backDialog;

    /**
     * gameStarted turns true once a pairing is written or a battle is about to start. timerRunning
     * is true from the first countdown tick until the countdown finishes. isPlayerMale records
     * which name is highlighted in the settings dialog and sets the colors of level rows bound
     * afterwards.
     */
    boolean gameStarted, timerRunning = false, isPlayerMale = true;
    /**
     * Static and set to 10 in onCreate; it is copied into each placeholder level item.
     */
    public static int selectedLevel;
    public ValueEventListener gameListener;
    /**
     * The level number sent with an invitation or read from an incoming request, passed to the
     * battle as a string.
     */
    public int level = 0;
    public SwitchMaterial gameModeSwitch;
    /**
     * timerLayout, timeLeftText and secondsText are looked up in the settings dialog's view, not
     * in the activity layout. startCountdown therefore needs showGameSettingDialog to have run
     * first.
     */
    public RelativeLayout timerLayout;

    @SuppressLint("SetTextI18n")
    private void showTimeUpDialog(String playerImage) {
        try {

            // The timer may still be counting when this is called from elsewhere, so it is stopped
            // before the dialog appears.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Setting the user's own availability to "0" keeps the game listener from starting a
            // battle after time is up. The write is skipped when no room reference or uid has been
            // stored yet.
            if (databaseRef != null) {
                if (!userFirebaseId.isEmpty()) {
                    if (databaseRef.child(userFirebaseId) != null) {
                        databaseRef.child(userFirebaseId).child(Constants.isAvailKey).setValue("0");
                    }
                }
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_time_up, null);
            builder.setView(dialogView);
            TextView tvExit = dialogView.findViewById(R.id.tvExit);

            NetworkImageView imgPlayer = (CircleImageView) dialogView.findViewById(R.id.imgPlayer);
            LinearLayout tryLayout = dialogView.findViewById(R.id.tryLayout);
            TextView btnRobot = dialogView.findViewById(R.id.btnRobot);
            TextView btnTryAgain = dialogView.findViewById(R.id.btnTryAgain);
            tryLayout.setVisibility(View.VISIBLE);
            imgPlayer.setErrorImageResId(R.drawable.ic_android);
            imgPlayer.setDefaultImageResId(R.drawable.ic_android);
            timeUpDialog = builder.create();

            // Exit first leaves the online game, which removes the listeners and resets the flags,
            // and then closes this screen.
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveOnlineGame();
                    finish();
                    timeUpDialog.dismiss();
                }
            });
            // Both retry buttons are hidden, so exit is the only reachable choice even though all
            // handlers are still attached.
            btnRobot.setVisibility(View.GONE);
            btnTryAgain.setVisibility(View.GONE);
            btnRobot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeUpDialog.dismiss();
                    localPlayerText.setVisibility(View.GONE);
                    searchPlayerText.setVisibility(View.GONE);
                }
            });
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeUpDialog.dismiss();
                }
            });
            timeUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            timeUpDialog.setCancelable(false);
            timeUpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the invitation timeout. Each tick shows the whole seconds left with two digits, and
     * when the countdown finishes the invitation is withdrawn on both sides and the time-up dialog
     * opens.
     */
    private void startCountdown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // timerLayout comes from the settings dialog, so the countdown is shown inside that
        // dialog.
        timerLayout.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(Constants.timeoutMs, Constants.oneSecondMs) {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onTick(long millisUntilFinished) {
                // timerRunning is set on each tick, not when the timer is created. onBackPressed
                // and the invite button check it.
                timerRunning = true;
                // Integer division drops the fraction. For example, with oneSecondMs at 1000, 9400
                // ms left gives 9, which is shown as "09".
                int seconds = (int) (millisUntilFinished / Constants.oneSecondMs);
                timeLeftText.setText("" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                timerLayout.setVisibility(View.GONE);
                timeLeftText.setText("00");
                // On timeout the partner's request is reset to "0" and both entries are marked
                // unavailable, so neither game listener starts a battle from this invitation.
                if (databaseRef.child(opponentKey) != null) {
                    databaseRef.child(opponentKey).child("request").setValue("0");
                    databaseRef.child(opponentKey).child(Constants.isAvailKey).setValue("0");
                    databaseRef.child(userFirebaseId).child(Constants.isAvailKey).setValue("0");
                }
                // The robot label is passed in, but the dialog it opens offers only the exit
                // action.
                showTimeUpDialog(getString(R.string.robot));
            }

        }.start();
    }

    /**
     * Shown by the room scan when the partner's entry has the same gender as this user. Yes opens
     * ProfileActivity so the gender can be changed; no just closes the dialog.
     */
    private void showGenderDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_change_gender, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();

            TextView tvYes = dialogView.findViewById(R.id.btn_ok);
            TextView tvNo = dialogView.findViewById(R.id.btnNo);


            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchPlayerActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    dialog.dismiss();


                }
            });

            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog-level setCancelable(false) overrides the builder's true value, so only
            // the two buttons close the dialog. The same holds for the other custom dialogs here.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shown by the room scan when the partner's language id differs from the stored one. Yes shows
     * languageDialog, which showLanguageDialog has to have built already; onCreate does that
     * before any search starts.
     */
    private void showLanguageChangeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_change_lang, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();

            TextView tvYes = dialogView.findViewById(R.id.btn_ok);
            TextView tvNo = dialogView.findViewById(R.id.btnNo);


            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    languageDialog.show();
                    dialog.dismiss();

                }
            });

            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offered from the invite button when the stored userId equals "6". Confirming clears the
     * stored session, signs out through both FirebaseAuth references, and opens LoginActivity in
     * place of this screen.
     */
    private void showSignUpDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_sign_up, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();


            TextView tvMessage = dialogView.findViewById(R.id.tv_message);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            TextView tvOk = dialogView.findViewById(R.id.btn_ok);
            TextView tvCancel = dialogView.findViewById(R.id.btnNo);

            tvTitle.setText(R.string.signup);
            tvMessage.setText(getString(R.string.msg_sign_up));
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PrefsHelper.clearSession(SearchPlayerActivity.this);
                    LoginActivity.firebaseAuth.signOut();
                    FirebaseAuth.getInstance().signOut();
                    Intent i = new Intent(SearchPlayerActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                    dialog.dismiss();

                    finish();

                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the matched game to BattlePlayActivity. The extras carry the opponent's room key as
     * "opponentId", both user ids, the level as a string, and the opponent's name and profile.
     */
    private void startBattle(String firebaseKey, String gameId, String opponentID, String opponentName, String opponentProfile) {
        // isSearching is cleared first so that the onPause this launch causes does not leave the
        // game and finish early, and so that onRestart does not start a new search.
        isSearching = false;
        Intent intent = new Intent(context, BattlePlayActivity.class).putExtra("gameid", gameId).
                putExtra("opponentId", firebaseKey).putExtra("user_id1", PrefsHelper.getString("userId", this))
                .putExtra("user_id2", opponentID)
                .putExtra("level", String.valueOf(level))
                .putExtra("player2Name", opponentName)
                .putExtra("player2Profile", opponentProfile).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Both listeners are removed before finishing, so room writes made during the battle no
        // longer reach this instance. gameListener has to be removed from the same child path it
        // was added to.
        if (gameListener != null) {
            databaseRef.child(userFirebaseId).removeEventListener(gameListener);
        }
        if (opponentListener != null) {
            databaseRef.removeEventListener(opponentListener);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    /**
     * Opened when a level row is tapped. It fills the two name slots by gender, lets the user pick
     * whose turn comes first, which also picks the question category, and offers a local game or
     * an online invitation.
     */
    private void showGameSettingDialog() {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_game_setting, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();

            // These activity fields are rebound to the views of each new dialog, so countdown text
            // always goes to the most recently opened dialog.
            secondsText = dialogView.findViewById(R.id.tvSec);
            timerLayout = dialogView.findViewById(R.id.timerLayout);
            timeLeftText = dialogView.findViewById(R.id.tv_time_left);
            maleNameText = dialogView.findViewById(R.id.maleName);
            femaleNameText = dialogView.findViewById(R.id.femaleName);
            TextView tvMessage = dialogView.findViewById(R.id.tv_message);
            TextView tvOk = dialogView.findViewById(R.id.btn_play);
            TextView tvInvit = dialogView.findViewById(R.id.btn_play_online);
            ImageView btnClose = dialogView.findViewById(R.id.btn_close);
            LinearLayout onlineSideLayout = dialogView.findViewById(R.id.online_side);
            dialogModeQuizLayout = dialogView.findViewById(R.id.mode_quiz);
            // Any game type other than 0 hides the online invite side, the quiz mode block and the
            // turn message.
            if (AppUtils.gameType != 0) {
                onlineSideLayout.setVisibility(View.GONE);
                dialogModeQuizLayout.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
            }
            // With gender 1 the user's own name goes on the male slot. The partner's slot uses the
            // server name from loadPlayerInfo when one has arrived, and the session's partner name
            // otherwise.
            if (LoginActivity.userSession.getGender() == 1) {
                maleNameText.setText(LoginActivity.userSession.getName());
                if (partnerDisplayName.isEmpty()) {
                    femaleNameText.setText(LoginActivity.userSession.getPartnerName());
                } else {
                    femaleNameText.setText(partnerDisplayName);
                }

            } else {
                femaleNameText.setText(LoginActivity.userSession.getName());
                if (partnerDisplayName.isEmpty()) {
                    maleNameText.setText(LoginActivity.userSession.getPartnerName());
                } else {
                    maleNameText.setText(partnerDisplayName);
                }

            }
            // Every opening highlights the male slot and sets isPlayerMale to true.
            // Constants.categoryId keeps whatever the last name tap or onCreate set.
            isPlayerMale = true;

            maleNameText.setTextColor(getResources().getColor(R.color.white));
            maleNameText.setBackground(getResources().getDrawable(R.drawable.contourtxtlocal));

            femaleNameText.setTextColor(getResources().getColor(R.color.black));
            femaleNameText.setBackground(getResources().getDrawable(R.drawable.contourtxtlogin));
            tvMessage.setText(this.getString(R.string.game1_turn_setting) + " " + maleNameText.getText().toString() + " ?");

            // Checks run in order. A stored userId of "6" leads to the sign-up dialog. A stored
            // partnerId of the text "null" opens ProfileActivity with "invitePartner" set to "1".
            // Otherwise an invitation is sent, but only for game type 0 with no countdown running
            // and no invitation already received.
            tvInvit.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {
                    if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                        dialog.dismiss();
                        showSignUpDialog();
                    } else {
                        if (PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
                            dialog.dismiss();
                            Intent intent = new Intent(SearchPlayerActivity.this, ProfileActivity.class);
                            intent.putExtra("invitePartner", "1");
                            startActivity(intent);
                        } else {
                            if (!timerRunning && !requestReceived && AppUtils.gameType == 0) {
                                // AppUtils.levelNo was set by the tapped level row as its position
                                // plus one.
                                level = AppUtils.levelNo;
                                if (databaseRef != null && !opponentKey.isEmpty()) {
                                    // The level goes into the partner's request field and the
                                    // partner's entry is marked available. When both its opponent
                                    // and matching ids exist, the partner's game listener then
                                    // reads the request and answers by marking this user
                                    // available. The countdown starts only after these writes have
                                    // been issued.
                                    databaseRef.child(opponentKey).child("request").setValue(String.valueOf(level));

                                    databaseRef.child(opponentKey).child(Constants.isAvailKey).setValue("1");
                                    startCountdown();
                                } else {
                                    Toast.makeText(SearchPlayerActivity.this, getString(R.string.MsgInvitePartner), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                }
            });

            // Starts a local game. Game type 0 opens PlayActivity and type 1 opens
            // PlayTruthActivity, and both get "fromQue" set to "cate" and the level chosen from
            // the list. The dialog itself stays open.
            tvOk.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {

                    Intent intent = null;
                    if (AppUtils.gameType == 0) {
                        intent = new Intent(SearchPlayerActivity.this, PlayActivity.class);
                    }
                    if (AppUtils.gameType == 1) {
                        intent = new Intent(SearchPlayerActivity.this, PlayTruthActivity.class);
                    }

                    intent.putExtra("fromQue", "cate");
                    intent.putExtra("levelNo", (AppUtils.levelNo));

                    startActivity(intent);
                }
            });


            maleNameText.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {

                    // The category follows the language id: "2" gives 3, "1" gives 10 and "3"
                    // gives 13. Any other id leaves the category unchanged.
                    if (AppUtils.gameType == 0) {
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                            Constants.categoryId = 3;
                            Constants.categoryName = "Geography";
                        }

                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                            Constants.categoryId = 10;
                            Constants.categoryName = "TestHer-FR";
                        }
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                            Constants.categoryId = 13;
                            Constants.categoryName = "TestHer-DE";
                        }
                    }
                    // For game type 1 a male tap sets category 14 whatever the language, while
                    // onCreate chooses 14, 16 or 18 by language.
                    if (AppUtils.gameType == 1) {
                        Constants.categoryId = 14;
                        Constants.categoryName = "DareHer-EN";
                    }
                    // Level rows bound after this point use the male colors.
                    isPlayerMale = true;

                    maleNameText.setTextColor(getResources().getColor(R.color.white));
                    maleNameText.setBackground(getResources().getDrawable(R.drawable.contourtxtlocal));

                    femaleNameText.setTextColor(getResources().getColor(R.color.black));
                    femaleNameText.setBackground(getResources().getDrawable(R.drawable.contourtxtlogin));
                    tvMessage.setText(SearchPlayerActivity.this.getString(R.string.game1_turn_setting) + " " + SearchPlayerActivity.this.maleNameText.getText().toString() + " ?");

                }
            });

            femaleNameText.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {

                    // This is the mirror of the male tap: language "2", "1" and "3" give
                    // categories 4, 11 and 12, and game type 1 gives 15.
                    if (AppUtils.gameType == 0) {
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                            Constants.categoryId = 4;
                            Constants.categoryName = "Celebrity";
                        }
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                            Constants.categoryId = 11;
                            Constants.categoryName = "TestHim-FR";
                        }
                        if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                            Constants.categoryId = 12;
                            Constants.categoryName = "TestHim-DE";
                        }
                    }
                    if (AppUtils.gameType == 1) {
                        Constants.categoryId = 15;
                        Constants.categoryName = "DareHim-EN";
                    }

                    tvMessage.setText(SearchPlayerActivity.this.getString(R.string.game1_turn_setting) + " " + femaleNameText.getText().toString() + " ?");

                    // When false, level rows bound afterwards use the female lock image, go icon
                    // and text color.
                    isPlayerMale = false;
                    femaleNameText.setTextColor(getResources().getColor(R.color.white));
                    femaleNameText.setBackground(getResources().getDrawable(R.drawable.contourtxtfemale));

                    maleNameText.setTextColor(getResources().getColor(R.color.black));
                    maleNameText.setBackground(getResources().getDrawable(R.drawable.contourtxtlogin));

                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Connects the Play Billing client, with this activity receiving purchase updates. When setup
     * reports 0, the library's OK code, and the client is ready, it queries the single in-app
     * product "remove_ads" and keeps the first result in productDetails. Every purchase launch in
     * this activity uses that value, and it stays null until the query answers.
     */
    private void setupBilling() {
        BillingClient.Builder builder = BillingClient.newBuilder(SearchPlayerActivity.this);
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final int responseCode) {
                if (responseCode == 0 && billingClient.isReady()) {
                    SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
                    paramsBuilder.setSkusList(Arrays.asList("remove_ads"));
                    paramsBuilder.setType("inapp");
                    SkuDetailsParams queryProductDetailsParams = paramsBuilder.build();
                    billingClient.querySkuDetailsAsync(queryProductDetailsParams, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int detailsResponseCode, List<SkuDetails> skuDetailsList) {
                            if (detailsResponseCode == 0) {
                                productDetails = skuDetailsList.get(0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * Shown by back press while an invitation countdown runs. Yes cancels the timer and leaves the
     * online game, but only when the network is up. It then finishes the screen either way. No
     * keeps the invitation running.
     */
    public void showBackConfirmDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SearchPlayerActivity.this);
        builder.setMessage(getResources().getString(R.string.back_message));
        builder.setCancelable(false);
        backDialog = builder.create();

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Offline, the Firebase cleanup is skipped but the screen still closes.
                if (AppUtils.isNetworkAvailable(SearchPlayerActivity.this)) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (databaseRef != null) {
                        leaveOnlineGame();
                    }
                }
                backDialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backDialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {


        // While an invitation counts down, leaving waits for the answer to the confirm dialog.
        if (countDownTimer != null && timerRunning) {
            showBackConfirmDialog();
            return;
        }
        // Without a running countdown, back opens MainActivity explicitly and closes this screen
        // instead of returning to whatever was below it.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Binds battle-history rows. The left side of every row is always the logged-in user, from the
     * stored name and profile, and the right side is the row's opponent with the localized result.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {
        private ArrayList<PlayerProfile> items;
        public Context context;
        private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public ResultAdapter(Context context, ArrayList<PlayerProfile> arrayList) {
            this.items = arrayList;
            this.context = context;

        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.battle_layout, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // Rows whose status matched none of Draw, Won or Lost reach here with no result set by
            // loadGameHistory.
            PlayerProfile item = items.get(position);
            holder.profileImage.setDefaultImageResId(R.drawable.ic_profile1);
            holder.opponentImage.setDefaultImageResId(R.drawable.ic_profile1);
            holder.profileImage.setImageUrl(PrefsHelper.getString("profile", context), imageLoader);
            holder.opponentImage.setImageUrl(item.getOpponentProfile(), imageLoader);
            System.out.println("SystemGoses::==" + item.getOpponentProfile());
            holder.userNameText.setText(PrefsHelper.getString("name", context));
            holder.opponentText.setText(item.getOpponentName());
            holder.resultText.setText(item.getResult());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder {
            TextView userNameText, opponentText, resultText;
            CircleImageView profileImage, opponentImage;

            public ResultViewHolder(View itemView) {
                super(itemView);
                userNameText = itemView.findViewById(R.id.tvUserName);
                opponentText = itemView.findViewById(R.id.tvOpponent);
                resultText = itemView.findViewById(R.id.tvResult);
                profileImage = itemView.findViewById(R.id.imgProfile);
                opponentImage = itemView.findViewById(R.id.imgOpponent);

            }
        }
    }

    /**
     * Binds the level list. A tapped row stores its 1-based position in AppUtils.levelNo, then
     * either starts the premium purchase or opens the settings dialog.
     */
    public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LevelItem> levels;
        private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public Activity hostActivity;

        public LevelAdapter(Activity activity, List<LevelItem> levelslist) {
            this.levels = levelslist;
            this.hostActivity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.level_lyt, parent, false);

            return new LevelViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // setIsRecyclable(false) together with getItemViewType returning the position gives
            // each row its own view type and stops reuse. Colors set for one row, such as premium
            // or female, therefore never carry over to another row.
            holder.setIsRecyclable(false);
            LevelViewHolder levelHolder = (LevelViewHolder) holder;
            LevelItem item = levels.get(position);
            levelHolder.levelImage.setDefaultImageResId(R.drawable.personality_cat);
            levelHolder.levelImage.setImageUrl(item.getImage(), imageLoader);
            levelHolder.levelNoText.setText(item.getLevel());
            // Styles are applied in order and the last one wins: the free icon, then the female
            // icons and color when the female slot is picked, then the premium icons and color.
            // For example, a premium row bound while the female slot is highlighted shows the
            // premium lock, premium text color and premium go icon.
            levelHolder.lockImage.setImageResource(R.drawable.free);

            if (!isPlayerMale) {
                levelHolder.lockImage.setImageResource(R.drawable.free_female);
                levelHolder.goImage.setImageResource(R.drawable.ic_go_female);
                levelHolder.levelNoText.setTextColor(getResources().getColor(R.color.female_turn));
            }

            if (item.getPremium().equals("1")) {

                levelHolder.lockImage.setImageResource(R.drawable.premium);
                levelHolder.levelNoText.setTextColor(getResources().getColor(R.color.premium));
                levelHolder.goImage.setImageResource(R.drawable.ic_go_prem);
            }
            levelHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored level comes from the row position, not from the row's level text.
                    // For example, the third row stores 3.
                    AppUtils.levelNo = (position + 1);
                    // When the stored userId is "6", a premium row goes to billing only if the
                    // session's isSetAds is true. Any other user goes to billing for a premium row
                    // only while isPremium is false. All other taps open the settings dialog.
                    if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                        if (item.getPremium().equals("1") && LoginActivity.userSession.isSetAds()) {
                            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(productDetails);
                            BillingFlowParams billingFlowParams = flowParams.build();
                            billingClient.launchBillingFlow(SearchPlayerActivity.this, billingFlowParams);
                        } else {
                            showGameSettingDialog();
                        }

                    } else {
                        if (item.getPremium().equals("1") && !isPremium) {
                            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(productDetails);
                            BillingFlowParams billingFlowParams = flowParams.build();
                            billingClient.launchBillingFlow(SearchPlayerActivity.this, billingFlowParams);
                        } else {
                            showGameSettingDialog();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row a separate view type, which together with
            // setIsRecyclable(false) stops rows from sharing views.
            return position;
        }

        @Override
        public int getItemCount() {
            return levels.size();
        }

        public class LevelViewHolder extends RecyclerView.ViewHolder {
            ImageView lockImage, goImage;
            TextView levelNoText;
            NetworkImageView levelImage;
            LinearLayout rowLayout;

            public LevelViewHolder(View itemView) {
                super(itemView);
                lockImage = itemView.findViewById(R.id.lock);
                goImage = itemView.findViewById(R.id.tvGo);
                levelNoText = itemView.findViewById(R.id.level_no);
                levelImage = itemView.findViewById(R.id.level_img);
                rowLayout = itemView.findViewById(R.id.relativeLayout);

            }
        }
    }

    /**
     * Posts the get-levels action with the current category and language ids. A success reply
     * replaces levelList with the server rows under a new adapter, then loads user data and battle
     * history. Those two run only after levels load. A network error shows the no-internet
     * snackbar, whose retry calls this method again.
     */
    public void loadLevels() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject reply = new JSONObject(response);
                            String status = reply.getString(Constants.errorParam);
                            // The error field is read as text, and only a case-insensitive "false"
                            // counts as success. Any other value leaves the list as it was, so
                            // loadUserData never runs and the alert layout stays as it is.
                            if (status.equalsIgnoreCase("false")) {
                                JSONArray jsonArray = reply.getJSONArray(Constants.dataParam);
                                levelList = new ArrayList<>();
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    LevelItem levelItem = new LevelItem();
                                    JSONObject obj = jsonArray.getJSONObject(k);
                                    levelItem.setImage(obj.getString("image"));
                                    levelItem.setQuestion(obj.getString("question"));
                                    levelItem.setLevel(obj.getString("level"));
                                    levelItem.setPremium(obj.getString("premium"));
                                    levelList.add(levelItem);
                                }
                                levelAdapter = new LevelAdapter(SearchPlayerActivity.this, levelList);
                                levelRecycler.setAdapter(levelAdapter);
                                loadUserData();
                                loadGameHistory();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                showNoInternetSnackbar();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getLevelsAction, "1");
                // Volley calls getParams when it builds the request body, so the static category
                // id in effect at send time is the one used.
                params.put(Constants.categoryIdParam, String.valueOf(Constants.categoryId));
                params.put(Constants.languageIdParam, PrefsHelper.getLanguageId(getApplicationContext()));
                return params;
            }
        };
        // The shared queue's cache is cleared before every request in this activity, so each reply
        // comes from the server.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Posts the battle-statistics action for the stored user, from offset 0 up to
     * Constants.historyLimit rows. Each row is mapped to a PlayerProfile whose result is the
     * localized Draw, Victory or Defeat text, and the rows are shown in a new ResultAdapter.
     * Network errors are ignored here.
     */
    public void loadGameHistory() {


        StringRequest jsonRequest = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            String status = reply.getString(Constants.errorParam);
                            if (status.equalsIgnoreCase("false")) {
                                PlayerProfile item = null;
                                JSONArray jsonArray = reply.getJSONArray(Constants.dataParam);
                                resultList = new ArrayList<>();
                                for (int k = 0; k < jsonArray.length(); k++) {

                                    item = new PlayerProfile();
                                    JSONObject obj = jsonArray.getJSONObject(k);
                                    item.setOpponentName(obj.getString(Constants.opponentNameParam));

                                    item.setOpponentProfile(obj.getString(Constants.opponentProfileParam));
                                    // Only the exact texts "Draw", "Won" and "Lost" set a result,
                                    // and any other status leaves it unset.
                                    if (obj.getString(Constants.myStatusParam).equals("Draw")) {

                                        item.setResult(getResources().getString(R.string.Draw));
                                    }
                                    if (obj.getString(Constants.myStatusParam).equals("Won")) {

                                        item.setResult(getResources().getString(R.string.Victory));
                                    }
                                    if (obj.getString(Constants.myStatusParam).equals("Lost")) {

                                        item.setResult(getResources().getString(R.string.Defeat));
                                    }
                                    resultList.add(item);
                                }
                                ResultAdapter adapter = new ResultAdapter(getApplicationContext(), resultList);
                                resultRecycler.setAdapter(adapter);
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
                params.put(Constants.getBattleStatisticsAction, "1");
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", getApplicationContext()));
                params.put(Constants.offsetParam, "0");
                params.put(Constants.limitParam, Constants.historyLimit);
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * loadUserData calls this twice, once with the partner id and once with the user's own id. The
     * reply is told apart by comparing idPlayer with the stored partnerId.
     */
    public void loadPlayerInfo(String idPlayer) {
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            // parsing json object response
                            // response will be a json object
                            boolean error = reply.getBoolean("error");
                            // check for error flag
                            if (!error) {
                                JSONObject user = reply.getJSONObject("data");
                                // The partner's name and picture go on the slot opposite the user:
                                // player 1 when the stored gender is "0", player 2 otherwise. This
                                // mirrors loadUserData.
                                if (idPlayer.equals(PrefsHelper.getString("partnerId", getApplicationContext()))) {
                                    if (PrefsHelper.getString("gender", SearchPlayerActivity.this).equals("0")) {
                                        player1Name.setText(user.getString("name"));
                                        player1Image.setImageUrl(user.getString("profile"), imageLoader);

                                    } else {
                                        player2Name.setText(user.getString("name"));
                                        player2Image.setImageUrl(user.getString("profile"), imageLoader);
                                    }
                                    partnerDisplayName = user.getString("name");
                                    // The partner's name is put in front of the label's current
                                    // text, and each reply for the partner adds it again.
                                    requestInviteText.setText(user.getString("name") + " " + requestInviteText.getText());
                                } else {
                                    // For the user's own profile, premium "1" sets both isPremium
                                    // and MainActivity.defaultFlag. Any other value clears
                                    // defaultFlag but leaves isPremium as it was.
                                    if (user.getString("premium").equals("1")) {
                                        isPremium = true;
                                        MainActivity.defaultFlag = true;
                                    } else {
                                        MainActivity.defaultFlag = false;

                                    }
                                }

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
                params.put(Constants.getUserByIdAction, "1");
                params.put(Constants.idParam, idPlayer);
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Builds languageDialog without showing it, and AppUtils.setupLanguageList fills its list. It
     * must run before showLanguageChangeDialog can show that dialog.
     */
    public void showLanguageDialog(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.language_dialog, null);
        builder.setView(dialogView);
        RecyclerView rvLanguage = dialogView.findViewById(R.id.recyclerView);
        rvLanguage.setLayoutManager(new LinearLayoutManager(activity));
        languageDialog = builder.create();
        languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppUtils.setupLanguageList(rvLanguage, activity, activity, languageDialog);
    }

    /**
     * Joins the online pairing. It needs a signed-in Firebase user: requireNonNull throws
     * NullPointerException otherwise. Two listeners are registered, one scanning the whole room
     * for the partner and one watching the user's own entry for a start signal.
     */
    public void startOnlineSearch() {
        isSearching = true;
        userFirebaseId = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        databaseRef = FirebaseDatabase.getInstance().getReference(Constants.battleRoomKey);
        ValueEventListener connectionListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Every change in the room triggers a new scan of all entries. A match needs three
                // things: the entry's user id equals the stored partnerId, its availability is
                // "0", and its key is not the user's own uid.
                if (snapshot.getValue() != null) {
                    for (DataSnapshot data : snapshot.getChildren()) {

                        if (data.exists() && data.child(Constants.userIdKey).getValue() != null) {
                            if (data.child(Constants.userIdKey).getValue().toString().equals(PrefsHelper.getString("partnerId", SearchPlayerActivity.this)) && data.child(Constants.isAvailKey).getValue() != null
                                    && data.child(Constants.isAvailKey).getValue().toString().equals("0")) {

                                if (!data.getKey().equals(userFirebaseId)) {
                                    opponentKey = data.getKey();
                                    opponentFirebaseId = data.getKey();

                                    // On a language or gender mismatch the matching dialog is
                                    // shown and the scan stops. The listener stays registered, so
                                    // later room changes scan again.
                                    if (!data.child(Constants.langIdKey).getValue().toString().equals(PrefsHelper.getLanguageId(getApplicationContext()))) {
                                        showLanguageChangeDialog();
                                        break;
                                    } else if (data.child("gender").getValue().toString().equals(PrefsHelper.getString("gender", SearchPlayerActivity.this))) {
                                        showGenderDialog();
                                        break;
                                    } else {
                                        opponentName = data.child(Constants.nameKey).getValue().toString();
                                        opponentProfile = data.child(Constants.imageParam).getValue().toString();
                                        opponentUserId = data.child(Constants.userIdKey).getValue().toString();
                                        // The pairing side uses its own uid as the game id.
                                        opponentGameId = userFirebaseId;
                                        gameStarted = true;
                                        // The matching id is written to both entries only when the
                                        // partner's entry has none or an empty one. For example,
                                        // if user A pairs first, both entries get A's uid; when B
                                        // scans later, A's entry already holds a matching id, so B
                                        // does not overwrite it.
                                        if (data.child(Constants.matchingIdKey).getValue() == null || (data.child(Constants.matchingIdKey).getValue() != null &&
                                                data.child(Constants.matchingIdKey).getValue().toString().isEmpty())) {
                                            databaseRef.child(userFirebaseId).child(Constants.matchingIdKey).setValue(userFirebaseId);
                                            databaseRef.child(opponentFirebaseId).child(Constants.matchingIdKey).setValue(userFirebaseId);
                                        }
                                        // Each entry gets the other's key as its opponent id.
                                        // Leftover answer, question and left-battle data from
                                        // earlier games is removed from both entries. Availability
                                        // is not set here; the invite or the search text sets it
                                        // to "1".
                                        databaseRef.child(opponentFirebaseId).child(Constants.opponentIdKey).setValue(userFirebaseId);
                                        databaseRef.child(userFirebaseId).child(Constants.opponentIdKey).setValue(opponentFirebaseId);
                                        databaseRef.child(opponentFirebaseId).child(Constants.leftBattleKey).removeValue();
                                        databaseRef.child(userFirebaseId).child(Constants.leftBattleKey).removeValue();
                                        databaseRef.child(opponentFirebaseId).child(Constants.rightAnsKey).removeValue();
                                        databaseRef.child(userFirebaseId).child(Constants.rightAnsKey).removeValue();
                                        databaseRef.child(opponentFirebaseId).child(Constants.questionsKey).removeValue();
                                        databaseRef.child(userFirebaseId).child(Constants.questionsKey).removeValue();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        databaseRef.addValueEventListener(connectionListener);
        opponentListener = connectionListener;
        // Fires on every change to the user's own entry. A battle starts only when availability is
        // "1" and both opponent and matching ids exist. The opponent's entry is then read once,
        // and its matching id becomes the game id passed to startBattle.
        gameListener = new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.child(Constants.isAvailKey).exists()) {

                    if (snapshot.child(Constants.isAvailKey).getValue().toString().equals("1")) {
                        if (snapshot.child(Constants.opponentIdKey).exists() && snapshot.child(Constants.matchingIdKey).exists()) {
                            opponentFirebaseId = snapshot.child(Constants.opponentIdKey).getValue().toString();
                            if (!opponentFirebaseId.isEmpty()) {
                                // A request other than "0" means the partner sent an invitation.
                                // It is accepted by storing its level and marking the partner
                                // available, which lets the partner's own listener start its side
                                // too.
                                if (snapshot.child("request").getValue() != null && !snapshot.child("request").getValue().equals("0")) {
                                    requestReceived = true;
                                    // The request must hold digits. For example, "3" gives level
                                    // 3.
                                    level = Integer.valueOf(snapshot.child("request").getValue().toString());
                                    databaseRef.child(opponentFirebaseId).child(Constants.isAvailKey).setValue("1");

                                }
                                databaseRef.child(opponentFirebaseId).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }

                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.getKey() != null) {
                                            opponentFirebaseId = snapshot.getKey();
                                            opponentName = snapshot.child(Constants.nameKey).getValue(String.class);
                                            opponentProfile = snapshot.child(Constants.imageParam).getValue(String.class);
                                            opponentUserId = snapshot.child(Constants.userIdKey).getValue(String.class);
                                            opponentGameId = snapshot.child(Constants.matchingIdKey).getValue(String.class);
                                            gameStarted = true;
                                            startBattle(opponentFirebaseId, opponentGameId, opponentUserId, opponentName, opponentProfile);
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        // Any availability other than "1" clears gameStarted.
                        gameStarted = false;
                    }

                }
            }
        };
        // Added on the user's own child path. startBattle and leaveOnlineGame remove it from that
        // same path.
        databaseRef.child(userFirebaseId).addValueEventListener(gameListener);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout and strings use the
        // stored language.
        AppUtils.setLocale(this);
        setContentView(R.layout.activity_get_opponent);

        context = this;
        updateButton = findViewById(R.id.tvUpdate);
        contentLayout = findViewById(R.id.contentLayout);
        midScreen = findViewById(R.id.midScreen);
        alertLayout = findViewById(R.id.alertLayout);
        player1Name = findViewById(R.id.tv_player1_name);
        player1Image = findViewById(R.id.imgPlayer1);
        player2Name = findViewById(R.id.tv_player2_name);
        player2Image = findViewById(R.id.imgPlayer2);
        searchPlayerText = findViewById(R.id.tvSearchPlayer);
        localPlayerText = findViewById(R.id.tvLocalPlayer);
        statImage = findViewById(R.id.stat_img);
        player1Image.setDefaultImageResId(R.drawable.mr_icon);
        player2Image.setDefaultImageResId(R.drawable.ms_icon);
        progressBar = findViewById(R.id.progressBar);
        player1Name.setText(getString(R.string.player_1));
        player2Name.setText(getString(R.string.player_2));
        requestInviteText = findViewById(R.id.request_invit);


        resultRecycler = findViewById(R.id.recyclerView);
        resultRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        resultRecycler.setNestedScrollingEnabled(false);

        gameModeSwitch = findViewById(R.id.gameMode);
        modeQuizLayout = findViewById(R.id.mode_quiz);
        searchLayout = findViewById(R.id.tvSearchLyt);
        topOptionLayout = findViewById(R.id.top_option);
        goPremiumButton = findViewById(R.id.go_premium);

        productRecycler = findViewById(R.id.recycler_product);
        productRecycler.setHasFixedSize(true);
        productRecycler.setLayoutManager(new LinearLayoutManager(this));

        goPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(productDetails);
                BillingFlowParams billingFlowParams = flowParams.build();
                billingClient.launchBillingFlow(SearchPlayerActivity.this, billingFlowParams);
            }
        });

        levelRecycler = findViewById(R.id.recyclerViewLevel);
        levelRecycler.setLayoutManager(new LinearLayoutManager(this));

        // gameType is static, so it is reset on every creation, and the "Game" extra, when
        // present, is parsed as an integer to replace it.
        AppUtils.gameType = 0;
        if (getIntent().getStringExtra("Game") != null) {
            AppUtils.gameType = Integer.valueOf(getIntent().getStringExtra("Game"));

        }
        // The starting category depends on game type and language id. For example, type 1 with
        // language "1" gives category 16. Other language ids leave the previous static value in
        // place.
        if (AppUtils.gameType == 0) {
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                Constants.categoryId = 3;
                Constants.categoryName = "Geography";
            }

            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                Constants.categoryId = 10;
                Constants.categoryName = "TestHer-FR";
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                Constants.categoryId = 13;
                Constants.categoryName = "TestHer-DE";
            }

        }
        if (AppUtils.gameType == 1) {

            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                Constants.categoryId = 14;
                Constants.categoryName = "DareHer-EN";
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                Constants.categoryId = 16;
                Constants.categoryName = "DareHer-FR";
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                Constants.categoryId = 18;
                Constants.categoryName = "DareHer-DE";
            }
        }
        // Ten placeholder items are built, with level texts "1" to "10" and level number 10. They
        // are not given to an adapter here; loadLevels replaces the list with the server rows.
        Constants.totalLevels = 10;
        selectedLevel = 10;
        levelList = new ArrayList<>();
        for (int i = 0; i < Constants.totalLevels; i++) {
            LevelItem item = new LevelItem();
            item.setLevelNo(selectedLevel);
            item.setLevel((i + 1) + "");
            levelList.add(item);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The language dialog is built before any online search, so a language mismatch found by
        // the scan can show it.
        showLanguageDialog(this);
        // The online search starts only for game type 0, when the stored userId is not "6" and the
        // stored partnerId is not the text "null".
        if (!PrefsHelper.getString("userId", getApplicationContext()).equals("6") && !PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
            modeQuizLayout.setVisibility(View.GONE);
            if (AppUtils.gameType == 0) {

                startOnlineSearch();
            }
        }
        // Choosing the local player hides both choice texts and shows the middle section.
        localPlayerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localPlayerText.setVisibility(View.GONE);
                searchPlayerText.setVisibility(View.GONE);
                midScreen.setVisibility(View.VISIBLE);
            }
        });
        statImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onViewClicked(v, SearchPlayerActivity.this);
                // Showing the statistics hides the level list in favor of the history list.
                resultRecycler.setVisibility(View.VISIBLE);
                selectedLevelIndex = 1;
                levelRecycler.setVisibility(View.GONE);
            }
        });
        // Levels are requested before billing setup. The level reply in turn triggers loadUserData
        // and loadGameHistory.
        loadLevels();
        setupBilling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaveOnlineGame has already run in onStop by this point. Running it again repeats the
        // same writes and listener removals.
        leaveOnlineGame();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    // handling menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;

            case R.id.setting:
                // Setting "setting" before opening SettingActivity keeps onPause from ending the
                // search. onStop still leaves the game, and onRestart starts it again on return.
                menuAction = "setting";
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.open_next, R.anim.close_next);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // While searching, any pause other than opening settings cancels the timer, leaves the
        // game and closes the screen, but only when the network is up. menuAction is not reset
        // here, so once settings has been opened, later pauses skip this branch.
        if (AppUtils.isNetworkAvailable(this)) {
            if (menuAction.equals("regular") && isSearching) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                leaveOnlineGame();
                finish();
            }
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // main_menu is shared with other screens, so its items that do not apply here are hidden.
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.report).setVisible(false);
        menu.findItem(R.id.next_option).setVisible(false);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** onStop left the online search, so a return to this screen starts it again. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isSearching) {
            startOnlineSearch();
        }
    }

    @Override
    protected void onStop() {

        // Every stop cancels the countdown and leaves the room, including when ProfileActivity or
        // settings covers this screen. onRestart starts the search again if isSearching is still
        // true.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        leaveOnlineGame();
        super.onStop();
    }

    /**
     * Undoes the online state, but only for a logged-in user whose stored userId is not "6" and
     * who has a stored partnerId. It needs both listeners to exist. It removes the room listener,
     * resets the partner's request to "0", marks the user unavailable and removes the user's own
     * listener. The partner's availability is left untouched.
     */
    public void leaveOnlineGame() {
        if (PrefsHelper.isLoggedIn(this) && !PrefsHelper.getString("userId", getApplicationContext()).equals("6") && !PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
            if (databaseRef != null) {
                if (gameListener != null && opponentListener != null) {
                    databaseRef.removeEventListener(opponentListener);
                    // Empty opponentKey means no partner entry was ever matched, so there is no
                    // request to reset.
                    if (!opponentKey.isEmpty()) {
                        databaseRef.child(opponentKey).child("request").setValue("0");
                    }
                    if (!userFirebaseId.isEmpty()) {
                        databaseRef.child(userFirebaseId).child(Constants.isAvailKey).setValue("0");
                        databaseRef.child(userFirebaseId).removeEventListener(gameListener);
                    }

                }
            }

        }
    }

    /**
     * Runs after a successful level load. It fills the player slots and wires the search text, or,
     * when offline, shows the alert layout and the no-internet snackbar.
     */
    public void loadUserData() {
        if (AppUtils.isNetworkAvailable(this)) {

            // A missing Firebase user gives an empty uid instead of an exception, and the
            // search-text handler checks for that.
            userFirebaseId = FirebaseAuth.getInstance().getCurrentUser() == null ? "" : FirebaseAuth.getInstance().getCurrentUser().getUid();
            FirebaseDatabase.getInstance().getReference();


            userName = PrefsHelper.getString("name", getApplicationContext());
            userId = PrefsHelper.getString("userId", getApplicationContext());
            profileUrl = PrefsHelper.getString("profile", getApplicationContext());
            PrefsHelper.getString("email", getApplicationContext());
            PrefsHelper.getLanguageId(getApplicationContext());
            if (!PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                // The partner's profile and the user's own profile are requested separately, and
                // loadPlayerInfo tells them apart by id.
                loadPlayerInfo(PrefsHelper.getString("partnerId", getApplicationContext()));
                loadPlayerInfo(PrefsHelper.getString("userId", getApplicationContext()));
                profileUrl = PrefsHelper.getString("profile", getApplicationContext());

                // The user's own name and picture go on player 2 when the stored gender is "0" and
                // on player 1 otherwise. In the first case opponentName briefly holds the user's
                // own name until a partner entry matches.
                if (PrefsHelper.getString("gender", SearchPlayerActivity.this).equals("0")) {
                    opponentName = PrefsHelper.getString("name", getApplicationContext());
                    player2Name.setText(opponentName);
                    player2Image.setImageUrl(profileUrl, imageLoader);
                } else {
                    userName = PrefsHelper.getString("name", getApplicationContext());
                    player1Name.setText(userName);
                    player1Image.setImageUrl(profileUrl, imageLoader);
                }

            } else {


                // With the stored userId "6" the battle history is hidden.
                resultRecycler.setVisibility(View.GONE);


            }
            alertLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Tapping search marks both the partner's entry and the user's own entry available.
            // Once opponent and matching ids exist, this triggers both game listeners to start the
            // battle.
            searchPlayerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(SearchPlayerActivity.this)) {

                        if (databaseRef != null) {
                            if (!opponentKey.isEmpty() && !userFirebaseId.isEmpty()) {
                                if (databaseRef.child(opponentKey) != null) {
                                    if (databaseRef.child(userFirebaseId) != null) {
                                        databaseRef.child(opponentKey).child(Constants.isAvailKey).setValue("1");
                                        databaseRef.child(userFirebaseId).child(Constants.isAvailKey).setValue("1");
                                    }
                                }
                            }
                        }
                    } else {
                        showNoInternetSnackbar();
                    }
                }
            });

        } else {

            alertLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            showNoInternetSnackbar();
        }
    }

    /**
     * Posts the set_account_premium action for the stored user and shows a toast with the outcome.
     * It is called only after a purchase by a user whose stored userId is not "6".
     */
    public void updatePremiumStatus() {
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            // parsing json object response
                            // response will be a json object
                            boolean error = reply.getBoolean("error");
                            // check for error flag
                            reply.getString("message");
                            if (error) {
                                Toast.makeText(SearchPlayerActivity.this, "update error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SearchPlayerActivity.this, "update succes", Toast.LENGTH_SHORT).show();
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
                params.put("set_account_premium", "1");
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", SearchPlayerActivity.this));
                return params;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * The snackbar stays up until its retry action is used. Retry reruns loadLevels, whose success
     * path calls loadUserData, which hides the alert layout again.
     */
    public void showNoInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLevels();
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }


    /**
     * Runs for purchases started from this activity. A response of 0 with at least one purchase
     * turns off ads in the session, sets the premium flags, and reports the purchase to the server
     * unless the stored userId is "6". Other responses change nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == 0 && purchases != null && purchases.size() > 0) {

            LoginActivity.userSession.disableAds();
            MainActivity.defaultFlag = true;
            isPremium = true;
            if (!PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                updatePremiumStatus();
            }
        }
    }
}
