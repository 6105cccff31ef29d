/*
 * Shows the end-of-round screen for a two-player quiz, reading shared static state left by earlier
 * screens: answer counters and game type from AppUtils, the session and helpers from
 * LoginActivity. onCreate applies any saved language choice, fills a percentage gauge and
 * right/wrong counts, and picks player avatars from local image files or gender-based default
 * icons. Scores come from the local score helper for one stored user id and from a POST to the
 * quiz API for everyone else. Buttons lead back to player search, start another round, open the
 * store listing, review answers or share a screenshot, and an in-app review prompt may appear once
 * either score is above 5.
 */
package com.talteren.couplegamequestion.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.config.Constants;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.AudienceProgress;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.google.android.play.core.review.ReviewInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteActivity extends AppCompatActivity {

    public AudienceProgress resultProgress;
    public NetworkImageView player1Image, player2Image;
    public boolean showCoins = true;
    /**
     * Taken from the AppController singleton when the activity object is constructed, so that
     * singleton must exist before this screen is created.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public ScrollView scrollView;
    public TextView resultTitleText,rightCountText,wrongCountText,scoreText,coinsText;
    public String startedFrom;
    public int levelNumber;
    public RelativeLayout mainLayout;
    public LinearLayout quizResultLayout;
    public TextView playNextText,rateUsText,homeText;
    public Toolbar toolbar;
    /**
     * Stays null unless requestInAppReview passes its score check; it is kept in a field so the
     * completion callback can start the review flow.
     */
    private com.google.android.play.core.review.ReviewManager reviewManager;

    /**
     * The cast makes the division floating point, so 7 correct of 10 gives 0.7 * 100 = 70.0;
     * without it, 7 / 10 would be 0. With 0 questions, float division gives NaN (0/0) or Infinity.
     */
    public static float calculatePercent(int allQuestion, int correctAns) {
        return (float) correctAns / allQuestion * 100.0f; //return percentage
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the inflated layout and the getString calls below already
        // use the chosen locale. Language id "2" maps to English, "1" to French and "3" to German;
        // any other id leaves the locale unchanged.
        if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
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

        setContentView(R.layout.activity_complete);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startedFrom = getIntent().getStringExtra("fromQue");
        levelNumber = getIntent().getIntExtra("levelNo", 1);
        // The session's ads setting starts showCoins, and MainActivity.defaultFlag overrides it to
        // false.
        showCoins = LoginActivity.userSession.isSetAds();
        if (MainActivity.defaultFlag) {
            showCoins = false;
        }


        resultProgress = (AudienceProgress) findViewById(R.id.result_progress);
        resultProgress.init();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        resultTitleText = (TextView) findViewById(R.id.txt_result_title);
        rightCountText = (TextView) findViewById(R.id.right);
        wrongCountText = (TextView) findViewById(R.id.wrong);
        scoreText = (TextView) findViewById(R.id.tvTtlScore);
        coinsText = (TextView) findViewById(R.id.tvTtlCoin);
        quizResultLayout = (LinearLayout) findViewById(R.id.result_quiz);
        rightCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_count_icon, 0, 0, 0);
        wrongCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wrong_count_icon, 0, 0, 0);
        playNextText = (TextView) findViewById(R.id.tvPlayNext);
        rateUsText = (TextView) findViewById(R.id.tvRateUs);
        homeText = (TextView) findViewById(R.id.tvHome);

        // The level from levelHelper for the current category and subcategory replaces the
        // "levelNo" intent value read above, and it is also written to LevelActivity.levelCount;
        // PlayAgain later forwards this value.
        LevelActivity.levelCount = levelNumber = LoginActivity.levelHelper.getLevel(Constants.categoryId, Constants.subcategoryId);

        resultTitleText.setText(getString(R.string.completed));
        playNextText.setText(getResources().getString(R.string.play_next));
        getSupportActionBar().setTitle(getResources().getString(R.string.play_next));

        resultProgress.setCurrentProgress(calculatePercent(AppUtils.totalQuestions, AppUtils.correctAnswers));
        rightCountText.setText("" + AppUtils.correctAnswers);
        wrongCountText.setText("" + AppUtils.wrongAnswers);

        player1Image = (NetworkImageView) findViewById(R.id.imgPlayer1);
        player2Image = (NetworkImageView) findViewById(R.id.imgPlayer2);
        // gameType 1 hides the result_quiz layout; other game types keep it visible.
        if(AppUtils.gameType == 1){
            quizResultLayout.setVisibility(View.GONE);
        }
        player2Image.setImageUrl("removed", imageLoader);
        player1Image.setImageUrl("removed", imageLoader);
        String accountImagePath = LoginActivity.userSession.getPathImgAccount();
        String partnerImagePath = LoginActivity.userSession.getPathImgPartner();
        // Paths pointing at the server are not local files, so the default icon is used for them
        boolean accountImageIsRemote = accountImagePath.contains(Constants.baseUrl);
        boolean partnerImageIsRemote = partnerImagePath.contains(Constants.baseUrl);

        // Gender 1 puts mr_icon on the account avatar and ms_icon on the partner; any other value
        // swaps them. A non-empty path that does not contain Constants.baseUrl is loaded as a
        // local file through setImageURI.
        if (LoginActivity.userSession.getGender() == 1) {

            if (accountImagePath.isEmpty() || accountImageIsRemote) {
                player1Image.setDefaultImageResId(R.drawable.mr_icon);
            } else {

                Uri uri = Uri.fromFile(new File(accountImagePath));
                player1Image.setImageURI(uri);
            }
            if (partnerImagePath.isEmpty() || partnerImageIsRemote) {
                player2Image.setDefaultImageResId(R.drawable.ms_icon);
            } else {

                Uri uri = Uri.fromFile(new File(partnerImagePath));
                player2Image.setImageURI(uri);
            }

        } else {

            if (partnerImagePath.isEmpty() || partnerImageIsRemote) {
                player2Image.setDefaultImageResId(R.drawable.mr_icon);
            } else {

                Uri uri = Uri.fromFile(new File(partnerImagePath));
                player2Image.setImageURI(uri);
            }
            if (accountImagePath.isEmpty() || accountImageIsRemote) {
                player1Image.setDefaultImageResId(R.drawable.ms_icon);
            } else {

                Uri uri = Uri.fromFile(new File(accountImagePath));
                player1Image.setImageURI(uri);
            }

        }

        // For the stored userId "6" both score fields are filled at once from the local score
        // helper and no network call is made; every other id goes through loadScores.
        if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {

            if (LoginActivity.userSession.getGender() == 1) {
                coinsText.setText(" " + LoginActivity.scoreHelper.getMaleScore());
                scoreText.setText(" " + LoginActivity.scoreHelper.getFemaleScore());
            } else {
                scoreText.setText(" " + LoginActivity.scoreHelper.getMaleScore());
                coinsText.setText(" " + LoginActivity.scoreHelper.getFemaleScore());
            }
        }
        else {
            loadScores();
        }
        // Runs on every creation of this screen; whether a review prompt appears depends on the
        // local scores, not on the server values fetched above.
        requestInAppReview();
    }
    /**
     * Sends a POST to Constants.apiUrl with the access key, the get-user action flag and the
     * stored userId. On a response whose "error" is false, it writes the "data" object's
     * score_male and score_female into the two text fields, with the gender deciding which field
     * gets which. A true "error" leaves the fields untouched, malformed JSON is only logged, and a
     * network failure shows the no-internet toast.
     */
    public void loadScores(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.apiUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonResponse = new JSONObject(response);
                            boolean error = jsonResponse.getBoolean("error");

                            if (!error) {
                                JSONObject data = jsonResponse.getJSONObject("data");


                                if (LoginActivity.userSession.getGender() != 1) {

                                    coinsText.setText(" " + data.getString("score_female"));
                                    scoreText.setText(" " + data.getString("score_male"));
                                } else {
                                    scoreText.setText(" " + data.getString("score_female"));
                                    coinsText.setText(" " + data.getString("score_male"));
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(CompleteActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getUserByIdAction, "1");
                params.put(Constants.idParam, PrefsHelper.getString("userId", getApplicationContext()));
                return params;
            }

        };
        // Clearing the shared queue's cache drops every cached response in the app, not only the
        // one for this request.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Sends "Game" as "1" or "0" only for those two game types, so any other gameType starts
     * player search with no "Game" extra. Unlike the back button, it also adds "RateUs"="1".
     */
    public void Home(View v) {
        Intent intent = new Intent(CompleteActivity.this, SearchPlayerActivity.class);
        if(AppUtils.gameType == 1){
            intent.putExtra("Game","1");
        }
        if(AppUtils.gameType == 0){
            intent.putExtra("Game","0");
        }
        intent.putExtra("RateUs","1");
        startActivity(intent);
        closeActivity();
    }

    /**
     * gameType 1 restarts in PlayTruthActivity and every other value in PlayActivity; the original
     * "fromQue" value and the level looked up in onCreate are passed on.
     */
    public void PlayAgain(View v) {
        Intent intent = new Intent(CompleteActivity.this, PlayActivity.class);
        if(AppUtils.gameType == 1){
            intent = new Intent(CompleteActivity.this, PlayTruthActivity.class);
        }
        intent.putExtra("fromQue", startedFrom);
        intent.putExtra("levelNo", levelNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Records that the rate prompt was shown before leaving for the store, so that flag is set
     * even if the store page fails to open.
     */
    public void RateApp(View v) {
        AppUtils.markRateUsShown();
        openPlayStore();
    }

    public void ReviewAnswers(View v){
        Intent intent = new Intent(CompleteActivity.this, ReviewActivity.class);
        intent.putExtra("from","regular");
        startActivity(intent);
    }

    /**
     * The message uses AppUtils.levelNo and AppUtils.score, not the levelNumber field, and the
     * whole scroll view is captured as the shared image.
     */
    public void ShareScore(View v) {

        String text = "I have finished Level No : " + AppUtils.levelNo + " with " + AppUtils.score + " Score in " + getString(R.string.app_name);

        AppUtils.shareScreenshot(scrollView, this, text);
    }

    /**
     * Runs only when the female or the male local score is above 5. The review flow is launched
     * only after requestReviewFlow succeeds; a failed request and the launch result are both
     * ignored.
     */
    public void requestInAppReview(){

        if(LoginActivity.scoreHelper.getFemaleScore() > 5 || LoginActivity.scoreHelper.getMaleScore()> 5){

            reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            reviewManager.launchReviewFlow(this, reviewInfo)
                                    .addOnCompleteListener(result -> { });
                        }
                    });
        }

    }

    /**
     * Returns to player search with the same "Game" rule as Home but without "RateUs", then
     * finishes this screen so back does not return to the results.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(CompleteActivity.this, SearchPlayerActivity.class);

        if(AppUtils.gameType == 1){
            intent.putExtra("Game","1");
        }
        if(AppUtils.gameType == 0){
            intent.putExtra("Game","0");
        }
        startActivity(intent);

        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through onBackPressed, so both ways out share the same destination and extras.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // Notifies AppController that the app resumed and runs the connectivity check each time
        // the screen comes back to the foreground.
        AppController.onAppResumed();
        AppUtils.checkConnectivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls AppController.cancelPendingRequests whenever the screen leaves the foreground,
        // which can include the score request started in onCreate.
        AppController.cancelPendingRequests();

    }

    private void closeActivity() {

        finish();
    }

    /**
     * Tries the market: scheme for this package first. If no app handles it,
     * ActivityNotFoundException is caught and Constants.playStoreUrlPrefix is opened exactly as it
     * stands.
     */
    private void openPlayStore() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.playStoreUrlPrefix)));
        }
    }

    private void setAppLocale(String langName) {

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // On API 17 and later the locale goes through setLocale; older versions set the locale
        // field directly. updateConfiguration then applies the change to this activity's
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(langName.toLowerCase()));
        } else {
            conf.locale = new Locale(langName.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }
}
