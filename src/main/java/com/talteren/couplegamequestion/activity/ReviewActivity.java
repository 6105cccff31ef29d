/*
 * Shows the questions of a finished quiz again, one page each, taking the list straight from the
 * static field of the screen that played it. onCreate picks the source from the "from" extra and
 * falls back to an empty list when that static was never filled. It then hands the list to a pager
 * of ReviewFragment pages, which Previous and Next step through.
 */
package com.talteren.couplegamequestion.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.model.Question;
import app.question.ReviewFragment;

import com.talteren.couplegamequestion.R;

import java.util.ArrayList;

/**
 * The answers of a finished quiz, one ReviewFragment page per question. "from" names the list:
 * "regular" the level just played (PlayActivity), "bookmark" the bookmark quiz, "daily" the daily
 * quiz.
 */
public class ReviewActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ViewPager viewPager;
    public ArrayList<Question> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.review_answers));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String from = getIntent().getStringExtra("from");
        if ("bookmark".equals(from)) {
            questions = BookmarkList.bookmarks;
        } else if ("daily".equals(from)) {
            questions = DailyActivity.questions;
        } else {
            questions = PlayActivity.questionList;
        }
        // If the source screen never loaded a list, the pager is simply empty instead of failing
        // on null.
        if (questions == null) {
            questions = new ArrayList<>();
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ReviewPagerAdapter(getSupportFragmentManager(), questions));
    }

    public void Previous(View view) {
        // ViewPager clamps the index, so stepping past either end stays on the edge page.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void Next(View view) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ReviewPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Question> questions;

        public ReviewPagerAdapter(FragmentManager fm, ArrayList<Question> questions) {
            super(fm);
            this.questions = questions;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its position together with the whole list.
            return ReviewFragment.newInstance(position, questions);
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }
}
