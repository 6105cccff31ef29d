/*
 * Static helpers shared by the screens, plus static fields that hold the round in progress. Play
 * screens write gameType, levelNo and the totals, and the result screens read them, so each new
 * round overwrites the last one. Server calls go through post, which adds the access key and
 * queues a POST on AppController's shared queue. parseQuestions turns reply rows into Question
 * objects, using the same option-key order that maps an answer letter to its option text.
 */
package com.talteren.couplegamequestion.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Constants;
import app.config.model.Question;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the screens, and the state of the game being played: which game, which
 * level, and the totals of the last round that the result screens show.
 */
public class AppUtils {

    /** 0 = the quiz ("game1"), 1 = truth or dare ("game2"). */
    public static int gameType;
    /** The level being played (1-based). */
    public static int levelNo;
    /**
     * These are the totals of the last round, written by PlayActivity.countAnswers, where
     * totalQuestions = correctAnswers + wrongAnswers.
     */
    public static int totalQuestions;
    public static int correctAnswers;
    public static int wrongAnswers;
    public static int coinsEarned;
    public static int score;
    public static int statFirst;
    public static int statSecond;
    public static int statThird;
    public static int statFourth;
    public static int statFifth;
    /** Set once the user has been sent to the store to rate the app. */
    public static boolean rateUsShown;

    /**
     * The option keys are in letter order, so index k matches "ABCDE".charAt(k). parseQuestions
     * relies on this to map an answer letter to its option.
     */
    private static final String[] OPTION_KEYS = {Constants.optionAParam, Constants.optionBParam,
            Constants.optionCParam, Constants.optionDParam, Constants.optionEParam};
    /**
     * One generator is created on the first tone and kept for the life of the process.
     */
    private static ToneGenerator toneGenerator;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network at all this is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tells the user when there is no connection.
     */
    public static void checkConnectivity(Context context) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the language picked in the language list ("1" French, "2" English, "3" German) to
     * the screen's resources, when the server has language mode on.
     */
    public static void setLocale(Activity activity) {
        // Without language mode the device locale is left as it is.
        if (!PrefsHelper.getBoolean("lang_mode", activity)) {
            return;
        }
        String languageId = PrefsHelper.getLanguageId(activity);
        String code;
        // Any id other than "1" or "3", including "2" and unknown ids, falls back to English.
        if (languageId.equals("1")) {
            code = "fr";
        } else if (languageId.equals("3")) {
            code = "de";
        } else {
            code = "en";
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(code));
        // Only the resources of this activity are updated, and only strings and layouts read after
        // this call use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A short press animation on the tapped view.
     */
    public static void onViewClicked(View view, Context context) {
        // The view shrinks to 90% about its centre over 100 ms, and the reverse repeat grows it
        // back, so the whole press takes 200 ms.
        ScaleAnimation press = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        press.setDuration(100);
        press.setRepeatCount(1);
        press.setRepeatMode(Animation.REVERSE);
        view.startAnimation(press);
    }

    /**
     * The click sound and a 100 ms vibration, each when enabled in the settings.
     */
    public static void onAnswerClicked(Context context) {
        if (PrefsHelper.isSoundEnabled(context)) {
            playClickSound(context);
        }
        if (PrefsHelper.isVibrationEnabled(context)) {
            vibrate(context, 100);
        }
    }

    public static void playClickSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_BEEP, 100);
    }

    public static void playRightSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_ACK, 300);
    }

    public static void playWrongSound(Context context) {
        playTone(ToneGenerator.TONE_PROP_NACK, 300);
    }

    private static void playTone(int tone, int durationMs) {
        if (toneGenerator == null) {
            // The generator plays on the music stream at volume 80 out of 100.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        toneGenerator.startTone(tone, durationMs);
    }

    public static void vibrate(Context context, long durationMs) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped without any message.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * Sets the text size chosen in the settings on a play page's question and option texts.
     */
    public static void applyTextSize(View page, Context context) {
        // The size is stored as a string and parsed on every call.
        int textSize = Integer.parseInt(PrefsHelper.getTextSize(context));
        // Ids missing from a page give null and are skipped, so one list serves pages with one or
        // two question texts and four or five options.
        int[] ids = {R.id.txtQuestion, R.id.txtQuestion1, R.id.btnOpt1, R.id.btnOpt2, R.id.btnOpt3, R.id.btnOpt4, R.id.btnOpt5};
        for (int id : ids) {
            TextView text = page.findViewById(id);
            if (text != null) {
                text.setTextSize(textSize);
            }
        }
    }

    /**
     * Signs out (prefs session and Firebase) and opens the login screen as a new task.
     */
    public static void logout(Activity activity) {
        PrefsHelper.clearSession(activity);
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every screen in the task, so Back from the login
        // screen cannot reach a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Marks the own BattleRoom entry connected again, when the user already has one.
     */
    public static void setOnlineStatus(Context context) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Both a Firebase user and a stored prefs login are required before anything is written.
        if (user == null || !PrefsHelper.isLoggedIn(context)) {
            return;
        }
        final DatabaseReference entry = FirebaseDatabase.getInstance().getReference(Constants.battleRoomKey).child(user.getUid());
        // A single read decides the write: the flag is set only on an entry that already exists,
        // so this never creates a new BattleRoom entry.
        entry.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    entry.child("isConnect").setValue("1");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Stores the FCM token and sends it to the server for the signed-in user.
     */
    public static void saveFcmToken(Context context, String token) {
        // The token is stored locally in every case, but only a signed-in user's token is also
        // sent to the server.
        PrefsHelper.setValue("fcm", token, context);
        if (!PrefsHelper.isLoggedIn(context)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put(Constants.updateFcmIdAction, "1");
        params.put(Constants.userIdParam, PrefsHelper.getString("userId", context));
        params.put(Constants.fcmIdParam, token);
        // The reply is ignored, and a failure is dropped without any message.
        post(params, null);
    }

    /**
     * Sends the user's new coin balance to the server (action "set_user_coins").
     */
    public static void updateCoins(Context context, String coins) {
        Map<String, String> params = new HashMap<>();
        params.put("set_user_coins", "1");
        params.put(Constants.userIdParam, PrefsHelper.getString("userId", context));
        params.put(Constants.coinsParam, coins);
        post(params, null);
    }

    public static void markRateUsShown() {
        rateUsShown = true;
    }

    /**
     * Fills the language list from the server ("get_languages": rows of "id" and "language").
     * A pick stores the language id, closes the dialog and rebuilds the screen in that language.
     */
    public static void setupLanguageList(final RecyclerView recyclerView, Activity context, final Activity activity, final AlertDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put(Constants.getLanguagesAction, "1");
        // If the request fails or the reply carries the error flag, the list gets no adapter and
        // stays empty.
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    if (!result.getBoolean(Constants.errorParam)) {
                        JSONArray data = result.getJSONArray(Constants.dataParam);
                        ArrayList<String[]> languages = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject row = data.getJSONObject(i);
                            // Each row becomes an {id, name} pair; the id is what LANGUAGE_ID
                            // stores and what setLocale maps to a locale.
                            languages.add(new String[]{row.getString(Constants.idParam), row.getString(Constants.languageParam)});
                        }
                        recyclerView.setAdapter(new LanguageAdapter(languages, activity, dialog));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

        private final ArrayList<String[]> languages;
        private final Activity activity;
        private final AlertDialog dialog;

        LanguageAdapter(ArrayList<String[]> languages, Activity activity, AlertDialog dialog) {
            this.languages = languages;
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LanguageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.language_row, parent, false));
        }

        @Override
        public void onBindViewHolder(LanguageHolder holder, int position) {
            final String[] language = languages.get(position);
            holder.nameText.setText(language[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsHelper.setValue(PrefsHelper.LANGUAGE_ID, language[0], activity);
                    dialog.dismiss();
                    // The dialog is closed before recreate, which rebuilds the screen with the new
                    // language id already stored.
                    activity.recreate();
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        static class LanguageHolder extends RecyclerView.ViewHolder {

            TextView nameText;

            LanguageHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvLanguage);
            }
        }
    }

    /**
     * Turns the server's question rows into Questions. Options come in letter order A..D, and E
     * too when e_mode is on and the row has one; "answer" is a letter and the true answer is that
     * option's text. "category", "partner_question", "truth" and "dare" carry the category id,
     * the wording for the other partner and the two truth-or-dare prompts.
     */
    public static ArrayList<Question> parseQuestions(JSONArray rows, Context context) throws JSONException {
        ArrayList<Question> questions = new ArrayList<>();
        // The e_mode pref is read once per parse and applies to every row.
        boolean optionE = PrefsHelper.getBoolean("e_mode", context);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Question question = new Question();
            question.setId(row.optInt(Constants.idParam));
            question.setQuestion(row.optString(Constants.questionParam));
            question.setPartnerQuestion(row.optString("partner_question"));
            question.setCategoryId(row.optString(Constants.categoryParam));
            question.setImage(row.optString(Constants.imageParam));
            question.setTruth(row.optString("truth"));
            question.setDare(row.optString("dare"));
            question.setQuestionType(row.optString(Constants.questionTypeParam));
            // addOption runs for A..D on every row, even when an option is empty, so each question
            // gets at least four entries.
            for (int k = 0; k < 4; k++) {
                question.addOption(row.optString(OPTION_KEYS[k]).trim());
            }
            // Option E is added only when e_mode is on and the row holds a non-empty E.
            if (optionE && !row.optString(Constants.optionEParam).isEmpty()) {
                question.addOption(row.optString(Constants.optionEParam).trim());
            }
            String answerCode = row.optString("answer");
            question.setAnswerCode(answerCode);
            // For example, "b" becomes "B", which gives index 1, so the answer is option B's
            // trimmed text. Inputs such as "AB", "" or "X" give -1, and no answer is set.
            int answerIndex = answerCode.length() == 1 ? "ABCDE".indexOf(answerCode.toUpperCase(Locale.ROOT)) : -1;
            if (answerIndex >= 0) {
                question.setAnswer(row.optString(OPTION_KEYS[answerIndex]).trim());
            }
            question.setLevel(row.optString(Constants.levelParam));
            question.setNote(row.optString(Constants.noteParam));
            questions.add(question);
        }
        return questions;
    }

    /**
     * Captures the view (a scroll view's whole content) and shares it with the text.
     */
    public static void shareScreenshot(View view, Activity activity, String text) {
        View content = view;
        // For a scroll view the first child holds the whole content, which can be taller than the
        // visible screen.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            content = ((ViewGroup) view).getChildAt(0);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A view that has not been laid out has zero size and is shared as text only.
        if (content.getWidth() > 0 && content.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            content.draw(new Canvas(bitmap));
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    activity.getString(R.string.app_name), text);
            // If MediaStore returns no path, the text-only share still goes ahead.
            if (path != null) {
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            }
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_screenshot_title)));
    }

    /**
     * Posts the form to the game server with the access key; a null listener ignores the reply.
     */
    private static void post(final Map<String, String> params, Response.Listener<String> listener) {
        // The key is put into the caller's own map, so the map that was passed in changes.
        params.put(Constants.accessKeyName, Constants.quizKey);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl,
                listener != null ? listener : new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The same map, access key included, is returned on every call.
                return params;
            }
        };
        // The shared Volley cache is emptied before each post, as the screens also do.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }
}
