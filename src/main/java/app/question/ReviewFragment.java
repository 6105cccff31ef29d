/*
 * Shows one already answered question for review, with its options, the chosen and correct answers
 * marked, an optional note, an optional zoomable image and read-aloud. newInstance stores the
 * index and the list in the arguments, and onCreateView reads them back to fill every view each
 * time the view is built. Option rows are compared by their shown text: first the selected answer
 * is painted wrong, then highlightCorrectOption paints the true answer right, so a correct choice
 * ends up right. The speech engine is created in onCreateView and shut down there on rebuild and
 * in onDestroy.
 */
package app.question;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.Constants;
import app.config.model.Question;

import com.android.volley.toolbox.ImageLoader;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;

public class ReviewFragment extends Fragment {


    /**
     * Shared loader from AppController, fetched in both constructors and passed to imgQuestion for
     * the question image.
     */
    ImageLoader imageLoader;
    ImageView imgMic,imgZoom;
    public ScrollView mainScroll,queScroll;
    public TextView txtQuestion,txtQuestionWithImage,tv_note,tv_soln,
            tv_index,tv_correct_status,choice1Text,choice2Text,
            choice3Text,choice4Text,choice5Text,
            optionAText,optionBText,optionCText,optionDText,optionEText;

    public RelativeLayout noteLyt,a_layout,b_layout,c_layout,d_layout,e_layout;
    public TextToSpeech textToSpeech;
    /**
     * Copy of the question's options in display order, so shuffling never reorders the question's
     * own list.
     */
    ArrayList<String> shuffledOptions = null;

    TouchImageView imgQuestion;
    /**
     * Counts zoom-button taps from 0 to 4; it is a field, so the step persists between taps.
     */
    int zoomIn=0;
    /**
     * Null when the no-argument constructor was used, until onCreateView reads it from the
     * arguments.
     */
    private ArrayList<Question> questions;

    /**
     * Keeps the caller's list directly; newInstance also puts it in the arguments for recreation.
     */
    public ReviewFragment(ArrayList<Question> questions){
        imageLoader = AppController.getInstance().getImageLoader();
        this.questions=questions;
    }
    /**
     * Needed for the system to recreate the fragment; the questions then come only from the
     * arguments.
     */
    public ReviewFragment(){
        imageLoader = AppController.getInstance().getImageLoader();
    }
    /**
     * Index 0 refers to the first question of the list and is shown as "1" in tv_index.
     */
    public static ReviewFragment newInstance(int index,ArrayList<Question> questions) {
        ReviewFragment f = new ReviewFragment(questions);
        Bundle bundle = new Bundle();
        bundle.putInt("question_index", index);
        bundle.putSerializable("questions", questions);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The listener applies the locale, rate 1 and pitch 1.1 only when initialisation did not
     * report ERROR; otherwise the engine keeps its defaults.
     */
    public void initTextToSpeech(){
        textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status !=TextToSpeech.ERROR){
                    textToSpeech.setLanguage(Constants.speechLocale);
                    textToSpeech.setSpeechRate(1);
                    textToSpeech.setPitch(1.1f);
                }
            }
        });
    }
    /**
     * Checks choices 1 to 5 in order against the true answer, ignoring case, and paints only the
     * first match; if none match, no row is marked right.
     */
    public void highlightCorrectOption(Question question){
        if(choice1Text.getText().toString().equalsIgnoreCase(question.getTrueAnswer())) {
            a_layout.setBackgroundResource(R.drawable.right_gradient);
        }else if(choice2Text.getText().toString().equalsIgnoreCase(question.getTrueAnswer())){
            b_layout.setBackgroundResource(R.drawable.right_gradient);
        }else if(choice3Text.getText().toString().equalsIgnoreCase(question.getTrueAnswer())) {
            c_layout.setBackgroundResource(R.drawable.right_gradient);
        }else if(choice4Text.getText().toString().equalsIgnoreCase(question.getTrueAnswer())) {
            d_layout.setBackgroundResource(R.drawable.right_gradient);
        }else if(choice5Text.getText().toString().equalsIgnoreCase(question.getTrueAnswer())) {
            e_layout.setBackgroundResource(R.drawable.right_gradient);
        }
    }

    /**
     * Builds the whole review screen for the question at question_index; the order of the marking
     * steps near the end matters for the final colours.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_review, container, false);

        choice1Text = (TextView) v.findViewById(R.id.btnOpt1);
        choice2Text = (TextView) v.findViewById(R.id.btnOpt2);
        choice3Text = v.findViewById(R.id.btnOpt3);
        choice4Text = v.findViewById(R.id.btnOpt4);
        choice5Text = v.findViewById(R.id.btnOpt5);
        optionAText = v.findViewById(R.id.option_a);
        optionBText = v.findViewById(R.id.option_b);
        optionCText = v.findViewById(R.id.option_c);
        optionDText = v.findViewById(R.id.option_d);
        optionEText = v.findViewById(R.id.option_e);
        txtQuestion = (TextView) v.findViewById(R.id.txtQuestion);
        txtQuestionWithImage = (TextView) v.findViewById(R.id.txtQuestion1);
        tv_note = (TextView) v.findViewById(R.id.tvExtraNote);
        tv_soln = (TextView) v.findViewById(R.id.tvSolution);
        tv_index = (TextView) v.findViewById(R.id.tvIndex);
        tv_correct_status = (TextView) v.findViewById(R.id.tvQStatus);
        imgQuestion = (TouchImageView) v.findViewById(R.id.imgQuestion);
        imgMic = (ImageView) v.findViewById(R.id.imgMic);
        imgZoom = (ImageView) v.findViewById(R.id.imgZoom);
        mainScroll = (ScrollView) v.findViewById(R.id.mainScroll);
        queScroll = v.findViewById(R.id.queScroll);
        noteLyt = (RelativeLayout) v.findViewById(R.id.noteLyt);
        a_layout = v.findViewById(R.id.a_layout);
        b_layout = v.findViewById(R.id.b_layout);
        c_layout = v.findViewById(R.id.c_layout);
        d_layout = v.findViewById(R.id.d_layout);
        e_layout = v.findViewById(R.id.e_layout);

        // A view rebuilt while the fragment lives releases the engine of the view before.
        if(textToSpeech !=null){
            textToSpeech.shutdown();
        }
        initTextToSpeech();

        // newInstance puts the list in the bundle too, so a fragment that the system recreates
        // through the no-argument constructor takes it back here.
        if(questions==null){
            questions=(ArrayList<Question>) getArguments().getSerializable("questions");
        }
        // ArrayList.get throws if the stored index is outside the list.
        final Question question = questions.get(getArguments().getInt("question_index"));

        // mainScroll is the v passed in, so this finds queScroll inside it and lets its parent
        // intercept touches again; returning false leaves normal scrolling intact.
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Stops the parent from stealing the gesture so the inner question scroll can move on its
        // own; returning false lets queScroll still scroll.
        queScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        tv_index.setText(""+(getArguments().getInt("question_index")+1));
        imgQuestion.resetZoom();
        txtQuestion.setText(question.getQuestion());
        txtQuestionWithImage.setText(question.getQuestion());
        shuffledOptions = new ArrayList<>();
        shuffledOptions.addAll(question.getOptions());


        // Two-value questions keep their given order, hide the A/B labels and rows C and D, and
        // centre the two remaining choices with extra padding; all other types are shuffled and
        // show rows A to D.
        if(question.getQueType().equals(Constants.twoValue)){
            optionAText.setVisibility(View.GONE);
            optionBText.setVisibility(View.GONE);

            c_layout.setVisibility(View.GONE);
            d_layout.setVisibility(View.GONE);
            choice1Text.setPadding(0,25,0,25);
            choice2Text.setPadding(0,25,0,25);
            choice1Text.setGravity(Gravity.CENTER);
            choice2Text.setGravity(Gravity.CENTER);

        }else{
            Collections.shuffle(shuffledOptions);
            optionAText.setVisibility(View.VISIBLE);
            optionBText.setVisibility(View.VISIBLE);
            c_layout.setVisibility(View.VISIBLE);
            d_layout.setVisibility(View.VISIBLE);
            choice1Text.setGravity(Gravity.NO_GRAVITY);
            choice2Text.setGravity(Gravity.NO_GRAVITY);

        }

        // In e_mode, row E is hidden for exactly four options and shown for any other count;
        // without e_mode its visibility is left as inflated.
        if(PrefsHelper.getBoolean("e_mode",getContext())){
            if(shuffledOptions.size()==4)
                e_layout.setVisibility(View.GONE);
            else
                e_layout.setVisibility(View.VISIBLE);
        }


        // Reads indexes 0 to 3 for every question type, so the options list must hold at least
        // four entries or get throws.
        choice1Text.setText(Html.fromHtml(shuffledOptions.get(0).trim()));
        choice2Text.setText(Html.fromHtml(shuffledOptions.get(1).trim()));
        choice3Text.setText(Html.fromHtml(shuffledOptions.get(2).trim()));
        choice4Text.setText(Html.fromHtml(shuffledOptions.get(3).trim()));

        // The fifth option is set only in e_mode with exactly five options; else choice5Text keeps
        // whatever text it already had.
        if(PrefsHelper.getBoolean("e_mode",getContext())){
            if(shuffledOptions.size()==5)
                choice5Text.setText(Html.fromHtml(shuffledOptions.get(4).trim()));
        }

        // All rows start from the neutral background so only the two marking passes below change
        // them.
        a_layout.setBackgroundResource(R.drawable.answer_bg);
        b_layout.setBackgroundResource(R.drawable.answer_bg);
        c_layout.setBackgroundResource(R.drawable.answer_bg);
        d_layout.setBackgroundResource(R.drawable.answer_bg);
        e_layout.setBackgroundResource(R.drawable.answer_bg);

        // The note row appears only when the question carries a non-empty note.
        if(question.getNote().isEmpty()){
            noteLyt.setVisibility(View.GONE);
        }else{
            noteLyt.setVisibility(View.VISIBLE);
        }
        tv_soln.setVisibility(View.GONE);
        // Tag "up" means the solution is hidden with a down arrow; each click flips the arrow, the
        // solution's visibility and the tag together.
        tv_note.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_down,0);
        tv_note.setTag("up");
        tv_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String solution = question.getNote();
                if(tv_note.getTag().equals("up")){
                    tv_note.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_up,0);
                    tv_soln.setVisibility(View.VISIBLE);
                    tv_soln.setText(Html.fromHtml(solution));
                    tv_note.setTag("down");
                }else{
                    tv_note.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_down,0);
                    tv_soln.setVisibility(View.GONE);
                    tv_note.setTag("up");
                }
            }
        });
        // With an image, the text view meant to sit beside it is used and the plain question text
        // is hidden; without one, the reverse, and no zoom button is shown.
        if(!question.getImage().isEmpty()){
            imgZoom.setVisibility(View.VISIBLE);
            txtQuestionWithImage.setVisibility(View.VISIBLE);
            txtQuestion.setVisibility(View.GONE);
            imgQuestion.setImageUrl(question.getImage(),imageLoader);
            imgQuestion.setVisibility(View.VISIBLE);
            imgQuestion.setImageUrl(question.getImage(),imageLoader);
            imgZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps 1 to 4 give zoom 1.25, 1.5, 1.75 and 2; the fourth resets the counter,
                    // so a fifth tap goes back to 1.25.
                    zoomIn++;
                    if(zoomIn==1){
                        imgQuestion.setZoom(1.25f);
                    }else if(zoomIn==2){
                        imgQuestion.setZoom(1.5f);
                    }else if(zoomIn==3){
                        imgQuestion.setZoom(1.75f);
                    }else if(zoomIn==4){
                        imgQuestion.setZoom(2);
                        zoomIn=0;
                    }
                }
            });
        }else{
            imgZoom.setVisibility(View.GONE);
            imgQuestion.setVisibility(View.GONE);
            txtQuestion.setVisibility(View.VISIBLE);
            txtQuestionWithImage.setVisibility(View.GONE);
        }
        // With no selection, ans stays empty and tv_correct_status is shown; with a selection the
        // status label is hidden.
        String ans="";
        if(question.getSelectedAnswer()!=null){
            ans=question.getSelectedAnswer().trim();
            tv_correct_status.setVisibility(View.GONE);
        }else{
            tv_correct_status.setVisibility(View.VISIBLE);
        }
        // Compares with the rendered choice text, after HTML conversion and trimming, so the
        // selected answer must match that text to be found; only the first matching row is
        // painted.
        if(choice1Text.getText().toString().equalsIgnoreCase(ans)) {
            a_layout.setBackgroundResource(R.drawable.wrong_gradient);
        }else if(choice2Text.getText().toString().equalsIgnoreCase(ans)){
            b_layout.setBackgroundResource(R.drawable.wrong_gradient);
        }else if(choice3Text.getText().toString().equalsIgnoreCase(ans)) {
            c_layout.setBackgroundResource(R.drawable.wrong_gradient);
        }else if(choice4Text.getText().toString().equalsIgnoreCase(ans)) {
            d_layout.setBackgroundResource(R.drawable.wrong_gradient);
        }else if(choice5Text.getText().toString().equalsIgnoreCase(ans)) {
            e_layout.setBackgroundResource(R.drawable.wrong_gradient);
        }

        // Runs after the wrong marking so it overrides it: if the selected answer is also the true
        // answer, that row ends up with right_gradient.
        highlightCorrectOption(question);

        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QUEUE_FLUSH drops any speech still queued, so another tap restarts the question
                // from the beginning.
                textToSpeech.speak(question.getQuestion(),TextToSpeech.QUEUE_FLUSH,null);
            }
        });
        return v;
    }

    /**
     * Releases the speech engine before the fragment goes away; the null check covers a fragment
     * whose view was never created.
     */
    @Override
    public void onDestroy() {
        if(textToSpeech !=null){
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
