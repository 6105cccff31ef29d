/*
 * Shows the signed-in user's profile and quiz statistics. onCreate binds the views, fills the name
 * and picture from saved preferences, then sends two Volley POST requests: one for rank, score and
 * coins, and one for answer counts. Each response listener writes straight into the views bound in
 * onCreate. When no network is reported, loadRankInfo shows a retry snackbar instead of sending,
 * while loadAnswerStats sends regardless.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.config.Constants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.AudienceProgress;
import com.talteren.couplegamequestion.helper.CircleImageView;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatistics extends AppCompatActivity {
    /**
     * Shared Volley image loader used for the profile picture.
     */
    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    TextView rankText, coinsText, scoreText, nameText,
            attendedText, correctText, incorrectText, correctPercentText,
            incorrectPercentText;

    CircleImageView profileImage;
    public AudienceProgress progressBar;
    /**
     * Raw strings from the statistics response; incorrectCount is derived from the other two.
     */
    String totalCount, correctCount, incorrectCount,
            strongCategory, weakCategory, ratio1, ratio2;

    Toolbar toolbar;

    public void loadRankInfo() {
        // Only this request checks connectivity; loadAnswerStats sends without checking.
        if (AppUtils.isNetworkAvailable(this)) {
            StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onResponse(String data) {
                    try {
                        JSONObject response = new JSONObject(data);
                        // When error is true, the response is ignored and the views keep their
                        // current text.
                        if (!response.getBoolean("error")) {
                            JSONObject userInfo = response.getJSONObject("data");
                            // The coin count is stored in Constants.totalCoins as well as
                            // shown, so the value outlives this screen.
                            Constants.totalCoins = Integer.parseInt(userInfo.getString(Constants.coinsParam));
                            if (coinsText != null) {
                                coinsText.setText("" + Constants.totalCoins);
                            }

                            // Rank and score strings are shown exactly as the server sends them.
                            rankText.setText(userInfo.getString(Constants.allTimeRankParam));
                            scoreText.setText(userInfo.getString(Constants.allTimeScoreParam));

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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(Constants.accessKeyName, Constants.quizKey);
                    params.put(Constants.getUserByIdAction, "1");
                    // The user id is read from preferences under "userId" and sent as the id
                    // parameter.
                    params.put(Constants.idParam, PrefsHelper.getString("userId", getApplicationContext()));

                    return params;
                }
            };
            // Clears the whole Volley cache, not only this request's entry, so the request goes
            // back to the server.
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(request);
        } else {
            showNoInternetSnackbar();
        }
    }

    public void loadAnswerStats() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject response = new JSONObject(data);
                    if (!response.getBoolean("error")) {
                        // Unlike loadRankInfo, this reads the object under Constants.dataParam
                        // rather than the literal "data".
                        JSONObject userInfo = response.getJSONObject(Constants.dataParam);
                        totalCount = userInfo.getString(Constants.questionsAnsweredParam);
                        correctCount = userInfo.getString(Constants.correctAnswersParam);
                        // Incorrect answers are total minus correct, turned back into a string; a
                        // total of "8" and a correct count of "5" give "3".
                        incorrectCount = Integer.parseInt(totalCount) - Integer.parseInt(correctCount) + "";

                        strongCategory = userInfo.getString(Constants.strongCategoryParam);
                        weakCategory = userInfo.getString(Constants.weakCategoryParam);
                        ratio1 = userInfo.getString(Constants.ratio1Param);
                        ratio2 = userInfo.getString(Constants.ratio2Param);

                        attendedText.setText(totalCount);
                        correctText.setText(correctCount);
                        incorrectText.setText(incorrectCount);

                        // Percentages are computed in float: 100 * 5 / 8 = 62.5 and 100 * 3 / 8 =
                        // 37.5. With a total of 0, both divisions give NaN.
                        float correctPercent = (100 * Float.parseFloat(correctCount)) / Float.parseFloat(totalCount);
                        float incorrectPercent = (100 * Float.parseFloat(incorrectCount)) / Float.parseFloat(totalCount);

                        // Math.round rounds halves up, so 62.5 and 37.5 become 63 and 38, and the
                        // two figures can add up to 101. NaN rounds to 0, so a user with no
                        // answers sees 0% twice.
                        correctPercent = Math.round(correctPercent);
                        incorrectPercent = Math.round(incorrectPercent);

                        correctPercentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_green, 0, 0, 0);
                        incorrectPercentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red, 0, 0, 0);

                        correctPercentText.setText("" + (int) correctPercent + getString(R.string.modulo_sign));
                        incorrectPercentText.setText("" + (int) incorrectPercent + getString(R.string.modulo_sign));

                        // The bar gets the total as its maximum and the correct count as its
                        // current value, so it shows the correct share.
                        progressBar.init();
                        progressBar.setMaxProgress(Integer.parseInt(totalCount));
                        progressBar.setCurrentProgress(Integer.parseInt(correctCount));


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
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getUsersStatisticsAction, "1");
                // Uses the same preference key as the rank request, but sends it under
                // userIdParam.
                params.put(Constants.userIdParam, PrefsHelper.getString("userId", UserStatistics.this));

                return params;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_statistics);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.user_statistics));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profileImage = (CircleImageView) findViewById(R.id.imgProfile);
        nameText = (TextView) findViewById(R.id.tvName);
        rankText = (TextView) findViewById(R.id.tvRank);
        scoreText = (TextView) findViewById(R.id.tvScore);
        coinsText = (TextView) findViewById(R.id.tvCoins);

        attendedText = (TextView) findViewById(R.id.tvAttended);
        correctText = (TextView) findViewById(R.id.tvCorrect);
        incorrectText = (TextView) findViewById(R.id.tvInCorrect);
        correctPercentText = (TextView) findViewById(R.id.tvCorrectP);
        incorrectPercentText = (TextView) findViewById(R.id.tvInCorrectP);

        progressBar = (AudienceProgress) findViewById(R.id.progress);

        profileImage.setDefaultImageResId(R.drawable.ic_account);
        profileImage.setImageUrl(PrefsHelper.getString("profile", this), imageLoader);

        // The greeting is the hello string followed by the saved name, with no separator added
        // here.
        nameText.setText(getString(R.string.hello) + PrefsHelper.getString("name", this));

        // The two requests run independently and may answer in either order; each fills only its
        // own views.
        loadRankInfo();
        loadAnswerStats();

        AppUtils.setLocale(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showNoInternetSnackbar() {
        // LENGTH_INDEFINITE keeps the message on screen until the user acts on it.
        Snackbar snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                getString(R.string.msg_no_internet),
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry repeats both requests; if the device is still offline, loadRankInfo shows
                // a new snackbar while loadAnswerStats still sends.
                loadRankInfo();
                loadAnswerStats();
            }
        });

        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }
}
