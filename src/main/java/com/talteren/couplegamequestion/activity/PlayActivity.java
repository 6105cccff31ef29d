/*
 * Fetches one level's questions from the game server, pages them with QuestionFragment, and on
 * Submit scores them and moves on to CompleteActivity. onCreate records the level and game type in
 * AppUtils and then calls loadQuestions. The reply fills the static questionList, which the pager,
 * the question-number sheet and countAnswers all read, and which ReviewActivity reads after this
 * screen has gone. Submit scores whatever questionList holds at that moment and raises the level
 * store reached through LoginActivity.levelHelper when the played level is the highest unlocked
 * one.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.Constants;
import app.config.model.Question;
import app.question.QuestionFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quiz of one level: one QuestionFragment page per question, answered in any order, then
 * submitted at once. "fromQue" "cate" asks for the level of category categoryId, "subCate" of
 * subcategory subcategoryId; "levelNo" is the level. The played list stays in questionList for
 * ReviewActivity.
 */
public class PlayActivity extends AppCompatActivity {

    /**
     * This is static so the played list outlives the activity for ReviewActivity. Each successful
     * load replaces the whole list; nothing is ever appended to an older one.
     */
    public static ArrayList<Question> questionList;

    public Toolbar toolbar;
    public ViewPager viewPager;
    public ProgressBar progressBar;
    public TextView emptyText;
    public View bottomLayout;
    public String startedFrom;
    public int levelNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        startedFrom = getIntent().getStringExtra("fromQue");
        // When the caller sets no "levelNo" extra, level 1 is played.
        levelNumber = getIntent().getIntExtra("levelNo", 1);
        AppUtils.levelNo = levelNumber;
        // The result screen tells the quiz from truth or dare by the game played last.
        AppUtils.gameType = 0;
        // A category quiz clears any subcategory left over from an earlier pick, so Submit keys
        // the level store by the category with subcategory 0.
        if ("cate".equals(startedFrom)) {
            Constants.subcategoryId = 0;
        }

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.level_label) + " " + levelNumber);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyText = (TextView) findViewById(R.id.txtblanklist);
        bottomLayout = findViewById(R.id.bottomLyt);
        loadQuestions();
    }

    public void loadQuestions() {
        // With no connection nothing is sent. The Retry action of the indefinite snackbar calls
        // this method again, which checks the network anew.
        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadQuestions();
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
            return;
        }
        // The progress bar stays up until the success listener or the error listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    // A reply with the error flag set shows the same empty message as a level with
                    // no questions.
                    if (!result.getBoolean(Constants.errorParam)) {
                        JSONArray jsonArray = result.getJSONArray(Constants.dataParam);
                        // A fresh list on every reply means a retried load never doubles the
                        // questions.
                        questionList = new ArrayList<>();
                        questionList.addAll(AppUtils.parseQuestions(jsonArray, PlayActivity.this));
                        showQuestions();
                    } else {
                        showNoQuestions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the progress bar is hidden, and no message or retry is
                // offered.
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.getQuestionsByLevelAction, "1");
                params.put(Constants.levelParam, String.valueOf(levelNumber));
                // Only the marker "subCate" requests by subcategory id; any other value, null
                // included, requests by category id.
                if ("subCate".equals(startedFrom)) {
                    params.put(Constants.subcategoryParam, "" + Constants.subcategoryId);
                } else {
                    params.put(Constants.categoryParam, "" + Constants.categoryId);
                }
                // The language id is sent only while language mode is stored as on.
                if (PrefsHelper.getBoolean("lang_mode", getApplicationContext()))
                    params.put(Constants.languageIdParam, PrefsHelper.getLanguageId(getApplicationContext()));
                return params;
            }
        };
        // The shared Volley cache is emptied before the request is queued, so replies stored
        // earlier are dropped.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    public void showQuestions() {
        // An empty reply shows the no-questions text and keeps the bottom navigation hidden, the
        // same as the error case.
        if (questionList.isEmpty()) {
            showNoQuestions();
            return;
        }
        emptyText.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager(), questionList));
    }

    public void showNoQuestions() {
        emptyText.setText(getString(R.string.msg_no_questions));
        emptyText.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
    }

    public void Previous(View view) {
        // ViewPager clamps the index to the page range, so Previous on the first page and Next on
        // the last page do nothing.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void Next(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * The numbers of all questions, answered ones marked; a tap moves the pager there.
     */
    public void ShowQuestions(View view) {
        showQuestionSheet(this, questionList, viewPager);
    }

    /**
     * The method is static so any screen can show the sheet for its own list and pager.
     * QuestionNumberAdapter gets the dialog and the pager so that it can handle the taps.
     */
    public static void showQuestionSheet(AppCompatActivity activity, ArrayList<Question> questions, ViewPager viewPager) {
        View sheetView = activity.getLayoutInflater().inflate(R.layout.lyt_question_sheet, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(sheetView);
        RecyclerView recyclerView = (RecyclerView) sheetView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new QuestionNumberAdapter(questions, activity, bottomSheetDialog, viewPager));
        bottomSheetDialog.show();
    }

    /**
     * Counts the answers into the AppUtils totals, raises the level reached in the level store and
     * shows the result.
     */
    public void Submit(View view) {
        countAnswers(questionList);
        // Only finishing the highest unlocked level unlocks the next one. For example, with 3
        // reached, playing level 3 stores 4, while replaying level 2 leaves 3.
        int reached = LoginActivity.levelHelper.getLevel(Constants.categoryId, Constants.subcategoryId);
        if (levelNumber >= reached) {
            LoginActivity.levelHelper.setLevel(Constants.categoryId, Constants.subcategoryId, levelNumber + 1);
        }
        Intent intent = new Intent(this, CompleteActivity.class);
        intent.putExtra("fromQue", startedFrom);
        intent.putExtra("levelNo", levelNumber);
        startActivity(intent);
        // Finishing here means Back from the result screen never reopens the quiz that was already
        // answered.
        finish();
    }

    /**
     * A question counts as right when QuestionFragment marked its chosen answer correct; an
     * unanswered one counts as wrong.
     */
    public static void countAnswers(ArrayList<Question> questions) {
        int correct = 0;
        for (Question question : questions) {
            // Both flags are required, so an unattended question counts as wrong whatever
            // isCorrect returns.
            if (question.attended && question.isCorrect()) {
                correct++;
            }
        }
        AppUtils.totalQuestions = questions.size();
        AppUtils.correctAnswers = correct;
        AppUtils.wrongAnswers = questions.size() - correct;
        // For example, 10 questions with 7 right give wrongAnswers = 3 and score = 7 ×
        // correctAnswerScore − 3 × wrongAnswerPenalty.
        AppUtils.score = correct * Constants.correctAnswerScore - AppUtils.wrongAnswers * Constants.wrongAnswerPenalty;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow acts the same as the Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One QuestionFragment per question of the list, in list order.
     */
    public static class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Question> questions;

        public QuestionPagerAdapter(FragmentManager fm, ArrayList<Question> questions) {
            super(fm);
            this.questions = questions;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page receives the same list object along with its position, so the marks
            // QuestionFragment sets are the ones countAnswers later reads.
            return QuestionFragment.newInstance(position, questions);
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }
}
