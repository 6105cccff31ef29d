/*
 * Drives the home screen of a couples quiz app. onCreate sets the locale, sends logged-out users
 * to login, inflates the layout into the drawer's content frame, and fills a two-item game list.
 * updatePlayerViews shows both players' names, scores and images, taken either from the local
 * session or from server replies. When a partner is known, it also attaches a Firebase Realtime
 * Database listener that marks this user connected, updates the notification icon, and tints the
 * connect button while the partner is online. onStop and onDestroy undo that listener through
 * setUserOffline. A Google sign-in result is handled by firebaseSignIn, which registers the user
 * with the server and restarts this screen as a fresh task.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.Constants;
import app.quiz.config.model.GameItem;
import app.quiz.config.model.PlayerProfile;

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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DrawerActivity implements View.OnClickListener {
    public static FirebaseAuth firebaseAuth;
    public static Boolean defaultFlag;
    /**
     * Both flags start as Boolean.FALSE through the chained assignment. hasPendingRequest is
     * rewritten by the battle-room listener, and LeaderBoard reads it to choose which screen to
     * open.
     */
    public static Boolean hasPendingRequest = defaultFlag = Boolean.FALSE;
    String fcmToken;
    /**
     * onActivityResult matches this code. onCreate also passes it to onActivityResult when it was
     * launched with type "signin".
     */
    int signInRequestCode = 9001;
    /**
     * Built by showLanguageDialog but not shown there; onOptionsItemSelected shows it. Each call
     * to showLanguageDialog replaces the previous instance.
     */
    androidx.appcompat.app.AlertDialog languageDialog;
    ProgressDialog progressDialog;
    public TextView alertText;
    public ArrayList<GameItem> gameList;
    public String launchMode;
    public LinearLayout midScreenLayout;
    public TextView playText;
    public ImageView logoImage;
    public TextView coinText;
    public TextView scoreText;
    public ImageView malePointImage;
    public ImageView femalePointImage;
    public ImageView playMaleImage;
    public ImageView playFemaleImage;
    public FloatingActionButton connectButton;
    public RelativeLayout playOnlineLayout;
    public RelativeLayout rateUsLayout;
    public RelativeLayout mainLogoLayout;
    ImageView notificationImage;
    ImageView quizImage;
    ImageView accountImage;
    public LinearLayout searchLayout;
    public Toolbar toolbar;
    ImageView logoutImage;
    public ImageView rateUsImage;
    public ImageView shareAppImage;
    public TextView player1NameText;
    public NetworkImageView player1Image;
    public RecyclerView gameRecyclerView;
    public TextView player2NameText;
    public NetworkImageView player2Image;
    public View dividerView;
    /**
     * Written as the whole battle-room entry for this user when the listener finds no entry under
     * firebaseUid.
     */
    public PlayerProfile userInfo = null;
    public String profileUrl;
    public String userName;
    /**
     * Starts empty, and setUserOffline skips its database write while it is empty. It is filled
     * only by initFirebaseConnection.
     */
    public String firebaseUid = "";
    public String currentUserId;
    public DatabaseReference databaseRef;
    /**
     * Kept so it can be removed before a replacement is attached and again when the screen stops.
     * That way at most one copy stays registered through this field.
     */
    public ValueEventListener connectionListener;
    Animation moveAnimation;
    GameAdapter gameAdapter;

    /**
     * Binds the fixed game list. Tapping a row opens SearchPlayerActivity with the row's position
     * and closes this screen.
     */
    public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GameItem> games;
        public Activity activity;

        public class GameViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout gameLayout;
            TextView gameNameText;
            NetworkImageView gameImage;

            public GameViewHolder(View view) {
                super(view);
                gameNameText = (TextView) view.findViewById(R.id.game_name);
                gameImage = (NetworkImageView) view.findViewById(R.id.game_img);
                gameLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            }
        }

        public GameAdapter(Activity activity, List<GameItem> list) {
            AppController.getInstance().getImageLoader();
            games = list;
            this.activity = activity;
        }

        @Override
        public int getItemViewType(int i) {
            // Returning the position makes every row its own view type, so RecyclerView never
            // hands one row's holder to another position. onCreateViewHolder ignores the type and
            // always inflates the same layout.
            return i;
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
            // Stops this holder from returning to the recycled pool. Together with the
            // per-position view type, each row keeps its own holder and click listener.
            viewHolder.setIsRecyclable(false);
            GameViewHolder gameViewHolder = (GameViewHolder) viewHolder;
            GameItem gameItem = games.get(i);
            // Only a default drawable is given and no image URL is set, so the row shows the
            // item's bundled drawable.
            gameViewHolder.gameImage.setDefaultImageResId(gameItem.getImageRes());
            gameViewHolder.gameNameText.setText(gameItem.getName());
            gameViewHolder.gameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, SearchPlayerActivity.class);
                    // The extra carries the position as text. For example, the second game, the
                    // truth-or-dare item, sends "1".
                    intent.putExtra("Game", String.valueOf(i));
                    startActivity(intent);
                    // Finishing here means Back from the search screen does not return to this
                    // instance; a new MainActivity has to be started.
                    finish();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_lyt, viewGroup, false));
        }
    }

    /**
     * Posts a settings request. It stores the returned store link,
     * more-apps link and required version in global Constants, then shows the update sheet when
     * the installed version is older.
     */
    public static void checkAppVersion(final Activity activity) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // A reply with error true is ignored. The Constants and prefs then keep
                    // whatever values they held before.
                    if (!reply.getBoolean("error")) {
                        System.out.println("====setting res " + response);
                        JSONObject data = reply.getJSONObject("data");
                        Constants.playStoreUrlPrefix = data.getString(Constants.appLinkParam);
                        Constants.moreAppsUrl = data.getString(Constants.moreAppsAction);
                        Constants.appVersion = data.getString(Constants.appVersionParam);
                        // The server's "1" becomes a stored true. onCreate, onResume and
                        // onPrepareOptionsMenu read this flag to decide on locale, button images
                        // and the language menu item.
                        PrefsHelper.setBoolean(activity, "lang_mode", data.getString(Constants.languageModeParam).equals("1"));
                        PrefsHelper.setBoolean(activity, "e_mode", data.getString(Constants.optionEModeParam).equals("1"));
                        Constants.shareAppText = data.getString(Constants.shareAppTextParam);
                        String versionName = "";
                        try {
                            // If the lookup fails, versionName stays "". The compareVersions call
                            // below then throws a NumberFormatException, the outer catch swallows
                            // it, and no update sheet appears.
                            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // compareVersions compares parts as numbers, not text. Installed "1.2"
                        // against server "1.10" compares 2 with 10, returns -1, and the sheet is
                        // shown.
                        if (MainActivity.compareVersions(versionName, Constants.appVersion) < 0) {
                            MainActivity.showUpdateSheet(activity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are dropped silently, so the settings above simply stay as they
            // were.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form parameters sent with the POST: the access key plus the settings action flag
                // set to "1".
                HashMap hashMap = new HashMap();
                hashMap.put(Constants.accessKeyName, Constants.quizKey);
                hashMap.put(Constants.getSystemConfigurationsAction, "1");
                return hashMap;
            }
        };
        // This clears the whole shared Volley cache, not just the entry for this request, before
        // queueing.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Shows a bottom sheet that cannot be cancelled. The close icon and "not now" dismiss it.
     * "Update now" opens the store link from Constants and leaves the sheet open.
     */
    public static void showUpdateSheet(final Activity activity) {
        View sheetView = activity.getLayoutInflater().inflate(R.layout.lyt_terms_privacy, null);
        // A view can have only one parent, so any existing parent is detached before the view is
        // handed to the dialog.
        ViewGroup viewGroup = (ViewGroup) sheetView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.show();
        final FrameLayout frameLayout = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ImageView closeImage = (ImageView) sheetView.findViewById(R.id.imgclose);
        TextView titleText = (TextView) sheetView.findViewById(R.id.tvTitle);
        Button notNowButton = (Button) sheetView.findViewById(R.id.btnNotNow);
        Button updateNowButton = (Button) sheetView.findViewById(R.id.btnUpdateNow);
        // After this, Back and outside taps no longer close the sheet, so the two buttons wired
        // below are the only way to dismiss it.
        bottomSheetDialog.setCancelable(false);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        });
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playStoreUrlPrefix is set only by checkAppVersion. This sheet is shown only from
                // that reply, so the link is already filled when it is used here.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.playStoreUrlPrefix)));
                System.out.println("Packge Name::=" + Constants.playStoreUrlPrefix + activity.getPackageName());
            }
        });
    }

    private void showRateUsDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.dialog_rateus, null);
            builder.setView(dialogView);
            builder.setCancelable(true);
            final AlertDialog alertDialog = builder.create();
            final ImageView closeImage = (ImageView) dialogView.findViewById(R.id.btn_close);
            final ImageView bgImage = (ImageView) dialogView.findViewById(R.id.img_bg);
            final ImageView rateUsImage = (ImageView) dialogView.findViewById(R.id.img_rateus);
            // Picks a localized banner by language id: "2" uses rateusen, "1" uses rateusfr, "3"
            // uses rateusde. Any other id keeps the layout's own image.
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                rateUsImage.setImageResource(R.drawable.rateusen);
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                rateUsImage.setImageResource(R.drawable.rateusfr);
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                rateUsImage.setImageResource(R.drawable.rateusde);
            }
            bgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tries the market: scheme first. If no installed app handles it,
                        // ActivityNotFoundException falls back to the web store link from
                        // Constants. The rate image below does the same.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.playStoreUrlPrefix)));
                    }
                    alertDialog.dismiss();
                }
            });
            rateUsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.playStoreUrlPrefix)));
                    }
                    alertDialog.dismiss();
                }
            });
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            // Only the layout's own background is visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This overrides the builder's setCancelable(true), so only the three image taps close
            // the dialog.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a logged-out user to LoginActivity and finishes this screen. finish() does not stop
     * the caller, so the rest of onCreate, onResume or setUserOffline still runs; once this screen
     * is finishing, later calls start no second LoginActivity.
     */
    private void requireLogin() {
        // A launch whose type extra is "signin" passes even when logged out, because onCreate
        // finishes that sign-in itself.
        if (!isFinishing() && !PrefsHelper.isLoggedIn(getApplicationContext()) && !"signin".equals(getIntent().getStringExtra("type"))) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Compares dotted version strings part by part as integers and returns -1, 0 or 1. Missing
     * trailing parts count as zero, so "1.2" equals "1.2.0", and "1.2.1" against "1.2" returns 1.
     * A non-numeric part such as "1.2a" throws NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int i = 0;
        while (true) {
            // The loop continues while either string still has a part, so the longer string's
            // extra parts are still checked.
            if (i < parts1.length || i < parts2.length) {
                // Only one string has a part at this index. A non-zero part there decides the
                // result in that string's favor.
                if (i >= parts1.length || i >= parts2.length) {
                    // missing parts count as zero
                    if (i < parts1.length) {
                        if (Integer.parseInt(parts1[i]) != 0) {
                            return 1;
                        }
                    } else if (Integer.parseInt(parts2[i]) != 0) {
                        return -1;
                    }
                } else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i])) {
                    return -1;
                } else {
                    if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i])) {
                        return 1;
                    }
                }
                // Reached only when both parts at this index are equal, or when the lone extra
                // part is zero.
                i++;
            } else {
                return 0;
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and, on success, registers the
     * signed-in user with the server. The progress dialog is shown before the asynchronous call.
     */
    private void firebaseSignIn(GoogleSignInAccount googleSignInAccount) {
        showProgressDialog();
        firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(googleSignInAccount.getIdToken(), null)).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    boolean isNewUser = task.getResult().getAdditionalUserInfo().isNewUser();
                    FirebaseUser currentUser = MainActivity.firebaseAuth.getCurrentUser();
                    String displayName = currentUser.getDisplayName();
                    String firstName = displayName.contains(" ") ? displayName.substring(0, displayName.indexOf(" ")) : displayName;
                    String email = currentUser.getEmail();
                    // The text before the first "@" of the account email is later sent as the
                    // refer code. "gmail" is sent as the login type, and the friends code is
                    // empty.
                    String[] split = currentUser.getEmail().split("@");
                    {
                        MainActivity.this.registerUser(currentUser.getUid(), "", split[0], currentUser.getDisplayName(), currentUser.getEmail(), currentUser.getPhotoUrl().toString(), "gmail");
                    }
                    return;
                }
                try {
                    // Rethrowing the task's exception lets the catch clauses sort it by type. The
                    // three Firebase auth errors are ignored silently; anything else, including
                    // the NullPointerException thrown when no exception is present, is printed.
                    throw Objects.requireNonNull(task.getException());
                } catch (FirebaseAuthInvalidUserException | FirebaseAuthInvalidCredentialsException | FirebaseAuthUserCollisionException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The play-online tile and the rate-us image both end up showing the rate-us dialog.
     */
    private void playOnline() {
        showRateUsDialog();
    }

    /**
     * Logged-out users get the login popup. Otherwise, with no pending request the screen opens
     * NotificationList; with a pending request flagged by the battle-room listener it opens
     * SearchPlayerActivity.
     */
    public void LeaderBoard(View view) {
        AppUtils.onViewClicked(view, this);
        if (!PrefsHelper.isLoggedIn(this)) {
            openLoginPopup();
        } else if (!hasPendingRequest.booleanValue()) {
            startActivity(new Intent(this, NotificationList.class));
        } else {
            startActivity(new Intent(this, SearchPlayerActivity.class));
        }
    }

    public void Logout(View view) {
        AppUtils.onViewClicked(view, this);
        if (!PrefsHelper.isLoggedIn(this)) {
            openLoginPopup();
        } else {
            AppUtils.logout(this);
        }
    }

    public void Settings(View view) {
        AppUtils.onViewClicked(view, this);
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.open_next, R.anim.close_next);
    }

    public void StartQuiz(View view) {
        if (!PrefsHelper.isLoggedIn(this)) {
            openLoginPopup();
        } else {
            startActivity(new Intent(this, DailyActivity.class).putExtra("fromQue", "daily"));
        }
    }

    public void UserProfile(View view) {
        if (!PrefsHelper.isLoggedIn(this)) {
            openLoginPopup();
        } else {
            openProfile();
        }
    }

    @Override
    public void openLoginPopup() {
        startActivity(new Intent(getApplicationContext(), LoginPopup.class));
    }

    /**
     * Lowercases the code and writes it into this activity's resource configuration. onCreate
     * calls it before inflating the layout, so the layout's strings resolve in that language.
     */
    private void setLocale(String str) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // setLocale exists from API 17; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(str.toLowerCase()));
        } else {
            configuration.locale = new Locale(str.toLowerCase());
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * When lang_mode is on, sets the global category, name and max level that LevelActivity reads.
     * Language "2" gets id 4 and language "1" gets id 11. Any other language, or lang_mode off,
     * leaves the Constants unchanged from earlier.
     */
    private void startHimQuiz() {
        if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                Constants.categoryId = 4;
                Constants.categoryName = "Celebrity";
                Constants.maxLevel = 10;
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                Constants.categoryId = 11;
                Constants.categoryName = "TestHim-FR";
                Constants.maxLevel = 10;
            }
        }
        Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra("fromQue", "cate");
        startActivity(intent);
    }

    /**
     * Same flow as startHimQuiz with different categories: language "2" gets id 3 and language "1"
     * gets id 10.
     */
    private void startHerQuiz() {
        if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                Constants.categoryId = 3;
                Constants.categoryName = "Geography";
                Constants.maxLevel = 10;
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                Constants.categoryId = 10;
                Constants.categoryName = "TestHer-FR";
                Constants.maxLevel = 10;
            }
        }
        Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra("fromQue", "cate");
        startActivity(intent);
    }

    /**
     * Runs requireLogin first, so a logged-out user is sent to login even from onStop or
     * onDestroy.
     */
    public void setUserOffline() {
        requireLogin();
        // partnerId is compared against the literal text "null", not a null reference. A user
        // stored under id "6", or one without a partner, never had the listener attached, so
        // nothing is written for them.
        if (PrefsHelper.getString("userId", getApplicationContext()) != null && !PrefsHelper.getString("userId", getApplicationContext()).equals("6") && !PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
            DatabaseReference databaseReference = this.databaseRef;
            if (databaseReference != null) {
                String uid = this.firebaseUid;
                // connectionListener is not cleared afterwards. onStop followed by onDestroy
                // therefore writes "0" and removes the listener twice.
                if (!(uid == null || uid.isEmpty() || this.connectionListener == null)) {
                    databaseReference.child(this.firebaseUid).child("isConnect").setValue("0");
                    this.databaseRef.removeEventListener(this.connectionListener);
                }
            }
        }
    }

    /**
     * Fetches one user's record. If the id equals the stored partnerId, the reply fills the
     * player-2 views and the partner fields of the session. Any other id is treated as this user's
     * own record. Because of that split, the own and partner requests can arrive in either order.
     */
    public void loadPlayerInfo(final String userId) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    if (!reply.getBoolean("error")) {
                        JSONObject data = reply.getJSONObject("data");
                        // The reply carries no id of its own, so the userId captured by this
                        // request decides which side it fills.
                        if (userId.equals(PrefsHelper.getString("partnerId", getApplicationContext()))) {
                            player2NameText.setText(data.getString("name"));
                            player2Image.setImageUrl(data.getString("profile"), imageLoader);
                            LoginActivity.userSession.updatePartnerNameAndGender(Integer.valueOf(data.getString("gender")), data.getString("name"));
                            LoginActivity.userSession.setPathImgPartner(data.getString("profile"));
                        } else {
                            PrefsHelper.setValue("profile", data.getString("profile"), MainActivity.this);
                            updateOwnProfile();
                            // The player's gender decides which text view shows which score. For
                            // gender "1", coinText gets score_male and scoreText gets
                            // score_female; any other gender swaps them. This matches the colors
                            // set in updatePlayerViews.
                            if (PrefsHelper.getString("gender", MainActivity.this).equals("1")) {
                                scoreText.setText(" " + data.getString("score_female"));
                                coinText.setText(" " + data.getString("score_male"));
                            } else {
                                coinText.setText(" " + data.getString("score_female"));
                                scoreText.setText(" " + data.getString("score_male"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put(Constants.accessKeyName, Constants.quizKey);
                hashMap.put(Constants.getUserByIdAction, "1");
                hashMap.put(Constants.idParam, userId);
                return hashMap;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Reloads the logged-in user's record. A disabled account is logged out and sent to login.
     * Otherwise the coin total is stored, and the FCM token is re-saved when it differs from the
     * stored one.
     */
    public void fetchUserData() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    if (!reply.getBoolean("error")) {
                        JSONObject data = reply.getJSONObject("data");
                        // A status equal to Constants.zeroValue ends the session: it clears prefs,
                        // signs out of Firebase, opens LoginActivity and finishes this screen.
                        if (data.getString(Constants.statusParam).equals(Constants.zeroValue)) {
                            PrefsHelper.clearSession(getApplicationContext());
                            FirebaseAuth.getInstance().signOut();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        // Stored globally for other screens. A coins value that is not numeric
                        // throws NumberFormatException here.
                        Constants.totalCoins = Integer.parseInt(data.getString(Constants.coinsParam));
                        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                String token = instanceIdResult.getToken();
                                // The token is saved only when it changed, so a repeat launch with
                                // the same token sends nothing.
                                if (!token.equals(PrefsHelper.getString("fcm", getApplicationContext()))) {
                                    AppUtils.saveFcmToken(getApplicationContext(), token);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put(Constants.accessKeyName, Constants.quizKey);
                hashMap.put(Constants.getUserByIdAction, "1");
                hashMap.put(Constants.idParam, PrefsHelper.getString("userId", getApplicationContext()));
                return hashMap;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Prepares the language picker with a transparent window background and hands its list to
     * AppUtils. It does not show the dialog; the language menu item shows it.
     */
    public void showLanguageDialog(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        View dialogView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.language_dialog, null);
        builder.setView(dialogView);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.languageDialog = builder.create();
        this.languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        AppUtils.setupLanguageList(recyclerView, activity, activity, this.languageDialog);
    }

    /**
     * Refreshes both player panels and the drawer greeting. There are three paths: the locally
     * stored session when userId is "6", server lookups when a network is available, and otherwise
     * only the default names set first.
     */
    public void updatePlayerViews() {
        // The default names set here stay in place when neither branch below runs.
        this.player1NameText.setText(getString(R.string.player_1));
        this.player2NameText.setText(getString(R.string.player_2));
        this.player1Image.setImageUrl("removed", this.imageLoader);
        this.player2Image.setImageUrl("removed", this.imageLoader);
        DrawerActivity.profileImage.setImageUrl("removed", this.imageLoader);
        // This path reads only LoginActivity.userSession and scoreHelper and makes no network
        // call.
        if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
            String player1ImagePath = LoginActivity.userSession.getPathImgAccount();
            String player2ImagePath = LoginActivity.userSession.getPathImgPartner();
            // Gender 1 gives player 1 the male colors and icon and player 2 the female ones; any
            // other value swaps them. An empty image path falls back to the stock icon, and a
            // non-empty path is loaded as a local file URI.
            if (LoginActivity.userSession.getGender() == 1) {
                coinText.setText(" " + LoginActivity.scoreHelper.getMaleScore());
                scoreText.setText(" " + LoginActivity.scoreHelper.getFemaleScore());
                coinText.setTextColor(getResources().getColor(R.color.male_turn));
                scoreText.setTextColor(getResources().getColor(R.color.female_turn));
                player1NameText.setTextColor(getResources().getColor(R.color.male_turn));
                player2NameText.setTextColor(getResources().getColor(R.color.female_turn));
                malePointImage.setImageResource(R.drawable.point_male);
                femalePointImage.setImageResource(R.drawable.point);
                if (player1ImagePath.isEmpty()) {
                    player1Image.setImageDrawable(getResources().getDrawable(R.drawable.mr_icon));
                    DrawerActivity.profileImage.setDefaultImageResId(R.drawable.mr_icon);
                }
                if (player2ImagePath.isEmpty()) {
                    player2Image.setImageDrawable(getResources().getDrawable(R.drawable.ms_icon));
                }
            } else {
                scoreText.setText(" " + LoginActivity.scoreHelper.getMaleScore());
                coinText.setText(" " + LoginActivity.scoreHelper.getFemaleScore());
                coinText.setTextColor(getResources().getColor(R.color.female_turn));
                scoreText.setTextColor(getResources().getColor(R.color.male_turn));
                player1NameText.setTextColor(getResources().getColor(R.color.female_turn));
                player2NameText.setTextColor(getResources().getColor(R.color.male_turn));
                malePointImage.setImageResource(R.drawable.point);
                femalePointImage.setImageResource(R.drawable.point_male);
                if (player1ImagePath.isEmpty()) {
                    player1Image.setImageDrawable(getResources().getDrawable(R.drawable.ms_icon));
                    DrawerActivity.profileImage.setDefaultImageResId(R.drawable.ms_icon);
                }
                if (player2ImagePath.isEmpty()) {
                    player2Image.setImageDrawable(getResources().getDrawable(R.drawable.mr_icon));
                }
            }
            player1NameText.setText(LoginActivity.userSession.getName());
            player2NameText.setText(LoginActivity.userSession.getPartnerName());
            // The drawer avatar follows player 1 and reuses the same file URI.
            if (!player1ImagePath.isEmpty()) {
                Uri imageUri = Uri.fromFile(new File(player1ImagePath));
                player1Image.setImageURI(imageUri);
                DrawerActivity.profileImage.setImageURI(imageUri);
            }
            if (!player2ImagePath.isEmpty()) {
                Uri imageUri = Uri.fromFile(new File(player2ImagePath));
                player2Image.setImageURI(imageUri);
            }
        } else if (AppUtils.isNetworkAvailable(this)) {
            loadPlayerInfo(PrefsHelper.getString("userId", getApplicationContext()));
            // The partner lookup runs only when a partner id is stored, meaning it is not the
            // literal "null".
            if (!PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
                loadPlayerInfo(PrefsHelper.getString("partnerId", getApplicationContext()));
            }
            if (PrefsHelper.getString("gender", getApplicationContext()).equals("1")) {
                this.coinText.setTextColor(getResources().getColor(R.color.male_turn));
                this.scoreText.setTextColor(getResources().getColor(R.color.female_turn));
                this.player1NameText.setTextColor(getResources().getColor(R.color.male_turn));
                this.player2NameText.setTextColor(getResources().getColor(R.color.female_turn));
                this.malePointImage.setImageResource(R.drawable.point_male);
                this.femalePointImage.setImageResource(R.drawable.point);
            } else {
                this.coinText.setTextColor(getResources().getColor(R.color.female_turn));
                this.scoreText.setTextColor(getResources().getColor(R.color.male_turn));
                this.player1NameText.setTextColor(getResources().getColor(R.color.female_turn));
                this.player2NameText.setTextColor(getResources().getColor(R.color.male_turn));
                this.malePointImage.setImageResource(R.drawable.point);
                this.femalePointImage.setImageResource(R.drawable.point_male);
            }
            // With no partner on the server, player 2 comes from the session's partner name and
            // any local image path. The gender-based icon is shown first as the fallback.
            if (PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
                String player2ImagePath = LoginActivity.userSession.getPathImgPartner();
                player2NameText.setText(LoginActivity.userSession.getPartnerName());
                if (PrefsHelper.getString("gender", getApplicationContext()).equals("1")) {
                    player2Image.setImageDrawable(getResources().getDrawable(R.drawable.ms_icon));
                } else {
                    player2Image.setImageDrawable(getResources().getDrawable(R.drawable.mr_icon));
                }
                if (!player2ImagePath.isEmpty()) {
                    Uri imageUri = Uri.fromFile(new File(player2ImagePath));
                    player2Image.setImageURI(imageUri);
                }
            } else {
                // The connect button starts in the "incorrect" tint. The battle-room listener
                // switches it to "online" while the partner is connected.
                connectButton = (FloatingActionButton) findViewById(R.id.connectSign2);
                connectButton.setVisibility(View.VISIBLE);
                connectButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.incorrect)));
                // initFirebaseConnection throws a NullPointerException when no Firebase user is
                // signed in. This catch logs it and leaves the button in its starting tint.
                try {
                    initFirebaseConnection();
                } catch (Exception e) {
                    Log.e("Erreur FireBase Main", String.valueOf(e.getMessage()));
                }
            }
        }
        // The greeting is built right away from player 1's current text. In the network path, the
        // server reply that renames player 1 arrives later and updateOwnProfile renews it.
        DrawerActivity.nameText.setText(getString(R.string.hello) + this.player1NameText.getText());
    }

    /**
     * Loads this user's details from prefs and attaches a value listener on the whole battle-room
     * node. onResume calls this again through updatePlayerViews, so the previous listener is
     * removed before the new one is attached.
     */
    public void initFirebaseConnection() {
        // requireNonNull makes a missing Firebase user fail here, before any field or listener is
        // changed.
        this.firebaseUid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        this.currentUserId = PrefsHelper.getString("userId", getApplicationContext());
        this.userName = PrefsHelper.getString("name", getApplicationContext());
        this.profileUrl = PrefsHelper.getString("profile", getApplicationContext());
        this.databaseRef = FirebaseDatabase.getInstance().getReference(Constants.battleRoomKey);
        PendingIntent.getActivity(this, 0, new Intent(this, SearchPlayerActivity.class), 0);
        // A null or empty stored profile URL is replaced by a default avatar URL, so the image
        // field written to the database is never empty.
        if (this.profileUrl == null || profileUrl.isEmpty()) {
            this.profileUrl = "https://quiz-app.example/uploads/profile/avatar.jpg";
        }
        this.userInfo = new PlayerProfile(this.currentUserId, this.userName, this.profileUrl, "0", PrefsHelper.getLanguageId(getApplicationContext()), "0", "1", PrefsHelper.getString("gender", this));
        // Without this removal, each resume would stack another listener on the same node.
        if (this.connectionListener != null) {
            this.databaseRef.removeEventListener(this.connectionListener);
        }
        // A listener on the parent node receives a snapshot of every user entry, so it reruns
        // whenever any player's entry changes, not only this user's.
        this.connectionListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                {
                    // The first time, the whole profile object is written. Later passes update
                    // single fields, so any other children already in the entry, such as
                    // "request", are kept.
                    if (!dataSnapshot.child(MainActivity.this.firebaseUid).exists()) {
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).setValue(MainActivity.this.userInfo);
                    } else {
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).child(Constants.imageParam).setValue(MainActivity.this.profileUrl);
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).child("isConnect").setValue("1");
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).child("gender").setValue(PrefsHelper.getString("gender", MainActivity.this));
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).child(Constants.langIdKey).setValue(PrefsHelper.getLanguageId(getApplicationContext()));
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).child(Constants.nameKey).setValue(MainActivity.this.userName);
                        MainActivity.this.databaseRef.child(MainActivity.this.firebaseUid).child(Constants.userIdKey).setValue(MainActivity.this.currentUserId);
                        // The request child counts as empty when it is missing or equals the
                        // String "0". Any other value, including a number stored as 0, lights the
                        // notification icon and sets hasPendingRequest.
                        if (dataSnapshot.child(MainActivity.this.firebaseUid).child("request").getValue() == null || dataSnapshot.child(MainActivity.this.firebaseUid).child("request").getValue().equals("0")) {
                            MainActivity.this.notificationImage.setImageResource(R.drawable.notification);
                            MainActivity.hasPendingRequest = Boolean.FALSE;
                        } else {
                            MainActivity.this.notificationImage.setImageResource(R.drawable.notification_on);
                            MainActivity.hasPendingRequest = Boolean.TRUE;
                        }
                    }
                    // The tint is reset on every pass, so the loop below decides online status
                    // from the current snapshot alone. For example, a partner entry whose userId
                    // equals the stored partnerId and whose isConnect is "1" turns the button to
                    // the online color.
                    MainActivity.this.connectButton.setBackgroundTintList(ColorStateList.valueOf(MainActivity.this.getResources().getColor(R.color.incorrect)));
                    // the partner is online when its entry is marked as connected
                    for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                        if (userSnapshot.exists() && userSnapshot.child(Constants.userIdKey).getValue() != null && userSnapshot.child(Constants.userIdKey).getValue().toString().equals(PrefsHelper.getString("partnerId", MainActivity.this)) && userSnapshot.child("isConnect").getValue() != null && userSnapshot.child("isConnect").getValue().toString().equals("1")) {
                            MainActivity.this.connectButton.setBackgroundTintList(ColorStateList.valueOf(MainActivity.this.getResources().getColor(R.color.online)));
                        }
                    }
                }
            }
        };
        // Firebase delivers the current data once right away and then again after every change, so
        // the entry is created or refreshed as soon as the listener is attached.
        this.databaseRef.addValueEventListener(this.connectionListener);
    }

    public void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Posts a signup for the given account. On success it stores the returned user data, restarts
     * this screen as a new task, and writes a short profile under "user" for the current Firebase
     * uid. A server error shows its message as a toast.
     */
    public void registerUser(final String firebaseId, final String friendsCode, final String referCode, final String displayName, final String email, final String photoUrl, final String loginType) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject reply = new JSONObject(response);
                    // getString turns a JSON boolean into its text, so both false and "false"
                    // match here.
                    if (reply.getString("error").equals("false")) {
                        JSONObject data = reply.getJSONObject("data");
                        // A status equal to zeroValue falls through to the silent return below,
                        // with nothing saved and no toast.
                        if (!data.getString(Constants.statusParam).equals(Constants.zeroValue)) {
                            PrefsHelper.saveUserData(getApplicationContext(), data.getString(Constants.userIdParam), data.getString(Constants.nameParam), data.getString(Constants.emailParam), data.getString(Constants.genderParam), data.getString(Constants.profileParam), data.getString("id_partner"), referCode);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("type", "default");
                            // The new home screen replaces the whole task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // finish() does not stop this method, so the Firebase write below
                            // still runs after the restart is requested.
                            startActivity(intent);
                            finish();
                            PlayerProfile playerProfile = new PlayerProfile(data.getString(Constants.nameParam), data.getString(Constants.emailParam), data.getString(Constants.userIdParam));
                            FirebaseDatabase.getInstance().getReference("user").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(playerProfile).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                }
                            });
                            return;
                        }
                        return;
                    }
                    // Reached only when error is not "false"; the server's message is shown as is.
                    Toast.makeText(getApplicationContext(), reply.getString("message"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put(Constants.accessKeyName, Constants.quizKey);
                hashMap.put(Constants.userSignupAction, "1");
                hashMap.put(Constants.emailParam, email);
                hashMap.put(Constants.firebaseIdParam, firebaseId);
                hashMap.put(Constants.nameParam, displayName);
                hashMap.put(Constants.profileParam, photoUrl);
                hashMap.put(Constants.fcmIdParam, fcmToken);
                hashMap.put(Constants.typeParam, loginType);
                hashMap.put(Constants.genderParam, "0");
                hashMap.put(Constants.referCodeParam, referCode);
                hashMap.put(Constants.friendsCodeParam, friendsCode);
                // The address comes from the Wi-Fi connection info, formatted from its IPv4
                // integer.
                hashMap.put(Constants.ipAddressParam, Formatter.formatIpAddress(((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress()));
                return hashMap;
            }
        };
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are ignored after the superclass handles them.
        if (requestCode == this.signInRequestCode) {
            Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when the Google sign-in failed. The exception is
                // only printed, and firebaseSignIn is not called.
                firebaseSignIn(signedInAccountFromIntent.getResult(ApiException.class));
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation before leaving. "Yes" runs the default back handling and "No" just
     * closes the dialog.
     */
    @Override
    public void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.back_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the app-wide locale before requireLogin and before the lang_mode override below.
        // Running it ahead of the inflate call keeps the layout's text in the chosen language.
        AppUtils.setLocale(this);
        requireLogin();
        if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                setLocale("en");
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                setLocale("fr");
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("3")) {
                setLocale("de");
            }
        }
        // The layout goes into the content frame inherited from DrawerActivity, so every
        // findViewById below depends on this inflate happening first.
        getLayoutInflater().inflate(R.layout.activity_main, contentFrame);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        this.dividerView = findViewById(R.id.divider);

        logoImage = (ImageView) findViewById(R.id.logo_main);
        this.coinText = (TextView) findViewById(R.id.tvTtlCoin);
        this.scoreText = (TextView) findViewById(R.id.tvTtlScore);
        this.femalePointImage = (ImageView) findViewById(R.id.img_point_female);
        this.malePointImage = (ImageView) findViewById(R.id.img_point_male);
        this.playMaleImage = (ImageView) findViewById(R.id.play_male);
        this.playFemaleImage = (ImageView) findViewById(R.id.play_female);
        this.rateUsImage = (ImageView) findViewById(R.id.rate_us_img);
        this.shareAppImage = (ImageView) findViewById(R.id.share_app_img);
        this.rateUsLayout = (RelativeLayout) findViewById(R.id.rateUS);
        this.mainLogoLayout = (RelativeLayout) findViewById(R.id.mainLogo);
        this.notificationImage = (ImageView) findViewById(R.id.img_noti);
        this.accountImage = (ImageView) findViewById(R.id.img_accou);
        this.quizImage = (ImageView) findViewById(R.id.imgQuiz);
        this.searchLayout = (LinearLayout) findViewById(R.id.tvSearchLyt);

        Animation mZoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
        quizImage.startAnimation(mZoomAnimation);
        this.playOnlineLayout = (RelativeLayout) findViewById(R.id.play_online);
        this.player1NameText = (TextView) findViewById(R.id.tv_player1_name);
        this.player1Image = (NetworkImageView) findViewById(R.id.imgPlayer1);
        this.player2NameText = (TextView) findViewById(R.id.tv_player2_name);
        this.player2Image = (NetworkImageView) findViewById(R.id.imgPlayer2);
        this.midScreenLayout = (LinearLayout) findViewById(R.id.midScreen);
        this.alertText = (TextView) findViewById(R.id.tvAlert);
        this.logoutImage = (ImageView) findViewById(R.id.imgLogout);
        this.playText = (TextView) findViewById(R.id.tvPlay);

        this.playOnlineLayout.setOnClickListener(this);
        this.playFemaleImage.setOnClickListener(this);
        this.playMaleImage.setOnClickListener(this);
        this.rateUsImage.setOnClickListener(this);
        this.shareAppImage.setOnClickListener(this);

        // Falls back to the literal "token" so the fcm parameter sent by registerUser is never
        // null.
        this.fcmToken = PrefsHelper.getFcmToken(getApplicationContext());
        if (this.fcmToken == null) {
            this.fcmToken = "token";
        }
        getSharedPreferences("setting_quiz_pref", MODE_PRIVATE);
        this.launchMode = "default";

        if (!this.launchMode.equals("null") && this.launchMode.equals("category")) {
            Constants.maxLevel = Integer.parseInt(getIntent().getStringExtra("maxLevel"));
            Constants.categoryId = Integer.parseInt(getIntent().getStringExtra("cateId"));
            startActivity(getIntent().getStringExtra("no_of").equals("0") ? new Intent(this, LevelActivity.class) : new Intent(this, SubcategoryActivity.class));
        }

        // Without a network, the screen skips both the language dialog and the user refresh, and
        // the language menu item has no dialog to show.
        if (AppUtils.isNetworkAvailable(this)) {
            if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
                showLanguageDialog(this);
            }
            if (PrefsHelper.isLoggedIn(getApplicationContext())) {
                logoutImage.setImageResource(R.drawable.ic_logout);
                fetchUserData();
            } else {
                logoutImage.setImageResource(R.drawable.ic_logout);
            }
        }
        // onResume runs right after onCreate and calls updatePlayerViews again when online, so a
        // fresh start issues the player lookups twice.
        updatePlayerViews();
        // Two fixed games are listed. Their list positions, 0 and 1, become the "Game" extra that
        // SearchPlayerActivity receives.
        this.gameList = new ArrayList<>();
        GameItem quizItem = new GameItem();
        quizItem.setName(getString(R.string.game1));
        quizItem.setImageRes(R.drawable.game1);
        quizItem.setCategoryText(" 6 " + getString(R.string.categories));
        gameList.add(quizItem);
        GameItem truthDareItem = new GameItem();
        truthDareItem.setName(getString(R.string.game2));
        truthDareItem.setImageRes(R.drawable.truth_dare);
        truthDareItem.setCategoryText(" 3 " + getString(R.string.categories));
        gameList.add(truthDareItem);
        this.gameRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewGame);
        this.gameRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.gameAdapter = new GameAdapter(this, this.gameList);
        this.gameRecyclerView.setAdapter(this.gameAdapter);

        // Localized button images are shown only in lang_mode, for languages "2" and "1". Other
        // cases keep the layout's own images.
        if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("2")) {
                playFemaleImage.setImageResource(R.drawable.play_female);
                playMaleImage.setImageResource(R.drawable.play_male);
                rateUsImage.setImageResource(R.drawable.rate_us);
                shareAppImage.setImageResource(R.drawable.share_en);
            }
            if (PrefsHelper.getLanguageId(getApplicationContext()).equals("1")) {
                playFemaleImage.setImageResource(R.drawable.play_female_fr);
                playMaleImage.setImageResource(R.drawable.play_male_fr);
                rateUsImage.setImageResource(R.drawable.rate_us_fr);
                shareAppImage.setImageResource(R.drawable.share_fr);
            }
        }

        // drawerToggle and drawerLayout come from DrawerActivity. The toggle ties the hamburger
        // icon on this toolbar to the drawer.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.drawer_open, R.string.drawer_close) {
        };
        this.drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorTextToolbar));

        AnimationUtils.loadAnimation(this, R.anim.fade);
        moveAnimation = AnimationUtils.loadAnimation(this, R.anim.move);
        AnimationUtils.loadAnimation(this, R.anim.move_inver);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A launch carrying the Google sign-in result sends its own intent through the normal
        // result path, which reaches firebaseSignIn.
        if ("signin".equals(getIntent().getStringExtra("type"))) {
            onActivityResult(signInRequestCode, RESULT_OK, getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setUserOffline();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the language item is handled here. It does nothing when the dialog was never built,
        // which happens when the screen resumed without a network.
        if ((menuItem.getItemId() != R.id.language)) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (languageDialog != null) {
            languageDialog.show();
        }
        return true;
    }

    @Override
    protected void onPause() {
        AppController.onAppPaused();
        super.onPause();
    }

    /**
     * Shows the language item only while lang_mode is true. onResume's invalidateOptionsMenu
     * triggers this again, but checkAppVersion's reply arrives later, so a new lang_mode value
     * shows only at the next menu preparation.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean lang_mode = PrefsHelper.getBoolean("lang_mode", getApplicationContext());
        MenuItem findItem = menu.findItem(R.id.language);
        if (lang_mode) {
            findItem.setVisible(true);
        } else {
            findItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        requireLogin();
        // Every online resume refreshes the players, reattaches the battle-room listener and
        // re-requests the settings. Offline, only the login check and AppController's resume call
        // run.
        if (AppUtils.isNetworkAvailable(this)) {
            updatePlayerViews();
            AppUtils.setOnlineStatus(getApplicationContext());
            checkAppVersion(this);
            if (PrefsHelper.getBoolean("lang_mode", getApplicationContext())) {
                showLanguageDialog(this);
            }
            invalidateOptionsMenu();
            PrefsHelper.isLoggedIn(this);
        }
        AppController.onAppResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks this user disconnected in the battle room whenever the screen leaves view.
        // onResume then reconnects it through updatePlayerViews.
        setUserOffline();
        System.out.println("===stop call");
    }

    /**
     * Copies the stored name and profile URL into the drawer, the player-1 panel and the session.
     * loadPlayerInfo stores the profile URL just before calling this, but the name is read from
     * prefs, not from the reply.
     */
    public void updateOwnProfile() {
        if (AppUtils.isNetworkAvailable(this) && !PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
            profileUrl = PrefsHelper.getString("profile", getApplicationContext());
            DrawerActivity.profileImage.setImageUrl(profileUrl, this.imageLoader);
            this.userName = PrefsHelper.getString("name", getApplicationContext());
            this.player1NameText.setText(this.userName);
            DrawerActivity.nameText.setText(getString(R.string.hello) + this.userName);
            player1Image.setImageUrl(profileUrl, this.imageLoader);
            LoginActivity.userSession.updateNameAndGender(Integer.valueOf(PrefsHelper.getString("gender", getApplicationContext())), this.userName);
            LoginActivity.userSession.setPathImgAccount(this.profileUrl);
        }
    }

    public void showProgressDialog() {
        // Created once and reused, so repeated sign-in attempts show the same dialog.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getString(R.string.loading));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The female play button leads to startHimQuiz and the male button to startHerQuiz. Both
        // require login first.
        if (id == R.id.play_female) {
            AppUtils.onViewClicked(view, this);
            if (!PrefsHelper.isLoggedIn(this)) {
                openLoginPopup();
                return;
            }
            startHimQuiz();
        } else if (id == R.id.play_male) {
            AppUtils.onViewClicked(view, this);
            if (!PrefsHelper.isLoggedIn(this)) {
                openLoginPopup();
                return;
            }
            startHerQuiz();
        } else if (id == R.id.rate_us_img) {
            AppUtils.onViewClicked(view, this);
            playOnline();
        } else if (id == R.id.play_online) {
            playOnline();
        } else if (id == R.id.share_app_img) {
            AppUtils.onViewClicked(view, this);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The share text and link are set only by checkAppVersion's reply. Before that reply
            // they hold whatever values Constants started with.
            intent.putExtra(Intent.EXTRA_TEXT, Constants.shareAppText + " " + Constants.playStoreUrlPrefix);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        }
    }

}
