// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInAccount. Its id
// token is JWT-shaped with the account in its payload, which is how FirebaseAuth finds it again.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String idToken;

    /** A given id token is kept as it is; otherwise one is made that names this account. */
    GoogleSignInAccount(String email, String displayName, String photoUrl, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken != null ? idToken : makeIdToken(email, displayName, photoUrl);
    }

    private static String makeIdToken(String email, String displayName, String photoUrl) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
                    .put("email", email).put("name", displayName).put("picture", photoUrl);
            return encode(header) + "." + encode(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
