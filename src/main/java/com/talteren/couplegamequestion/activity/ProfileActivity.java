/*
 * Shows and edits the signed-in user's profile and the partner's profile, with two cards acting as
 * tabs that swap which panel is visible. For user id "6" everything is read from and written to
 * LoginActivity.userSession on the device. For any other user, onCreate calls fetchUserProfile,
 * which fills the account panel and then either loads the linked partner through
 * fetchPartnerProfile or opens the find-partner form. The update button sends name and gender
 * through updateAccountProfile, which re-fetches on success, and findPartner links a partner by
 * email and also re-fetches. A photo goes through the system picker and the cropper, then is
 * either shown locally or posted by UploadProfileImageTask. The fields accountGender,
 * partnerGender, isAccountMode and imageUri carry state between listeners, server callbacks and
 * the activity-result callback.
 */
package com.talteren.couplegamequestion.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import app.config.Constants;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.talteren.couplegamequestion.helper.AudienceProgress;
import com.talteren.couplegamequestion.helper.CircleImageView;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.ProgressRequestBody;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state sits in public fields bound in onCreate, so every method here assumes onCreate
 * has already run.
 */
public class ProfileActivity extends AppCompatActivity {
    public ProgressBar progressBar;
    Toolbar toolbar;
    File imageFile;
    long contentLength;
    /**
     * Holds the displayed gender text (the male or female string resource), not a code; the update
     * click turns it into "1" for male or "0" for anything else, including this empty start value.
     */
    public String partnerGender = "";
    /**
     * Request code that onRequestPermissionsResult matches against before it reacts.
     */
    public int permissionRequestCode = 2;
    /**
     * Same form as partnerGender: the displayed male or female text, set by the dropdown, the
     * fetch and populateAccountFields.
     */
    public String accountGender = "";
    public EditText nameEdit;
    public EditText partnerEmailEdit;
    public EditText partnerNameEdit;
    public RelativeLayout mainLayout;
    public LinearLayout EmailAccountLayout;
    public LinearLayout EmailPartnerLayout;
    public LinearLayout namePartnerLayout;
    public RelativeLayout partnerImageLayout;
    public LinearLayout accountprofil, partnerprofil, partnerLocalProfil;
    public TextView emailText;
    public TextView accountText;
    public TextView partnerText;
    public TextView findPartnerText;
    public TextInputLayout tvGenderAccount;
    public TextInputLayout tvGenderPartner;
    public AutoCompleteTextView filledExposedDropdown;
    public AutoCompleteTextView filledExposedDropdownPartner;
    public CircleImageView profileAccImage;
    public CircleImageView profileLocalImage;
    public FloatingActionButton fabProfile;
    public FloatingActionButton fabProfilePartner;
    public CardView myAccount;
    public CardView yourPartner;
    public ImageView profileAccGenderImg;
    public ImageView profilePartGenderImg;
    public ExtendedFloatingActionButton tvUpdate;
    public TextView partnerInfoText;
    public TextView updateText;
    /**
     * One shared loader from the AppController singleton, passed to every setImageUrl call on the
     * circle image views.
     */
    public ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    public AudienceProgress progress;
    /**
     * Chooses which picture a finished crop belongs to: true for the account, false for the
     * partner. Each photo button sets it just before the picker opens, and onActivityResult reads
     * it after the crop returns.
     */
    public Boolean isAccountMode = true;
    /**
     * Cropped image location, kept in a field because UploadProfileImageTask takes no arguments
     * and reads it from here on its background thread.
     */
    Uri imageUri;
    /**
     * Request code for the gallery pick; onActivityResult compares against it to start the crop
     * step.
     */
    public static int RESULT_LOAD_IMG = 110;
    /**
     * Written by the upload task from imageUri; the populate methods use their own local variable
     * of the same name.
     */
    private String imagePath = null;

    /**
     * Takes a View so the layout can bind it as a click handler; it only asks for confirmation,
     * and the logout itself happens in the dialog's Yes button.
     */
    public void Logout(View view) {
        showLogoutDialog();
    }

    public void UserStatistics(View view) {
        startActivity(new Intent(getApplicationContext(), UserStatistics.class));
    }

    public void LeaderBoard(View view) {
        startActivity(new Intent(getApplicationContext(), LeaderBoardActivity.class));
    }

    public void Bookmarks(View view) {
        startActivity(new Intent(getApplicationContext(), BookmarkList.class));
    }

    public void InviteFriend(View view) {
        startActivity(new Intent(getApplicationContext(), InviteFriendActivity.class));
    }

    /**
     * Asks the server to link the partner with the given email to this user. On success the form
     * is hidden and the whole profile is fetched again, so the partner panel is rebuilt through
     * fetchUserProfile and then fetchPartnerProfile. A server error only shows a "not found"
     * toast, and a network failure only hides the progress bar. When offline, an indefinite
     * snackbar's Retry calls this method again with the same captured email.
     */
    public void findPartner(String partnerEmail) {
        if (AppUtils.isNetworkAvailable(ProfileActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing "error" key throws JSONException, which is only logged; the
                        // progress bar is already hidden by then.
                        boolean error = object.getBoolean("error");
                        String message = object.getString("message");
                        if (!error) {
                            Toast.makeText(ProfileActivity.this, R.string.msg_partner_found, Toast.LENGTH_LONG).show();
                            EmailPartnerLayout.setVisibility(View.GONE);
                            findPartnerText.setVisibility(View.GONE);
                            // Reloads from the stored user id so that the new partner link
                            // returned by the server drives the partner panel.
                            fetchUserProfile(PrefsHelper.getString("userId", getApplicationContext()));
                        } else {
                            Toast.makeText(ProfileActivity.this, R.string.msg_partner_not_found, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the body, so the id and email are read
                    // from PrefsHelper at send time, not when findPartner was called.
                    Map<String, String> map = new HashMap<>();
                    map.put(Constants.accessKeyName, Constants.quizKey);
                    map.put("find_partner", "1");
                    map.put("UserId", PrefsHelper.getString("userId", ProfileActivity.this));
                    map.put(Constants.emailParam, PrefsHelper.getString("email", ProfileActivity.this));
                    map.put("emailpartner", partnerEmail);
                    return map;
                }
            };

            // Adding request to request queue
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(postRequest);
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(getString(R.string.retry), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    findPartner(partnerEmail);
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
    }

    /**
     * Fills the partner panel from the local session. A non-empty stored image path shows that
     * file; an empty path shows a default icon chosen by gender. Partner gender 0 means female and
     * any other value means male, so a stored 1 gives the male text, the male icons and mr_icon
     * when there is no photo. It also sets partnerGender, which the update click later turns back
     * into a code.
     */
    public void populatePartnerFields() {
        partnerNameEdit.setText(LoginActivity.userSession.getPartnerName());
        String imagePath = LoginActivity.userSession.getPathImgPartner();
        // The network image is set with a fixed string first, so the local file or default icon
        // set below is what ends up shown.
        profileLocalImage.setImageUrl("removed", imageLoader);
        // getPathImgPartner must not return null, because isEmpty is called on the result here and
        // twice below.
        if (imagePath.isEmpty() != true) {
            Uri uri = Uri.fromFile(new File(imagePath));
            profileLocalImage.setImageURI(uri);
        }
        // Both branches assign this, so the gender badge below always gets an icon.
        int genderIconRes;
        if (LoginActivity.userSession.getPartnerGender() == 0) {
            filledExposedDropdownPartner.setText(getResources().getString(R.string.female), false);
            partnerGender = getString(R.string.female);
            tvGenderPartner.setStartIconDrawable(R.drawable.outline_female_24);
            genderIconRes = R.drawable.outline_female_24;
            if (imagePath.isEmpty() == true) {
                profileLocalImage.setImageDrawable(getResources().getDrawable(R.drawable.ms_icon));
            }
        } else {
            filledExposedDropdownPartner.setText(getResources().getString(R.string.male), false);
            partnerGender = getString(R.string.male);
            tvGenderPartner.setStartIconDrawable(R.drawable.outline_male_24);
            genderIconRes = R.drawable.outline_male_24;
            if (imagePath.isEmpty() == true) {
                profileLocalImage.setImageDrawable(getResources().getDrawable(R.drawable.mr_icon));
            }
        }
        profilePartGenderImg.setImageResource(genderIconRes);
    }

    /**
     * Loads the user record for userId and fills the account panel. Only gender comes from the
     * response: "1" is male and any other value is female. The image, email and name are taken
     * from PrefsHelper. The response's id_partner is then stored as "partnerId", and either the
     * partner record is fetched or the find-partner form is shown. If the server reports an error,
     * nothing is updated.
     */
    public void fetchUserProfile(final String userId) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    boolean error = object.getBoolean("error");
                    if (!error) {
                        JSONObject data = object.getJSONObject("data");
                        // Compared as a string, so a numeric 1 and a string "1" in the JSON both
                        // count as male, because getString turns numbers into text.
                        if (data.getString("gender").equals("1")) {
                            filledExposedDropdown.setText(getResources().getString(R.string.male), false);
                            accountGender = getString(R.string.male);
                            tvGenderAccount.setStartIconDrawable(R.drawable.outline_male_24);
                            profileAccGenderImg.setImageResource(R.drawable.outline_male_24);

                        } else {
                            filledExposedDropdown.setText(getResources().getString(R.string.female), false);
                            accountGender = getString(R.string.female);
                            profileAccGenderImg.setImageResource(R.drawable.outline_female_24);
                            tvGenderAccount.setStartIconDrawable(R.drawable.outline_female_24);
                        }
                        // Because the name and image come from preferences, callers that change
                        // them must write PrefsHelper before calling this, as updateAccountProfile
                        // and the upload task do.
                        profileAccImage.setImageUrl(PrefsHelper.getString("profile", ProfileActivity.this), imageLoader);
                        emailText.setText(PrefsHelper.getString("email", ProfileActivity.this));
                        nameEdit.setText(PrefsHelper.getString("name", ProfileActivity.this));
                        // org.json returns the text "null" from getString when the value is JSON
                        // null, so this test catches both an absent partner and a literal "null"
                        // string.
                        if (!data.getString("id_partner").equals("null")) {
                            PrefsHelper.setValue("partnerId", data.getString("id_partner"), ProfileActivity.this);
                            fetchPartnerProfile(data.getString("id_partner"));
                        } else {
                            // Stores the text "null" on purpose; onCreate and the update click
                            // test "partnerId" against that exact string to decide whether a
                            // partner is linked.
                            PrefsHelper.setValue("partnerId", data.getString("id_partner"), ProfileActivity.this);
                            findPartnerText.setVisibility(View.VISIBLE);
                            EmailPartnerLayout.setVisibility(View.VISIBLE);
                            // With no linked partner, the partner panel falls back to the locally
                            // kept partner name, gender and image.
                            populatePartnerFields();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put(Constants.accessKeyName, Constants.quizKey);
                map.put(Constants.getUserByIdAction, "1");
                map.put(Constants.idParam, userId);
                return map;
            }
        };

        // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Loads the linked partner's record with the same action as fetchUserProfile and switches the
     * partner panel to read-only. It hides the email form, the name field, the gender dropdown and
     * the partner photo button, then shows a one-line summary and the server image. For example, a
     * name X with gender "1" reads "X, " followed by the male string, with the male badge.
     */
    public void fetchPartnerProfile(final String id) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject object = new JSONObject(response);
                    boolean error = object.getBoolean("error");
                    if (!error) {
                        JSONObject data = object.getJSONObject("data");
                        partnerEmailEdit.setText(data.getString("email"));
                        EmailPartnerLayout.setVisibility(View.GONE);
                        findPartnerText.setVisibility(View.GONE);
                        partnerInfoText.setVisibility(View.VISIBLE);
                        tvGenderPartner.setVisibility(View.GONE);
                        namePartnerLayout.setVisibility(View.GONE);
                        fabProfilePartner.setVisibility(View.GONE);
                        // Female is the default, overridden only when gender is exactly "1".
                        String gender = getResources().getString(R.string.female);
                        profilePartGenderImg.setImageResource(R.drawable.outline_female_24);
                        if (data.getString("gender").equals("1")) {
                            gender = getResources().getString(R.string.male);
                            profilePartGenderImg.setImageResource(R.drawable.outline_male_24);

                        }
                        partnerInfoText.setText(data.getString("name") + ", " + gender);
                        profileLocalImage.setImageUrl(data.getString("profile"), imageLoader);
                        partnerImageLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put(Constants.accessKeyName, Constants.quizKey);
                map.put(Constants.getUserByIdAction, "1");
                map.put(Constants.idParam, id);
                return map;
            }
        };

        // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Account counterpart of populatePartnerFields, used for the local user "6". It hides the
     * email row and fills the name, gender and image from the session with the same rules: 0 means
     * female, anything else male, and an empty path uses a default icon.
     */
    public void populateAccountFields() {
        EmailAccountLayout.setVisibility(View.GONE);
        nameEdit.setText(LoginActivity.userSession.getName());
        String imagePath = LoginActivity.userSession.getPathImgAccount();
        profileAccImage.setImageUrl("removed", imageLoader);
        // getPathImgAccount must not return null, because isEmpty is called on it here and below.
        if (imagePath.isEmpty() != true) {
            Uri uri = Uri.fromFile(new File(imagePath));
            profileAccImage.setImageURI(uri);
        }
        int genderIconRes;
        if (LoginActivity.userSession.getGender() == 0) {
            filledExposedDropdown.setText(getResources().getString(R.string.female), false);
            accountGender = getString(R.string.female);
            tvGenderAccount.setStartIconDrawable(R.drawable.outline_female_24);
            genderIconRes = R.drawable.outline_female_24;
            if (imagePath.isEmpty() == true) {
                profileAccImage.setImageDrawable(getResources().getDrawable(R.drawable.ms_icon));
            }
        } else {
            filledExposedDropdown.setText(getResources().getString(R.string.male), false);
            accountGender = getString(R.string.male);
            tvGenderAccount.setStartIconDrawable(R.drawable.outline_male_24);
            genderIconRes = R.drawable.outline_male_24;
            if (imagePath.isEmpty() == true) {
                profileAccImage.setImageDrawable(getResources().getDrawable(R.drawable.mr_icon));
            }
        }
        profileAccGenderImg.setImageResource(genderIconRes);
    }

    /**
     * Reads the user id from preferences on each call, so a refresh after an update always uses
     * the current stored id.
     */
    public void fetchCurrentUserProfile() {
        fetchUserProfile(PrefsHelper.getString("userId", getApplicationContext()));
    }

    /**
     * Opens the image source dialog only when a network is available, including for the local-only
     * user "6"; otherwise a snackbar offers a retry that re-enters this method.
     */
    public void pickProfileImage() {
        if (AppUtils.isNetworkAvailable(ProfileActivity.this)) {
            showImageSourceDialog();
        } else {
            showNoInternetSnackbar();
        }
    }

    /**
     * Confirmation before logging out; it cannot be dismissed by tapping outside or pressing back.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.logout_warning));
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Order matters: the stored session is cleared and the sign-in provider signed out
                // before the login screen starts, so that screen sees no saved user.
                PrefsHelper.clearSession(ProfileActivity.this);
                LoginActivity.firebaseAuth.signOut();
                Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK;
                // the pair empties the back stack, so Back cannot return to this profile after
                // logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The gender must be a numeric string; the callers pass "1" or "0", and anything else makes
     * Integer.parseInt throw NumberFormatException. The result is whatever the session reports.
     */
    public boolean saveAccountLocally(String name, String gender) {

        return LoginActivity.userSession.updateNameAndGender(Integer.parseInt(gender), name);

    }

    /**
     * Same contract as saveAccountLocally, but it writes the partner's name and gender into the
     * session.
     */
    public boolean savePartnerLocally(String name, String gender) {

        return LoginActivity.userSession.updatePartnerNameAndGender(Integer.parseInt(gender), name);

    }

    /**
     * Sends the new name and gender code for the account identified by the stored email. The
     * server message is toasted whether or not it reports an error. On success, the name and
     * gender are written to preferences, the drawer greeting is updated, and the profile is
     * fetched again so the panel repaints from the new stored values. When offline, the retry
     * snackbar rebuilds the arguments from the fields at the time of the tap.
     */
    public void updateAccountProfile(final String name, final String gender) {
        if (AppUtils.isNetworkAvailable(ProfileActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.apiUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        boolean error = object.getBoolean("error");
                        String message = object.getString("message");
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (!error) {
                            // Written before fetchCurrentUserProfile because that fetch reads the
                            // name back from preferences and not from the response.
                            PrefsHelper.setValue("gender", gender, ProfileActivity.this);
                            PrefsHelper.setValue("name", name, ProfileActivity.this);
                            // DrawerActivity.nameText is a static view and must already exist
                            // here; the greeting is the hello string followed directly by the
                            // name.
                            DrawerActivity.nameText.setText(getString(R.string.hello) + name);
                            fetchCurrentUserProfile();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put(Constants.accessKeyName, Constants.quizKey);
                    // Gender goes out as the code "1" or "0" built by the caller, not as the
                    // displayed text.
                    map.put(Constants.updateProfileAction, "1");
                    map.put(Constants.emailParam, PrefsHelper.getString("email", ProfileActivity.this));
                    map.put(Constants.nameParam, name);
                    map.put(Constants.genderParam, gender);

                    return map;
                }
            };

            // Adding request to request queue
            AppController.getInstance().getRequestQueue().getCache().clear();
            AppController.getInstance().addToRequestQueue(postRequest);
        } else {
            showNoInternetRetrySnackbar();
        }
    }

    /**
     * Inflates the custom permission_dialog layout. The transparent window background lets the
     * layout's own shape show. Because the dialog is not cancelable, the ok view is the only way
     * to close it.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.permission_dialog, null);
        builder.setView(dialogLayout);

        TextView okayTextView = dialogLayout.findViewById(R.id.ok);


        AlertDialog dialog = builder.create();
        // getWindow is not null here because create() has already built the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setCancelable(false);

        okayTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void handlePermissionDenied(String permission, int message_id) {
    }

    /**
     * Handles the two-step photo flow. A gallery result starts the cropper with guidelines, a 1:1
     * aspect ratio and JPEG at quality 80. A crop result is then sent by mode: for user "6" the
     * cropped file is shown and its path kept in the session. For other users in account mode,
     * UploadProfileImageTask posts it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK) {
            // data is non-null here because the picker returned RESULT_OK, and getData is the
            // chosen image.
            CropImage.ActivityBuilder cropImage = CropImage.activity(data.getData());
            cropImage.setGuidelines(CropImageView.Guidelines.ON);
            cropImage.setOutputCompressQuality(80);
            cropImage.setOutputCompressFormat(Bitmap.CompressFormat.JPEG);
            cropImage.setAspectRatio(1, 1);
            cropImage.start(ProfileActivity.this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // This is read before resultCode is checked, but it is only used inside the RESULT_OK
            // branch.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Stored before the branch so that the upload task, which runs later on its own
                // thread, can read it.
                imageUri = result.getUri();
                if (isAccountMode) {
                    // The local path writes the cropped file's path into the session, where
                    // populateAccountFields will find it on the next open.
                    if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                        Uri uri = Uri.fromFile(new File(result.getUri().getPath()));
                        profileAccImage.setImageUrl("removed", imageLoader);
                        profileAccImage.setImageURI(uri);
                        LoginActivity.userSession.setPathImgAccount(imageUri.getPath());
                    } else {
                        new UploadProfileImageTask().execute();
                    }
                } else {
                    if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                        Uri uri = Uri.fromFile(new File(result.getUri().getPath()));
                        profileLocalImage.setImageUrl("removed", imageLoader);
                        profileLocalImage.setImageURI(uri);
                        LoginActivity.userSession.setPathImgPartner(imageUri.getPath());
                    }
                }

            }
        }
    }

    /**
     * Binds every view, sets the starting visibility, builds the gender dropdowns, picks the
     * opening tab and wires all listeners. Only then does it load data, so the server callbacks
     * and populate methods always find their views bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Window.setStatusBarColor exists from API 21 (Lollipop), which is why it is guarded by a
        // version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status));
        }

        mainLayout = findViewById(R.id.mainLayout);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.status));
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was called just above
        // with the bound toolbar.
        getSupportActionBar().setTitle(getString(R.string.update_profile));
        // Enable the Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        EmailPartnerLayout = findViewById(R.id.EmailPartnerLayout);
        namePartnerLayout = findViewById(R.id.namePartnerLayout);
        partnerImageLayout = findViewById(R.id.imgLayoutPartner);
        tvUpdate = findViewById(R.id.tvUpdate);
        EmailAccountLayout = findViewById(R.id.EmailAccountLayout);


        partnerNameEdit = findViewById(R.id.edtUserNamePartner);
        nameEdit = findViewById(R.id.edtUserName);
        partnerEmailEdit = findViewById(R.id.edtPartnerEmail);
        emailText = findViewById(R.id.tvEmailId);
        partnerInfoText = findViewById(R.id.partnerInfo);
        // updateText and tvUpdate point at the same view (R.id.tvUpdate); the update click
        // listener is attached through updateText.
        updateText = findViewById(R.id.tvUpdate);
        findPartnerText = findViewById(R.id.tvFindPartner);
        myAccount = findViewById(R.id.myAccount);
        yourPartner = findViewById(R.id.yourPartner);

        profileAccGenderImg = findViewById(R.id.imgGenderAcc);
        profilePartGenderImg = findViewById(R.id.imgGenderPart);

        accountText = findViewById(R.id.accountText);
        partnerText = findViewById(R.id.partnerText);
        accountprofil = findViewById(R.id.accountprofil);
        partnerprofil = findViewById(R.id.partnerprofil);
        partnerLocalProfil = findViewById(R.id.partnerLocalProfil);

        filledExposedDropdown = findViewById(R.id.filled_exposed_dropdown);

        tvGenderAccount = findViewById(R.id.tvGenderAccount);
        filledExposedDropdownPartner = findViewById(R.id.filled_exposed_dropdown_partner);

        tvGenderPartner = findViewById(R.id.tvGenderPartner);
        fabProfile = findViewById(R.id.fabProfile);
        fabProfilePartner = findViewById(R.id.fabProfilePartner);

        progressBar = findViewById(R.id.progressBar);
        progress = findViewById(R.id.progress);
        profileAccImage = findViewById(R.id.imgProfile);
        profileLocalImage = findViewById(R.id.imgProfilePartnerLocal);

        // The partner summary, the email form, the find link and the partner image start hidden;
        // fetchUserProfile or fetchPartnerProfile reveals the ones that apply.
        partnerInfoText.setVisibility(View.GONE);
        EmailPartnerLayout.setVisibility(View.GONE);
        findPartnerText.setVisibility(View.GONE);
        partnerImageLayout.setVisibility(View.GONE);

        myAccount.setCardBackgroundColor(getResources().getColor(R.color.status));
        yourPartner.setCardBackgroundColor(getResources().getColor(R.color.nav_color_inac));


        partnerText.setTextColor(getResources().getColor(R.color.white));
        accountText.setTextColor(getResources().getColor(R.color.white));
        accountprofil.setVisibility(View.VISIBLE);
        partnerLocalProfil.setVisibility(View.GONE);
        // Female is listed first and male second. Selection is matched by comparing text with the
        // male string, not by position, so this order only affects how the list appears.
        String[] gender = new String[]{
                getResources().getString(R.string.female),
                getResources().getString(R.string.male)
        };
        String[] genderPartner = new String[]{
                getResources().getString(R.string.female),
                getResources().getString(R.string.male)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, gender);
        ArrayAdapter<String> partnerAdapter = new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, genderPartner);

        filledExposedDropdown.setAdapter(adapter);
        filledExposedDropdownPartner.setAdapter(partnerAdapter);

        // Checked for null first because getStringExtra returns null when the extra is missing;
        // the value "1" opens the screen on the partner tab.
        if (getIntent().getStringExtra("invitePartner") != null && getIntent().getStringExtra("invitePartner").equals("1")) {
            myAccount.setCardBackgroundColor(getResources().getColor(R.color.nav_color_inac));
            yourPartner.setCardBackgroundColor(getResources().getColor(R.color.status));
            partnerText.setTextColor(getResources().getColor(R.color.white));
            accountText.setTextColor(getResources().getColor(R.color.white));
            accountprofil.setVisibility(View.GONE);
            partnerLocalProfil.setVisibility(View.VISIBLE);
        }
        // Stores the picked text in accountGender and matches the start icon to it; the server is
        // not contacted until the update button is tapped.
        filledExposedDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item selected
                accountGender = (String) parent.getItemAtPosition(position);
                if (getResources().getString(R.string.male).equals(accountGender))
                    tvGenderAccount.setStartIconDrawable(R.drawable.outline_male_24);
                else
                    tvGenderAccount.setStartIconDrawable(R.drawable.outline_female_24);
            }
        });

        filledExposedDropdownPartner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // item selected
                partnerGender = (String) parent.getItemAtPosition(position);
                if (getResources().getString(R.string.male).equals(partnerGender))
                    tvGenderPartner.setStartIconDrawable(R.drawable.outline_male_24);
                else
                    tvGenderPartner.setStartIconDrawable(R.drawable.outline_female_24);
            }
        });

        // isAccountMode must be set before the picker opens, because onActivityResult reads it
        // only after the crop returns.
        fabProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isAccountMode = true;

                pickProfileImage();
            }
        });
        fabProfilePartner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isAccountMode = false;

                pickProfileImage();
            }
        });

        // Switching tabs only swaps the card colors and which panel is visible; no data is
        // reloaded.
        myAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myAccount.setCardBackgroundColor(getResources().getColor(R.color.status));
                yourPartner.setCardBackgroundColor(getResources().getColor(R.color.nav_color_inac));

                partnerText.setTextColor(getResources().getColor(R.color.white));
                accountText.setTextColor(getResources().getColor(R.color.white));
                accountprofil.setVisibility(View.VISIBLE);
                partnerLocalProfil.setVisibility(View.GONE);
            }
        });

        yourPartner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myAccount.setCardBackgroundColor(getResources().getColor(R.color.nav_color_inac));
                yourPartner.setCardBackgroundColor(getResources().getColor(R.color.status));

                partnerText.setTextColor(getResources().getColor(R.color.white));
                accountText.setTextColor(getResources().getColor(R.color.white));
                accountprofil.setVisibility(View.GONE);
                partnerLocalProfil.setVisibility(View.VISIBLE);
            }
        });
        // Turns the displayed genders into codes (male text gives "1", anything else "0") and
        // validates the input. Which fields are required depends on whether a partner is linked,
        // meaning whether "partnerId" is the text "null". The local user "6" saves everything to
        // the session, while other users also send the account to the server.
        updateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountName = nameEdit.getText().toString();
                String partnerName = partnerNameEdit.getText().toString();
                String accountGenderCode = getResources().getString(R.string.male).equals(accountGender) ? "1" : "0";
                String partnerGenderCode = getResources().getString(R.string.male).equals(partnerGender) ? "1" : "0";

                if (PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
                    // With no linked partner, both names are required because the partner's name
                    // is kept on the device.
                    if (accountName.isEmpty() == false && partnerName.isEmpty() == false) {
                        if (accountGenderCode.equals(partnerGenderCode) == true) {
                            // A couple is forced to mixed genders: if both codes match, the
                            // partner gets the other one. For example, account "1" and partner "1"
                            // become partner "0", and account "0" and partner "0" become partner
                            // "1".
                            partnerGenderCode = accountGenderCode.equals("1") ? "0" : accountGenderCode.equals("0") ? "1" : "1";
                        }
                        if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
                            saveAccountLocally(accountName, accountGenderCode);
                            savePartnerLocally(partnerName, partnerGenderCode);
                            populateAccountFields();
                            populatePartnerFields();
                            Toast.makeText(ProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // The request is asynchronous, so the local save below runs
                            // immediately and does not wait for the server's answer.
                            updateAccountProfile(accountName, accountGenderCode);
                            saveAccountLocally(accountName, accountGenderCode);
                            if(PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
                                savePartnerLocally(partnerName, partnerGenderCode);
                            }
                        }
                    } else {
                        showErrorMessage(getString(R.string.empty_alert_msg));
                    }
                } else {
                    // With a partner linked, only the account name is required and the partner
                    // fields are ignored.
                    if (accountName.isEmpty()) {
                        showErrorMessage(getString(R.string.empty_alert_msg));
                    } else {
                        updateAccountProfile(accountName, accountGenderCode);
                        saveAccountLocally(accountName, accountGenderCode);
                    }
                }
            }
        });

        // An empty email gets both a toast and a field error; otherwise the email is passed on as
        // typed.
        findPartnerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String partnerEmail = partnerEmailEdit.getText().toString();
                if (partnerEmail.isEmpty() == true) {
                    showErrorMessage(getString(R.string.empty_alert_msg));
                    partnerEmailEdit.setError(getString(R.string.empty_alert_msg));
                } else {
                    findPartner(partnerEmail);
                }

            }
        });

        // Chooses the data source: the session for user "6", the server for everyone else.
        if (PrefsHelper.getString("userId", getApplicationContext()).equals("6")) {
            populateAccountFields();
            populatePartnerFields();
        } else {
            fetchCurrentUserProfile();
            // This reads the "partnerId" stored by an earlier visit, because the fetch just queued
            // only stores the new value after its response arrives, and that happens after
            // onCreate returns.
            if (PrefsHelper.getString("partnerId", getApplicationContext()).equals("null")) {
                fabProfilePartner.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The toolbar Up arrow behaves exactly like the Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the answer for permissionRequestCode only. The image source dialog is opened first,
     * and then each permission is checked in turn; the permissions and grantResults arrays are
     * parallel. A denied permission for which no rationale should be shown, as after "don't ask
     * again", brings up the custom permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final
    String[] permissions, final int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            showImageSourceDialog();
            for (int index = 0; index < permissions.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permissions[index])) {
                        showPermissionDialog();
                    } else {
                        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[index])) {
                            handlePermissionDenied(permissions[index], R.string.app_name);
                        }


                    }
                }
            }
        }
    }

    public void showImageSourceDialog() {
        final CharSequence[] options = {getString(R.string.from_library), getString(R.string.cancel)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals(getString(R.string.from_library))) {
                    Intent i = new Intent(Intent.ACTION_PICK);

                    i.setType("image/*");
                    startActivityForResult(i, RESULT_LOAD_IMG);


                } else if (options[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Retry calls pickProfileImage again, which checks the network again before opening the
     * dialog.
     */
    public void showNoInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickProfileImage();
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    /**
     * Retry rebuilds the update from the name field and accountGender at the time of the tap, not
     * from the arguments of the call that failed. An empty name sets a field error instead of
     * sending anything.
     */
    public void showNoInternetRetrySnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new OnClickListener() {
            @Override
            public void onClick(View view) {
                String accountName = nameEdit.getText().toString();

                if (nameEdit.getText().toString().isEmpty() == true) {
                    nameEdit.setError(getString(R.string.empty_alert_msg));
                } else {
                    // Same coding as the update button: the male text gives "1", and any other
                    // value, including an unset "", gives "0".
                    updateAccountProfile(accountName, accountGender.equals(getString(R.string.male)) ? "1" : "0");
                }
            }
        });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    /**
     * Shows the message in red by wrapping it in a font tag and parsing it with HtmlCompat in
     * legacy mode.
     */
    public void showErrorMessage(String errorMessage) {
        Toast.makeText(ProfileActivity.this, HtmlCompat.fromHtml("<font color='red'>" + errorMessage + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the cropped account image away from the main thread. onPreExecute and onPostExecute
     * run on the main thread and show and hide the progress bar around the work. The result string
     * is either the server body, a status text or an exception text, and onPostExecute tells them
     * apart by whether the string parses as JSON.
     */
    private class UploadProfileImageTask extends AsyncTask<Void, Integer, String> {

        /**
         * Builds a multipart body with the image file plus the access key, the user id and the
         * upload action flag, and sends it on a new DefaultHttpClient. The client's connection
         * manager is shut down after the request whether it succeeded or one of the two caught
         * exceptions was thrown.
         */
        private String uploadImage() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.apiUrl);

            try {
                MultipartEntity entity = new ProgressRequestBody(new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long progress) {

                    }
                });

                // Reads imageUri, which onActivityResult set, and writes the imagePath and
                // imageFile fields from this background thread.
                imagePath = imageUri.getPath();
                imageFile = new File(imagePath);
                entity.addPart(Constants.imageParam, new FileBody(imageFile));
                entity.addPart(Constants.accessKeyName, new StringBody(Constants.quizKey));
                entity.addPart(Constants.userIdParam, new StringBody(PrefsHelper.getString("userId", ProfileActivity.this)));
                entity.addPart(Constants.uploadProfileImageAction, new StringBody("1"));

                contentLength = entity.getContentLength();

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity responseEntity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 body is returned as-is. Any other status is replaced by a short text,
                // and the body is consumed so its connection is released.
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response
                    responseString = EntityUtils.toString(responseEntity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                    EntityUtils.consume(responseEntity);
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }
            httpclient.getConnectionManager().shutdown();

            return responseString;

        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadImage();
        }

        /**
         * On a successful JSON answer, file_path is saved as "profile" so later fetches show it,
         * and it is also set on this screen's image and on the drawer's static profileImage. Both
         * outcomes toast the server message.
         */
        @Override
        protected void onPostExecute(String result) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            try {

                JSONObject object = new JSONObject(result);

                if (object.getBoolean("error") != true) {
                    PrefsHelper.setValue("profile", object.getString("file_path"), ProfileActivity.this);
                    profileAccImage.setImageUrl(object.getString("file_path"), imageLoader);
                    DrawerActivity.profileImage.setImageUrl(object.getString("file_path"), imageLoader);
                    Toast.makeText(ProfileActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProfileActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A failed upload answers with the status or the error as plain text.
                Toast.makeText(ProfileActivity.this, result, Toast.LENGTH_SHORT).show();
            }
            // Placed after the try/catch so the progress bar is hidden even when the result is not
            // JSON.
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the bar is already visible while
            // the upload runs.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

    }
}
