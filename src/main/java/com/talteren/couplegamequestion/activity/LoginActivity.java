/*
 * Builds a Google sign-in client that asks for an ID token for the web client id and the email.
 * SignIn starts its intent, and onActivityResult passes a successful result on to MainActivity
 * with the extras copied and type "signin". PlayLocal skips sign-in and saves a local user in the
 * preferences. The static helpers are read by other screens (LevelActivity uses levelHelper), so
 * they must be assigned before any of those screens runs.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppDatabaseHelper;
import com.talteren.couplegamequestion.helper.LevelDbHelper;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.ScoreDbHelper;

/**
 * Login screen for a logged-out start. Google sign-in hands its result to MainActivity, which runs
 * its own firebaseSignIn / registerUser chain; the local couple plays on this phone as user "6".
 * The statics are the app-wide stores, assigned by AppController.onCreate.
 */
public class LoginActivity extends AppCompatActivity {

    public static AppDatabaseHelper userSession;
    public static ScoreDbHelper scoreHelper;
    public static FirebaseAuth firebaseAuth;
    public static LevelDbHelper levelHelper;

    /**
     * Matched in onActivityResult to pick the sign-in result out from other results.
     */
    public int signInRequestCode = 9001;
    public GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The ID token for the web client id lets the account be used for the Firebase sign-in
        // that follows; requestEmail adds the address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public void SignIn(View view) {
        startActivityForResult(googleSignInClient.getSignInIntent(), signInRequestCode);
    }

    /**
     * The couple plays offline on this phone: user id "6", the names of the local profile, no
     * partner account.
     */
    public void PlayLocal(View view) {
        // userSession must already be assigned, since its name and gender fill the saved profile;
        // the sixth value is the text "null", not a null reference.
        PrefsHelper.saveUserData(getApplicationContext(), "6", userSession.getName(), "",
                String.valueOf(userSession.getGender()), "", "null", "");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed or cancelled sign-in stays on this screen.
        if (requestCode == signInRequestCode && data != null
                && GoogleSignIn.getSignedInAccountFromIntent(data).isSuccessful()) {
            Intent intent = new Intent(this, MainActivity.class);
            // putExtras copies the sign-in result's extras, so MainActivity can read the account
            // from its own Intent.
            intent.putExtras(data);
            intent.putExtra("type", "signin");
            startActivity(intent);
            // Finishing keeps Back from MainActivity from returning to this login screen.
            finish();
        }
    }
}
