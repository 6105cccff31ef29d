// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn): the account
// comes from the result Intent's extras "email", "displayName", "photoUrl" and optional "idToken".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Fails with ApiException 12501 (cancelled) when the Intent names no account ("email"). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(12501, "Sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra("displayName"),
                data.getStringExtra("photoUrl"), data.getStringExtra("idToken")));
    }
}
