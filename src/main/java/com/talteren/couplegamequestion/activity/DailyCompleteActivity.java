/*
 * Shows totals that another screen left in static AppUtils fields; nothing comes in the Intent, so
 * those fields must be set before this screen starts. Home returns to MainActivity and closes the
 * activities above it, while ReviewAnswers opens the review with from set to "daily" and keeps
 * this screen underneath.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppUtils;

/**
 * The daily quiz result, from the totals DailyActivity left in AppUtils: right and wrong
 * answers, percentage, coins earned and score.
 */
public class DailyCompleteActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView rightText, wrongText, percentText, coinsText, scoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_complete);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_daily_result));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rightText = (TextView) findViewById(R.id.right);
        wrongText = (TextView) findViewById(R.id.wrong);
        percentText = (TextView) findViewById(R.id.tvPercent);
        coinsText = (TextView) findViewById(R.id.tvTtlCoin);
        scoreText = (TextView) findViewById(R.id.tvTtlScore);

        // "" + int turns the number into text; passing the int itself to setText would make it
        // look up a string resource with that id.
        rightText.setText("" + AppUtils.correctAnswers);
        wrongText.setText("" + AppUtils.wrongAnswers);
        // The guard keeps a zero question count away from calculatePercent and shows 0%; the cast
        // cuts the result to a whole number, so 66.6 shows as 66.
        int percent = AppUtils.totalQuestions == 0 ? 0 : (int) CompleteActivity.calculatePercent(AppUtils.totalQuestions, AppUtils.correctAnswers);
        percentText.setText(percent + "%");
        coinsText.setText("" + AppUtils.coinsEarned);
        scoreText.setText("" + AppUtils.score);
    }

    public void Home(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and every
        // activity above it is closed instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void ReviewAnswers(View view) {
        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putExtra("from", "daily");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
