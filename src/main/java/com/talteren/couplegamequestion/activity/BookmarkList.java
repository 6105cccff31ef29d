/*
 * Shows the signed-in user's bookmarked questions. onCreate wires the toolbar, list and play
 * button, then calls loadBookmarks, which POSTs a get-bookmark action with the stored user id to
 * the quiz API through the shared Volley queue. The response listener parses the JSON data array
 * into Question objects, stores them in the static bookmarks list and hands that same list to
 * BookmarkAdapter. Each row's delete icon calls sendBookmarkUpdate with status "0", clears a local
 * preference flag and drops the row. The progress bar, empty message and play button are switched
 * together, so the play button shows only while a parsed, non-empty list is on screen.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Constants;
import app.config.model.Question;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkList extends AppCompatActivity

{

    /**
     * Public and static, so it lives beyond this activity instance. Each successful parse replaces
     * it with a new list. The adapter keeps a reference to that same list object, so deleting a
     * row also shrinks this list.
     */
    public static ArrayList<Question> bookmarks;
    public RelativeLayout mainLayout;
    public Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    TextView emptyMessage;
    ProgressBar progressBar;
    /**
     * A TextView used as a button. It is made visible only after a non-empty data array arrives,
     * and hidden on every empty or failed result.
     */
    TextView playButton;

    /**
     * Rebuilt on every successful load. It is never updated in place by a reload.
     */
    BookmarkAdapter adapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_list);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here. The up arrow then arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setTitle(R.string.bookmark_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        playButton = findViewById(R.id.btnPlay);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyMessage = findViewById(R.id.emptyMsg);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);


        // play questions
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are attached to the intent.
                Intent intent = new Intent(BookmarkList.this, BookmarkPlay.class);
                startActivity(intent);
            }
        });

        //load Bookmark questions
        loadBookmarks();

    }

    /**
     * Can run more than once, because the no-internet snackbar's Retry calls it again. Each
     * successful response replaces both the list and the adapter rather than appending to them.
     */
    public void loadBookmarks() {
        if (AppUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);

            //create a request to start loading questions
            StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Writes the raw response to standard output before parsing.
                        System.out.println("====" + response);
                        progressBar.setVisibility(View.VISIBLE);

                        // parse whole json response
                        JSONObject result = new JSONObject(response);
                        // A false error flag means success. If the key is missing, getBoolean
                        // throws a JSONException, and the catch below shows the empty state.
                        if (!result.getBoolean(Constants.errorParam)) {

                            //parse json data
                            JSONArray jsonArray = result.getJSONArray(Constants.dataParam);
                            // A fresh list for each response, so any list from an earlier load is
                            // left untouched.
                            bookmarks = new ArrayList<>();

                            // An empty array falls to the else branch and shows the empty message
                            // instead of an empty list.
                            if (jsonArray.length() > 0) {
                                playButton.setVisibility(View.VISIBLE);
                                // traverse each question with for loop
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Question question = new Question();

                                    JSONObject object = jsonArray.getJSONObject(i);

                                    //put question details into the Question
                                    question.setId(Integer.parseInt(object.getString(Constants.idParam)));
                                    question.setQuestion(object.getString(Constants.questionParam));
                                    question.setImage(object.getString(Constants.imageParam));
                                    // Options are added in A, B, C, D order and trimmed, so list
                                    // indexes 0 to 3 line up with letters A to D.
                                    question.addOption(object.getString(Constants.optionAParam).trim());
                                    question.addOption(object.getString(Constants.optionBParam).trim());
                                    question.addOption(object.getString(Constants.optionCParam).trim());
                                    question.addOption(object.getString(Constants.optionDParam).trim());
                                    question.setQuestionType(object.getString(Constants.questionTypeParam));
                                    // A fifth option is added only when the "e_mode" preference is
                                    // true and the E value is non-empty. A question therefore
                                    // holds four or five options.
                                    if (PrefsHelper.getBoolean("e_mode",getApplicationContext())){
                                        if (!object.getString(Constants.optionEParam).isEmpty() || !object.getString(Constants.optionEParam).equals("")) {
                                            question.addOption(object.getString(Constants.optionEParam).trim());
                                        }
                                    }

                                    // The raw letter is stored as-is. The answer text is then
                                    // looked up by comparing the letter without regard to case.
                                    String answerCode = object.getString("answer");
                                    question.setAnswerCode(answerCode);

                                    // create answer string based on answer code
                                    if (answerCode.equalsIgnoreCase("A"))
                                    {
                                        String answer = object.getString(Constants.optionAParam).trim();
                                        question.setAnswer(answer);
                                    }
                                    else if (answerCode.equalsIgnoreCase("B"))
                                    {
                                        // For example, code "b" matches here and stores the
                                        // trimmed option B text as the answer.
                                        String answer = object.getString(Constants.optionBParam).trim();
                                        question.setAnswer(answer);
                                    }
                                    else if (answerCode.equalsIgnoreCase("C"))
                                    {
                                        String answer = object.getString(Constants.optionCParam).trim();
                                        question.setAnswer(answer);
                                    }
                                    else if (answerCode.equalsIgnoreCase("D"))
                                    {
                                        String answer = object.getString(Constants.optionDParam).trim();
                                        question.setAnswer(answer);
                                    }
                                    else if (answerCode.equalsIgnoreCase("E"))
                                    {
                                        // Code E is resolved here. Any other code matches no
                                        // branch and leaves the answer unset.
                                        String answer = object.getString(Constants.optionEParam).trim();
                                        question.setAnswer(answer);
                                    }

                                    // Level and note are required keys. If either is missing, a
                                    // JSONException abandons the whole parse.
                                    question.setLevel(object.getString(Constants.levelParam));
                                    question.setNote(object.getString(Constants.noteParam));

                                    //stored into array list
                                    bookmarks.add(question);

                                }

                                //set the adapter
                                adapter = new BookmarkAdapter(BookmarkList.this, bookmarks);
                                // The adapter is attached only after every item has been parsed,
                                // and only then is the progress bar hidden.
                                recyclerView.setAdapter(adapter);
                                progressBar.setVisibility(View.GONE);

                            } else {
                                // Empty data array: the empty message is shown and play is hidden.
                                progressBar.setVisibility(View.GONE);
                                emptyMessage.setVisibility(View.VISIBLE);
                                playButton.setVisibility(View.GONE);
                            }
                        } else {

                            // A server-reported error gets the same empty state as an empty list.
                            progressBar.setVisibility(View.GONE);
                            emptyMessage.setVisibility(View.VISIBLE);
                            playButton.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // Malformed or incomplete JSON shows the empty state, so the partly read
                        // list cannot be played.
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        emptyMessage.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server failure only hides the progress bar. The empty message
                    // and play button keep whatever state they had before.
                    progressBar.setVisibility(View.GONE);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent: the access key, the get-bookmark action flag set to "1",
                    // and the user id read from the "userId" preference.
                    Map<String, String> params = new HashMap<>();
                    params.put(Constants.accessKeyName, Constants.quizKey);
                    params.put(Constants.getBookmarkAction, "1");
                    params.put(Constants.userIdParam,PrefsHelper.getString("userId",BookmarkList.this));
                    return params;
                }
            };
            //add request to the Volley Queue to start operation
            AppController.getInstance().getRequestQueue().getCache().clear();
            // The line above clears the whole cache of the shared queue, not just this request's
            // entry, before the request is queued.
            AppController.getInstance().addToRequestQueue(request);
        } else {
            //show no internet message
            showNoInternetSnackbar();
        }
    }

    /**
     * Sends the request and returns without waiting. The caller updates the local list straight
     * away, whatever the server answers. A network error is ignored, and a success message is read
     * but not shown.
     */
    public void sendBookmarkUpdate(final String status, final String questionId) {

        //create a request to update the bookmark status
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    // decode JSON response
                    JSONObject result = new JSONObject(response);
                    if (!result.getBoolean(Constants.errorParam)) {
                        // The message value is read and discarded. If it is missing, getString
                        // throws, and the catch below only prints the trace.
                        result.getString("message");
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
                // Same access key and user id as the load request, plus the set-bookmark action
                // flag, the status and the question id as strings.
                Map<String, String> params = new HashMap<>();
                params.put(Constants.accessKeyName, Constants.quizKey);
                params.put(Constants.setBookmarkAction, "1");
                params.put(Constants.statusParam, status);
                params.put(Constants.bookmarkQuestionId, questionId);
                params.put(Constants.userIdParam,PrefsHelper.getString("userId",BookmarkList.this));
                return params;
            }
        };
        //add request to the Volley Queue to start operation
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);

    }

    /**
     * LENGTH_INDEFINITE keeps the bar up until Retry is tapped. Retry reruns loadBookmarks, which
     * shows a new snackbar if the device is still offline.
     */
    public void showNoInternetSnackbar() {

        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //retry fetching questions
                loadBookmarks();
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shared main menu is inflated in onCreateOptionsMenu, and this hides its bookmark and
        // report entries on this screen.
        menu.findItem(R.id.bookmark).setVisible(false);
        menu.findItem(R.id.report).setVisible(false);
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs before onPrepareOptionsMenu, which needs these items to exist before it can hide
        // them.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.setting:

                AppUtils.onAnswerClicked(this);
                //go to setting activity
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // Called right after startActivity so the custom open and close animations replace
                // the default transition.
                overridePendingTransition(R.anim.open_next, R.anim.close_next);
                result = true;
                break;

            case android.R.id.home:
                //go back
                onBackPressed();
                result = true;
                break;

            default:

                // Items not handled above go to the default handling.
                result = super.onOptionsItemSelected(item);

                break;

        }

        return result;
    }

    /**
     * A non-static inner class, so it can call sendBookmarkUpdate and change the activity's
     * emptyMessage and playButton directly.
     */
    public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
        private ArrayList<Question> items;
        /**
         * Comes from the app-wide controller and is used to load each row's question image by URL.
         */
        private ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public BookmarkAdapter(Context context, ArrayList<Question> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final BookmarkViewHolder holder, final int position) {

            final Question question = items.get(position);

            // One-based numbering: position 0 shows "1.".
            holder.indexText.setText((position + 1) + ".");
            // Question, answer and note text are rendered through Html.fromHtml, so markup in them
            // is interpreted rather than shown literally.
            holder.questionText.setText(Html.fromHtml(question.getQuestion()));
            holder.answerText.setText(Html.fromHtml(question.getTrueAnswer()));
            holder.noteText.setText(Html.fromHtml(question.getNote()));



            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deleting does three things: tells the server to set the status to "0",
                    // clears the local flag named "question_" plus the id (for example
                    // "question_42" for id 42), and removes the row. Afterwards
                    // notifyDataSetChanged rebinds every visible row, which recreates each click
                    // listener with its row's new position.
                    sendBookmarkUpdate("0", String.valueOf(question.getId()));
                    PrefsHelper.setBoolean(getApplicationContext(), "question_" + question.getId(), false);
                    items.remove(position);
                    notifyDataSetChanged();
                    // When the last item is removed, the empty state takes over and play is
                    // hidden.
                    if (items.size() == 0) {
                        emptyMessage.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                    }
                }
            });

            // A non-empty URL shows the image and loads it through the shared loader.
            if (!question.getImage().isEmpty()) {
                holder.questionImage.setVisibility(View.VISIBLE);
                holder.questionImage.setImageUrl(question.getImage(), imageLoader);

            } else {
                // recycled rows must not keep a previous question's image
                holder.questionImage.setVisibility(View.GONE);
            }

            // An empty note hides the whole note container, not only its text.
            if (question.getNote().isEmpty()) {
                holder.noteLayout.setVisibility(View.GONE);

            } else {
                holder.noteLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot set to false, because RecyclerView attaches row views
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_layout, parent, false);
            return new BookmarkViewHolder(view);
        }

        /**
         * Looks up the row's child views once when the holder is created, so rebinding a row does
         * not search the view tree again.
         */
        public class BookmarkViewHolder extends RecyclerView.ViewHolder {

            TextView indexText;
            ImageView deleteButton;
            TextView questionText;
            TextView answerText;
            TextView noteText;
            NetworkImageView questionImage;
            LinearLayout noteLayout;


            public BookmarkViewHolder(View itemView) {
                super(itemView);


                indexText = itemView.findViewById(R.id.tvIndex);
                questionText = itemView.findViewById(R.id.tvQuestion);
                answerText = itemView.findViewById(R.id.tvAnswer);
                noteText = itemView.findViewById(R.id.tvNote);
                deleteButton = itemView.findViewById(R.id.imgDelete);
                questionImage = itemView.findViewById(R.id.queImg);
                noteLayout = itemView.findViewById(R.id.noteLyt);

            }
        }
    }
}
