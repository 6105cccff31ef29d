/*
 * Shows one of four text pages (privacy policy, terms, about or instructions) in a WebView, chosen
 * by the launching intent's "type" extra. onCreate sets the toolbar title and either fills the
 * WebView directly (privacy from a fixed address, about from inline text) or calls loadPage with a
 * server action for terms and instructions. loadPage posts that action to the API through the
 * shared Volley queue and loads the returned HTML into the WebView; with no network it shows a
 * retry snackbar instead. The snackbar's action reads pageType again to repeat the right load, and
 * onPause and onResume forward to the WebView.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.google.android.material.snackbar.Snackbar;

import app.config.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicy extends AppCompatActivity {

    public ProgressBar progressBar;
    public WebView webView;
    public Toolbar toolbar;
    /**
     * Read once in onCreate from the "type" extra, and read again by the retry action to choose
     * which page to reload.
     */
    public String pageType;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * pageAction is sent as a form key with the value "1", next to the access key. When the
     * reply's error field is "false", its data string is loaded as HTML; otherwise the reply's
     * message is shown in a toast. With no network, the spinner is hidden and the retry bar is
     * shown.
     */
    public void loadPage(final String pageAction) {

        if (AppUtils.isNetworkAvailable(PrivacyPolicy.this)) {
            if (!progressBar.isShown()) progressBar.setVisibility(View.VISIBLE);
            StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Compared as text, so on Android both a JSON boolean false and the string
                        // "false" match, because getString turns a boolean into its string form.
                        if (jsonObject.getString("error").equals("false")) {
                            String data = jsonObject.getString("data");
                            webView.setVerticalScrollBarEnabled(true);
                            // Empty base and history URLs; data is rendered as HTML in UTF-8.
                            webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                            webView.setBackgroundColor(getResources().getColor(R.color.bg_color));
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        // A JSONException skips this line, so in that case the spinner stays
                        // visible.
                        progressBar.setVisibility(View.GONE);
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
                    HashMap<String, String> params = new HashMap<>();
                    params.put(Constants.accessKeyName, Constants.accessKeyValue);
                    params.put(pageAction, "1");
                    return params;
                }

            };
            // Clears the shared queue's entire cache, not just this request's entry, before this
            // request is queued.
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(request);
        } else {
            progressBar.setVisibility(View.GONE);
            showRetrySnackbar();
        }
    }

    /**
     * Each branch sets the title again and repeats the load for its type. For privacy it uses the
     * server action, whereas onCreate loads that page from a fixed address. "about" has no branch.
     * The bar is not kept in a field, so pausing the activity does not dismiss it.
     */
    public void showRetrySnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pageType.equals("privacy")) {
                    getSupportActionBar().setTitle(getString(R.string.privacy_policy));
                    loadPage(Constants.privacyPolicySettingsAction);
                } else if (pageType.equals("terms")) {
                    getSupportActionBar().setTitle(getString(R.string.terms));
                    loadPage(Constants.getTermsConditionsSettingsAction);
                } else if (pageType.equals("about")) {
                    getSupportActionBar().setTitle(getString(R.string.about_us));
                    loadPage(Constants.getAboutUsAction);
                } else if (pageType.equals("instruction")) {
                    getSupportActionBar().setTitle(getString(R.string.instruction));
                    loadPage(Constants.getInstructionsAction);
                }
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * JavaScript is enabled for every page type, including the HTML that comes from the server.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.talteren.couplegamequestion.R.layout.activity_privacy_policy);
        android.widget.RelativeLayout relMain = (android.widget.RelativeLayout) findViewById(com.talteren.couplegamequestion.R.id.mainLayout);
        this.toolbar = (Toolbar) findViewById(com.talteren.couplegamequestion.R.id.toolBar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pageType = getIntent().getStringExtra("type");
        this.progressBar = (ProgressBar) findViewById(R.id.prgLoading);
        this.webView = (WebView) findViewById(com.talteren.couplegamequestion.R.id.webView1);
        try {
            this.webView.setClickable(true);
            this.webView.setFocusableInTouchMode(true);
            this.webView.getSettings().setJavaScriptEnabled(true);
            // A missing extra makes the switch on a null String throw NullPointerException, which
            // the catch absorbs, leaving an empty page with no title; an unknown type matches no
            // case and also loads nothing.
            switch (pageType) {
                case "privacy":
                    getSupportActionBar().setTitle(getString(R.string.privacy_policy));
                    // The spinner is hidden at once because this direct URL load is not tracked by
                    // progressBar.
                    this.progressBar.setVisibility(View.GONE);
                    this.webView.setVerticalScrollBarEnabled(true);
                    this.webView.loadUrl("https://policy.example/privacy");
                    break;
                case "terms":
                    getSupportActionBar().setTitle(getString(R.string.terms));
                    loadPage(Constants.getTermsConditionsSettingsAction);
                    break;
                case "about":
                    getSupportActionBar().setTitle(getString(R.string.about_us));
                    this.progressBar.setVisibility(View.GONE);
                    this.webView.setVerticalScrollBarEnabled(true);
                    // The text is passed as HTML, so its "\n" breaks render as spaces rather than
                    // new lines.
                    this.webView.loadDataWithBaseURL("", "Couple Game \ud83d\udc9e can help you discover your partner's personality. Equally it enables you to share feeling with your partner and bring you both closer.\nIn this couple game, we ask you many targeted questions to determine what may be a potential cause of problems between couples or newlywed, \nThis app contains all couples quiz you need to learn love language and skills that will strengthen your relationship.", "text/html", "UTF-8", "");
                    this.webView.setBackgroundColor(getResources().getColor(R.color.bg_color));
                    break;
                case "instruction":
                    getSupportActionBar().setTitle(getString(R.string.instruction));
                    loadPage(Constants.getInstructionsAction);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets the WebView pause work such as animations while the activity is hidden; onResume undoes
     * this after super runs.
     */
    @SuppressLint("NewApi")
    protected void onPause() {
        this.webView.onPause();
        super.onPause();
    }

    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        this.webView.onResume();
    }
}
