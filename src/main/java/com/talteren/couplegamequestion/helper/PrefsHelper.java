/*
 * Static accessors over one private SharedPreferences file, shared by the session, the settings,
 * lifeline flags and the notification badge. Every write goes through apply, which updates memory
 * at once and writes to disk in the background, so a read right after a write already sees the new
 * value. Session data is written as one batch by saveUserData and removed by clearSession,
 * loadSettings fills in setting defaults, and startQuizSession resets the lifeline flags that each
 * setter marks used.
 */
package com.talteren.couplegamequestion.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file ("setting_quiz_pref"): the signed-in user (userId, name, email,
 * gender, profile, partnerId, refer_code, fcm), the settings that SettingActivity writes (sound,
 * vibration, text_size, language_id), the server switches lang_mode and e_mode, the per-question
 * bookmark flags "question_<id>" and the once-per-game lifeline flags.
 * userId "6" is the local couple playing on this phone; partnerId is the text "null" when no
 * partner is linked.
 */
public class PrefsHelper {

    public static final String PREFS_NAME = "setting_quiz_pref";
    public static final String LOGGED_IN = "logged_in";
    public static final String SOUND = "sound";
    public static final String VIBRATION = "vibration";
    public static final String TEXT_SIZE = "text_size";
    public static final String LANGUAGE_ID = "language_id";
    public static final String NOTIFICATION_BADGE = "notification_badge";
    private static final String AUDIENCE_POLL_USED = "audience_poll_used";
    private static final String FIFTY_FIFTY_USED = "fifty_fifty_used";
    private static final String RESET_TIMER_USED = "reset_timer_used";
    private static final String SKIP_QUESTION_USED = "skip_question_used";
    /**
     * clearSession removes exactly these keys. A key added to saveUserData must also be listed
     * here, or it survives a sign-out. The badge is included, but fcm, the settings, the language
     * and the lifeline flags are not.
     */
    private static final String[] SESSION_KEYS = {LOGGED_IN, "userId", "name", "email", "gender",
            "profile", "partnerId", "refer_code", NOTIFICATION_BADGE};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored text. Missing values read as "null" for partnerId, "1" for gender and "" for any
     * other key.
     */
    public static String getString(String key, Context context) {
        String defaultValue = "";
        if (key.equals("partnerId")) {
            defaultValue = "null";
        } else if (key.equals("gender")) {
            defaultValue = "1";
        }
        // A key stored with another type, such as the int badge, makes getString throw
        // ClassCastException rather than return the default.
        return prefs(context).getString(key, defaultValue);
    }

    public static void setValue(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Sound and vibration are on until turned off; every other flag starts off.
     */
    public static boolean getBoolean(String key, Context context) {
        // These defaults match the ones loadSettings writes, so sound and vibration read the same
        // whether or not loadSettings has run.
        boolean defaultValue = key.equals(SOUND) || key.equals(VIBRATION);
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * "1" French, "2" English (the default), "3" German.
     */
    public static String getLanguageId(Context context) {
        return prefs(context).getString(LANGUAGE_ID, "2");
    }

    /**
     * The stored FCM token, or null when none was stored yet.
     */
    public static String getFcmToken(Context context) {
        // Unlike getString, a missing token comes back as a real null, so callers must check for
        // null, not for empty text.
        return prefs(context).getString("fcm", null);
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean(LOGGED_IN, false);
    }

    /**
     * Stores the signed-in user and marks the session logged in. partnerId is kept as given, so a
     * missing partner stays the text "null".
     */
    public static void saveUserData(Context context, String userId, String name, String email, String gender, String profile, String partnerId, String referCode) {
        // One editor carries all the fields and the logged-in flag, so they are applied together.
        prefs(context).edit()
                .putString("userId", userId)
                .putString("name", name)
                .putString("email", email)
                .putString("gender", gender)
                .putString("profile", profile)
                .putString("partnerId", partnerId)
                .putString("refer_code", referCode)
                .putBoolean(LOGGED_IN, true)
                .apply();
    }

    /**
     * Forgets the signed-in user; the settings, the language and the FCM token stay.
     */
    public static void clearSession(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Removing logged_in makes isLoggedIn fall back to false.
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return getBoolean(SOUND, context);
    }

    public static boolean isVibrationEnabled(Context context) {
        return getBoolean(VIBRATION, context);
    }

    /**
     * Option text size in sp, as integer text ("16" until changed).
     */
    public static String getTextSize(Context context) {
        // The default matches the "16" that loadSettings stores, so the value is the same before
        // and after loadSettings runs.
        return prefs(context).getString(TEXT_SIZE, "16");
    }

    /**
     * Writes the default of each setting not stored yet, so the settings screen and the play
     * screens read the same values.
     */
    public static void loadSettings(Context context) {
        SharedPreferences preferences = prefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Each contains check keeps a value the user already chose, so calling this at every start
        // only fills gaps.
        if (!preferences.contains(SOUND)) {
            editor.putBoolean(SOUND, true);
        }
        if (!preferences.contains(VIBRATION)) {
            editor.putBoolean(VIBRATION, true);
        }
        if (!preferences.contains(TEXT_SIZE)) {
            editor.putString(TEXT_SIZE, "16");
        }
        editor.apply();
    }

    /**
     * A new game: every lifeline can be used once again.
     */
    public static void startQuizSession(Context context) {
        // The four flags are set to false in one batch. The setters below only ever set them true,
        // so a game keeps them until the next call here.
        prefs(context).edit()
                .putBoolean(AUDIENCE_POLL_USED, false)
                .putBoolean(FIFTY_FIFTY_USED, false)
                .putBoolean(RESET_TIMER_USED, false)
                .putBoolean(SKIP_QUESTION_USED, false)
                .apply();
    }

    public static boolean isAudiencePollUsed(Context context) {
        return prefs(context).getBoolean(AUDIENCE_POLL_USED, false);
    }

    public static void setAudiencePollUsed(Context context) {
        setBoolean(context, AUDIENCE_POLL_USED, true);
    }

    public static boolean isFiftyFiftyUsed(Context context) {
        return prefs(context).getBoolean(FIFTY_FIFTY_USED, false);
    }

    public static void setFiftyFiftyUsed(Context context) {
        setBoolean(context, FIFTY_FIFTY_USED, true);
    }

    public static boolean isResetTimerUsed(Context context) {
        return prefs(context).getBoolean(RESET_TIMER_USED, false);
    }

    public static void setResetTimerUsed(Context context) {
        setBoolean(context, RESET_TIMER_USED, true);
    }

    public static boolean isSkipQuestionUsed(Context context) {
        return prefs(context).getBoolean(SKIP_QUESTION_USED, false);
    }

    public static void setSkipQuestionUsed(Context context) {
        setBoolean(context, SKIP_QUESTION_USED, true);
    }

    /**
     * The count of unread notifications.
     */
    public static void setNotificationBadge(int count, Context context) {
        // The count is stored as an int, so it must not be read through getString.
        prefs(context).edit().putInt(NOTIFICATION_BADGE, count).apply();
    }
}
