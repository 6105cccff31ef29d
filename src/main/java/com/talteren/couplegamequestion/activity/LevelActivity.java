/*
 * Builds the level list from static state: the category and subcategory in Constants and the
 * reached level in levelCount, which is re-read from LoginActivity.levelHelper each time the
 * screen resumes. The adapter binds one row per level, positions counted from 0 and levels from 1.
 * A tap either shows the locked message or sets AppUtils.levelNo and starts PlayActivity with the
 * level and the starting source passed on.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Constants;

import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppUtils;

/**
 * Levels 1..Constants.maxLevel of the category Constants.categoryId (name
 * Constants.categoryName). Levels above levelCount, the level reached in the level store, are
 * locked. A level opens PlayActivity.
 */
public class LevelActivity extends AppCompatActivity {

    /**
     * The level reached in the current category; CompleteActivity also sets it after a level.
     */
    public static int levelCount = 1;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    /**
     * The "fromQue" extra, passed on unchanged to PlayActivity; the value "cate" also resets the
     * subcategory below.
     */
    public String startedFrom;
    LevelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Constants.categoryName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startedFrom = getIntent().getStringExtra("fromQue");
        // A category start plays the category itself, not a subcategory chosen earlier.
        if ("cate".equals(startedFrom)) {
            Constants.subcategoryId = 0;
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LevelAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a played level the store may hold a higher level.
        levelCount = LoginActivity.levelHelper.getLevel(Constants.categoryId, Constants.subcategoryId);
        // Rebinds every row so the locks follow the new count; onResume also runs right after
        // onCreate, so the first display already uses the stored level.
        adapter.notifyDataSetChanged();
    }

    public void openLevel(int level) {
        // The level goes both into the shared static and into the Intent extra, so readers of
        // either get the same number.
        AppUtils.levelNo = level;
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("fromQue", startedFrom);
        intent.putExtra("levelNo", level);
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

    public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelHolder> {

        @Override
        public int getItemCount() {
            // Fixed count: every level is listed, locked or not, whatever levelCount holds.
            return Constants.maxLevel;
        }

        @Override
        public LevelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_level, parent, false);
            return new LevelHolder(view);
        }

        @Override
        public void onBindViewHolder(LevelHolder holder, int position) {
            // Position 2 is level 3: locked while levelCount is 2, playable once it reaches 3.
            final int level = position + 1;
            final boolean locked = level > levelCount;
            holder.levelText.setText(getString(R.string.level_label) + " " + level);
            holder.lockText.setText(locked ? R.string.level_lock : R.string.play);
            // Disabling only changes the label's look; the row's own click listener below still
            // runs and shows the locked toast.
            holder.lockText.setEnabled(!locked);
            // level and locked are captured per bind, so a recycled holder gets a fresh listener
            // carrying its new values.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (locked) {
                        Toast.makeText(LevelActivity.this, getString(R.string.msg_level_locked), Toast.LENGTH_SHORT).show();
                    } else {
                        openLevel(level);
                    }
                }
            });
        }

        public class LevelHolder extends RecyclerView.ViewHolder {
            TextView levelText, lockText;

            public LevelHolder(View itemView) {
                super(itemView);
                levelText = itemView.findViewById(R.id.tvLevel);
                lockText = itemView.findViewById(R.id.tvLock);
            }
        }
    }
}
