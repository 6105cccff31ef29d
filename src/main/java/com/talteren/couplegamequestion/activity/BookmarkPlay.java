/*
 * Runs a quiz over the shared BookmarkList.bookmarks list. onCreate clears each question's answer
 * state and hands the list to PlayActivity's pager adapter; Previous and Next move the pager,
 * ShowQuestions opens PlayActivity's question sheet, and Submit counts the answers into AppUtils
 * and shows the totals. questions is the same list object as BookmarkList.bookmarks and holds the
 * same Question objects, so the reset and the player's picks change the bookmarks themselves.
 */
package com.talteren.couplegamequestion.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.config.model.Question;

import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppUtils;

import java.util.ArrayList;

/**
 * The quiz over the bookmarked questions (BookmarkList.bookmarks), played like a level; the
 * result shows in a dialog that leads to the review.
 */
public class BookmarkPlay extends AppCompatActivity {

    public Toolbar toolbar;
    public ViewPager viewPager;
    public TextView emptyText;
    public View bottomLayout;
    public ArrayList<Question> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_bookmark_play));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        emptyText = (TextView) findViewById(R.id.txtblanklist);
        bottomLayout = findViewById(R.id.bottomLyt);
        // Nothing is loaded over the network here, so the progress bar is hidden at once.
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        questions = BookmarkList.bookmarks;
        // Null or empty returns before any adapter or bottom bar is set up, leaving only the empty
        // message.
        if (questions == null || questions.isEmpty()) {
            emptyText.setText(getString(R.string.msg_no_questions));
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Each play starts with no answer chosen.
        for (Question question : questions) {
            question.setAttended(false);
            question.setCorrect(false);
            question.setSelectedOption("none");
            question.setSelectedAnswer(null);
        }
        emptyText.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        // One page per question, drawn from the same shared list.
        viewPager.setAdapter(new PlayActivity.QuestionPagerAdapter(getSupportFragmentManager(), questions));
    }

    /**
     * ViewPager clamps the index, so Previous on the first page stays on it.
     */
    public void Previous(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * Likewise Next on the last page stays there.
     */
    public void Next(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void ShowQuestions(View view) {
        PlayActivity.showQuestionSheet(this, questions, viewPager);
    }

    public void Submit(View view) {
        // The message below reads AppUtils.correctAnswers and wrongAnswers, so the count must be
        // done before the dialog is built.
        PlayActivity.countAnswers(questions);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_result);
        builder.setMessage(getString(R.string.label_right) + " " + AppUtils.correctAnswers + "\n"
                + getString(R.string.label_wrong) + " " + AppUtils.wrongAnswers);
        // Not cancelable: the dialog closes only through one of its two buttons, and both finish
        // this activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.review_answers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(BookmarkPlay.this, ReviewActivity.class);
                // The review is started with from set to "bookmark"; finishing here means Back
                // from the review skips the played quiz.
                intent.putExtra("from", "bookmark");
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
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
