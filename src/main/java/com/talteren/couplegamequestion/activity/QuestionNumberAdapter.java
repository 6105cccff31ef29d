/*
 * Shows one numbered button per question inside a bottom sheet, each colored by whether that
 * question was attended. A tap closes the sheet and moves the ViewPager to that question, using
 * the list index directly as the page index.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.model.Question;

import com.talteren.couplegamequestion.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class QuestionNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<Question> questions;

    BottomSheetDialog bottomSheet;
    ViewPager viewPager;

    public QuestionNumberAdapter(ArrayList<Question> questions, final Activity activity, BottomSheetDialog bottomSheet, ViewPager viewPager) {
        this.questions = questions;
        this.activity = activity;
        this.viewPager = viewPager;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a recycled holder can be reused only at the
        // same position. onCreateViewHolder ignores the type and inflates the same layout for all
        // of them.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QuestionNumberHolder numberHolder = (QuestionNumberHolder) holder;
        Question question = questions.get(position);

        // Numbers are 1-based: position 0 shows "1".
        numberHolder.numberText.setText("" + (position + 1));

        // The attended flag is read at bind time, so a change shows only after the adapter is
        // notified for that row.
        if (question.attended) {
            numberHolder.numberText.setBackgroundResource(R.drawable.ic_attended_bg);
        } else {
            numberHolder.numberText.setBackgroundResource(R.drawable.bottom_view_bg);
        }

        numberHolder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the pager jumps. The position was captured when the
                // row was bound, so it matches the question only while the list keeps its order.
                bottomSheet.dismiss();
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_layout, parent, false);
        return new QuestionNumberHolder(view);
    }


    public static class QuestionNumberHolder extends RecyclerView.ViewHolder {

        TextView numberText;

        public QuestionNumberHolder(View itemView) {
            super(itemView);

            numberText = itemView.findViewById(R.id.tvQueNo);
        }
    }
}
