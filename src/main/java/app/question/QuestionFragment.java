/*
 * Shows one quiz question from a list, chosen by the "index" argument, and lets the player pick
 * one of four or five options and have the question read aloud. newInstance stores the index and
 * the list in the arguments. onCreateView restores the list if it is missing, fills the views,
 * shuffles the options, and highlights any earlier pick by matching the stored answer text against
 * the displayed choices. Option taps go through onClick to checkAnswer, which records attended,
 * correct, selectedOption and selectedAnswer on the Question object in this fragment's list. The
 * speech engine is created in onCreateView, stopped in onPause and shut down in onDestroy.
 */
package app.question;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.config.Constants;
import app.config.model.Question;

import com.android.volley.toolbox.ImageLoader;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.TouchImageView;

import java.util.ArrayList;
import java.util.Collections;

public class QuestionFragment extends Fragment implements View.OnClickListener {

    public TextToSpeech textToSpeech;
    public TextView indexText;
    public TextView questionText;
    public TextView statusText;
    public TextView questionTextAlt;
    public TextView choice1Text;
    public TextView choice2Text;
    public TextView choice3Text;
    public TextView choice4Text;
    public TextView choice5Text;
    public RelativeLayout optionALayout;
    public RelativeLayout optionBLayout;
    public RelativeLayout optionCLayout;
    public RelativeLayout optionDLayout;
    public RelativeLayout optionELayout;
    public TextView optionAText;
    public TextView optionBText;
    public TextView optionCText;
    public TextView optionDText;
    public TextView optionEText;
    public ScrollView questionScroll;
    public ScrollView mainScroll;
    /**
     * Set by the one-argument constructor, or loaded from the arguments in onCreateView when it is
     * still null. It is indexed by the "index" argument.
     */
    private ArrayList<Question> questions;
    View rootView;
    TouchImageView questionImage;
    ImageView micImage;
    ImageView zoomImage;
    /**
     * Holds the display order for the current view: entries 0 to 4 fill choice1Text to
     * choice5Text. It is rebuilt on every onCreateView, so the order can change each time the view
     * is recreated.
     */
    ArrayList<String> shuffledOptions;
    /**
     * The loader is fetched once, when the fragment object is constructed.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Counts zoom taps between 0 and 3 while at rest; the zoom listener in onCreateView advances
     * it and wraps it back to 0.
     */
    int zoomStep = 0;

    /**
     * This is the path used when the system recreates the fragment. The list is then null until
     * onCreateView reads it from the arguments.
     */
    public QuestionFragment() {

    }

    /**
     * The list is also kept in the arguments Bundle, so a fragment that the system recreates
     * through the no-argument constructor takes it back in onCreateView.
     */
    public QuestionFragment(ArrayList<Question> questions) {
        this.questions = questions;
    }

    /**
     * num is zero-based, and the screen shows num + 1, so num 0 is labeled "1".
     */
    public static QuestionFragment newInstance(int num, ArrayList<Question> questions) {
        QuestionFragment fragment = new QuestionFragment(questions);
        Bundle args = new Bundle();
        args.putInt("index", num);
        // Storing the list as Serializable requires the Question elements to be serializable
        // whenever the Bundle is written out.
        args.putSerializable("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops any speech before the superclass call; the engine is released in onDestroy. The null
     * check covers the case where onCreateView never ran to create it.
     */
    @Override
    public void onPause() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        super.onPause();
    }

    // Tapping the already selected option clears the selection; otherwise the tapped option is stored.
    public void checkAnswer(Question question, TextView selectedTv, TextView letterTv) {
        AppUtils.onAnswerClicked(getActivity());
        // selectedOption holds the letter label's text, while selectedAnswer holds the choice
        // text, which still names the pick after onCreateView reshuffles the options.
        if (selectedTv.getText().toString().equals(question.getSelectedAnswer())) {
            question.setAttended(false);
            question.setCorrect(false);
            question.setSelectedAnswer(null);
            letterTv.setBackgroundResource(R.drawable.option_bg_border);
            letterTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            // selectedOption is cleared to the string "none", whereas selectedAnswer is cleared to
            // null; code reading either field must handle its own empty form.
            question.setSelectedOption("none");
        } else {
            // Correctness ignores case, so if the true answer is "Paris" and the displayed choice
            // reads "paris", the pick is marked correct.
            if (selectedTv.getText().toString().equalsIgnoreCase(question.getTrueAnswer())) {
                question.setCorrect(true);
            } else {
                question.setCorrect(false);
            }
            question.setSelectedOption(letterTv.getText().toString());
            question.setAttended(true);
            // Only the tapped letter is restyled here; onClick resets the other four letters
            // afterward.
            letterTv.setBackgroundResource(R.drawable.option_bg);
            letterTv.setTextColor(Color.WHITE);

            question.setSelectedAnswer(selectedTv.getText().toString());
        }
    }

    public void initTextToSpeech() {
        // The constructor returns at once, and onInit runs later. Language, rate and pitch are
        // applied only when the status is not ERROR; otherwise the engine keeps its defaults.
        textToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {

                    textToSpeech.setLanguage(Constants.speechLocale);
                    textToSpeech.setSpeechRate(1.0f);
                    // A rate of 1.0 is normal speed, and a pitch of 1.1 is slightly above normal.
                    textToSpeech.setPitch(1.1f);

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case passes the tapped row's choice text and letter label, then resets the other
        // four letters to black on the border drawable, so at most one letter stays highlighted.
        // If the tap cleared the current pick, no letter stays highlighted.
        switch (view.getId()) {
            case R.id.a_layout:
                // The index defaults to 0 if the argument is missing; the same lookup is repeated
                // in every case.
                checkAnswer(questions.get(getArguments().getInt("index", 0)), choice1Text, optionAText);
                optionBText.setTextColor(Color.BLACK);
                optionBText.setBackgroundResource(R.drawable.option_bg_border);
                optionCText.setTextColor(Color.BLACK);
                optionCText.setBackgroundResource(R.drawable.option_bg_border);
                optionDText.setTextColor(Color.BLACK);
                optionDText.setBackgroundResource(R.drawable.option_bg_border);
                optionEText.setTextColor(Color.BLACK);

                optionEText.setBackgroundResource(R.drawable.option_bg_border);

                break;
            case R.id.b_layout:
                checkAnswer(questions.get(getArguments().getInt("index", 0)), choice2Text, optionBText);
                optionAText.setTextColor(Color.BLACK);
                optionAText.setBackgroundResource(R.drawable.option_bg_border);
                optionCText.setTextColor(Color.BLACK);
                optionCText.setBackgroundResource(R.drawable.option_bg_border);
                optionDText.setTextColor(Color.BLACK);
                optionDText.setBackgroundResource(R.drawable.option_bg_border);
                optionEText.setTextColor(Color.BLACK);

                optionEText.setBackgroundResource(R.drawable.option_bg_border);

                break;
            case R.id.c_layout:
                checkAnswer(questions.get(getArguments().getInt("index", 0)), choice3Text, optionCText);
                optionBText.setTextColor(Color.BLACK);
                optionBText.setBackgroundResource(R.drawable.option_bg_border);
                optionAText.setTextColor(Color.BLACK);
                optionAText.setBackgroundResource(R.drawable.option_bg_border);
                optionDText.setTextColor(Color.BLACK);
                optionDText.setBackgroundResource(R.drawable.option_bg_border);
                optionEText.setTextColor(Color.BLACK);

                optionEText.setBackgroundResource(R.drawable.option_bg_border);

                break;
            case R.id.d_layout:
                checkAnswer(questions.get(getArguments().getInt("index", 0)), choice4Text, optionDText);
                optionBText.setTextColor(Color.BLACK);
                optionBText.setBackgroundResource(R.drawable.option_bg_border);
                optionCText.setTextColor(Color.BLACK);
                optionCText.setBackgroundResource(R.drawable.option_bg_border);
                optionAText.setTextColor(Color.BLACK);
                optionAText.setBackgroundResource(R.drawable.option_bg_border);
                optionEText.setTextColor(Color.BLACK);

                optionEText.setBackgroundResource(R.drawable.option_bg_border);

                break;
            case R.id.e_layout:
                checkAnswer(questions.get(getArguments().getInt("index", 0)), choice5Text, optionEText);
                optionBText.setTextColor(Color.BLACK);
                optionBText.setBackgroundResource(R.drawable.option_bg_border);
                optionCText.setTextColor(Color.BLACK);
                optionCText.setBackgroundResource(R.drawable.option_bg_border);
                optionDText.setTextColor(Color.BLACK);
                optionDText.setBackgroundResource(R.drawable.option_bg_border);
                optionAText.setTextColor(Color.BLACK);

                optionAText.setBackgroundResource(R.drawable.option_bg_border);

                break;
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_questions, container, false);
        choice1Text = rootView.findViewById(R.id.btnOpt1);
        choice2Text = rootView.findViewById(R.id.btnOpt2);
        choice3Text = rootView.findViewById(R.id.btnOpt3);
        choice4Text = rootView.findViewById(R.id.btnOpt4);
        choice5Text = rootView.findViewById(R.id.btnOpt5);
        questionText = rootView.findViewById(R.id.txtQuestion);
        questionTextAlt = rootView.findViewById(R.id.txtQuestion1);
        indexText = rootView.findViewById(R.id.tvIndex);
        statusText = rootView.findViewById(R.id.tvQStatus);
        questionImage = rootView.findViewById(R.id.imgQuestion);
        micImage = rootView.findViewById(R.id.imgMic);
        zoomImage = rootView.findViewById(R.id.imgZoom);
        mainScroll = rootView.findViewById(R.id.mainScroll);
        questionScroll = rootView.findViewById(R.id.queScroll);
        optionALayout = rootView.findViewById(R.id.a_layout);
        optionBLayout = rootView.findViewById(R.id.b_layout);
        optionCLayout = rootView.findViewById(R.id.c_layout);
        optionDLayout = rootView.findViewById(R.id.d_layout);
        optionELayout = rootView.findViewById(R.id.e_layout);
        optionAText = rootView.findViewById(R.id.option_a);
        optionBText = rootView.findViewById(R.id.option_b);
        optionCText = rootView.findViewById(R.id.option_c);
        optionDText = rootView.findViewById(R.id.option_d);
        optionEText = rootView.findViewById(R.id.option_e);

        // All five option rows share this fragment as their listener and are told apart by view id
        // in onClick.
        optionALayout.setOnClickListener(this);
        optionBLayout.setOnClickListener(this);
        optionCLayout.setOnClickListener(this);
        optionDLayout.setOnClickListener(this);
        optionELayout.setOnClickListener(this);


        // A view rebuilt while the fragment lives releases the engine of the view before.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        initTextToSpeech();
        // The list is null when the system recreated the fragment through the no-argument
        // constructor, so it is read back from the arguments.
        if (questions == null) {
            questions = (ArrayList<Question>) getArguments().getSerializable("questions");
        }
        // An index at or beyond the list size throws IndexOutOfBoundsException here.
        Question question = questions.get(getArguments().getInt("index"));

        mainScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Searches inside the touched main scroll for the question scroll and lets that
                // view's parent intercept touches again, undoing the block the inner scroll sets.
                // Returning false lets the normal scroll handling continue.
                v.findViewById(R.id.queScroll).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        questionScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the touch to the inner ScrollView's own scrolling.
                return false;
            }
        });


        // Addition binds left to right, so the int sum is computed before the string append: index
        // 2 becomes 3, then "3".
        indexText.setText(getArguments().getInt("index") + 1 + "");
        // Clears any zoom left on the image view from an earlier view.
        questionImage.resetZoom();
        questionText.setText(question.getQuestion());
        // The alternate text view is the one shown when the question has an image; the plain one
        // is shown otherwise.
        questionTextAlt.setText(question.getQuestion());
        shuffledOptions = new ArrayList<>();
        // Copies the option references into a new list, so shuffling below does not reorder the
        // question's own option list.
        shuffledOptions.addAll(question.getOptions());
        // Two-option questions keep their stored order and hide C and D. Choices three and four
        // are still filled below, so the options list must hold at least four entries even for
        // this type.
        if (question.getQueType().equals(Constants.twoValue)) {
            optionCLayout.setVisibility(View.GONE);
            optionDLayout.setVisibility(View.GONE);
        } else {
            // A fresh shuffle on every view creation means the letters can change between visits;
            // restoring the highlight by text, not by letter, copes with that.
            Collections.shuffle(shuffledOptions);
            optionCLayout.setVisibility(View.VISIBLE);
            optionDLayout.setVisibility(View.VISIBLE);
        }
        // When e_mode is off, option E's visibility is not touched and stays as the layout defines
        // it. When it is on, four options hide E, and any other count, for example five, shows it.
        if (PrefsHelper.getBoolean("e_mode", getActivity())) {
            if (shuffledOptions.size() == 4) {
                optionELayout.setVisibility(View.GONE);
            } else {
                optionELayout.setVisibility(View.VISIBLE);
            }
        }
        // Each option is trimmed and then parsed as HTML, so markup in option text is rendered
        // rather than shown literally.
        choice1Text.setText(Html.fromHtml(shuffledOptions.get(0).trim()));
        choice2Text.setText(Html.fromHtml(shuffledOptions.get(1).trim()));
        choice3Text.setText(Html.fromHtml(shuffledOptions.get(2).trim()));
        choice4Text.setText(Html.fromHtml(shuffledOptions.get(3).trim()));
        // The fifth choice is filled only when e_mode is on and there are exactly five options.
        if (PrefsHelper.getBoolean("e_mode", getActivity())) {
            if (shuffledOptions.size() == 5) {
                choice5Text.setText(Html.fromHtml(shuffledOptions.get(4).trim()));
            }
        }

        // Rows all get the same background; only the letter labels mark the current pick.
        optionALayout.setBackgroundResource(R.drawable.answer_bg);
        optionBLayout.setBackgroundResource(R.drawable.answer_bg);
        optionCLayout.setBackgroundResource(R.drawable.answer_bg);
        optionDLayout.setBackgroundResource(R.drawable.answer_bg);
        optionELayout.setBackgroundResource(R.drawable.answer_bg);
        // getImage must not return null. An empty string selects the text-only layout.
        if (!question.getImage().isEmpty()) {
            zoomImage.setVisibility(View.VISIBLE);
            questionTextAlt.setVisibility(View.VISIBLE);
            questionText.setVisibility(View.GONE);
            questionImage.setImageUrl(question.getImage(), imageLoader);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.setImageUrl(question.getImage(), imageLoader);
            zoomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps step the zoom through 1.25, 1.5, 1.75 and 2.0. The fourth tap also sets
                    // zoomStep to 0, so the fifth tap returns to 1.25.
                    zoomStep++;
                    if (zoomStep == 1) {
                        questionImage.setZoom(1.25f);
                    } else if (zoomStep == 2) {
                        questionImage.setZoom(1.5f);
                    } else if (zoomStep == 3) {
                        questionImage.setZoom(1.75f);
                    } else if (zoomStep == 4) {
                        questionImage.setZoom(2f);
                        zoomStep = 0;
                    }
                }
            });
        } else {
            zoomImage.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            questionTextAlt.setVisibility(View.GONE);
            questionText.setVisibility(View.VISIBLE);
        }


        // The stored answer is compared with each displayed choice's plain text, the same form
        // checkAnswer saved. The checks run in order from A to E, so if two choices show identical
        // text, the earlier letter is highlighted.
        if (question.getSelectedAnswer() != null) {

            if (question.getSelectedAnswer().equals(choice1Text.getText().toString())) {
                optionAText.setTextColor(Color.WHITE);
                optionAText.setBackgroundResource(R.drawable.option_bg);

            } else if (question.getSelectedAnswer().equals(choice2Text.getText().toString())) {
                optionBText.setTextColor(Color.WHITE);
                optionBText.setBackgroundResource(R.drawable.option_bg);

            } else if (question.getSelectedAnswer().equals(choice3Text.getText().toString())) {
                optionCText.setTextColor(Color.WHITE);
                optionCText.setBackgroundResource(R.drawable.option_bg);

            } else if (question.getSelectedAnswer().equals(choice4Text.getText().toString())) {
                optionDText.setTextColor(Color.WHITE);
                optionDText.setBackgroundResource(R.drawable.option_bg);
            } else {
                if (question.getSelectedAnswer().equals(choice5Text.getText().toString())) {
                    optionEText.setTextColor(Color.WHITE);
                    optionEText.setBackgroundResource(R.drawable.option_bg);
                }

            }


        }

        micImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH drops anything still being spoken, and the raw question string is
                // spoken, not the displayed text.
                textToSpeech.speak(question.getQuestion(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        AppUtils.applyTextSize(rootView, getActivity());
        return rootView;
    }

    /**
     * Releases the speech engine, with a null check for the same reason as above.
     */
    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

}
