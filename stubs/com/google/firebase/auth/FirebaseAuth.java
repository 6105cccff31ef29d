// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): signs in the Google
// account named in the credential's id token; one uid per account; state lasts the process.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final Set<String> knownUids = new HashSet<>();
    /**
     * Kept only in memory, so a new process starts signed out, unlike Firebase, which restores the
     * last signed-in user.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || instance.app != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The id token is the one GoogleSignInAccount gives; its claims name the account. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Only the token's payload is decoded; signature, issuer and expiry go unchecked, unlike
        // Firebase, which verifies the token on its servers.
        JSONObject claims = decodeIdToken(credential.idToken);
        String email = claims == null ? "" : claims.optString("email");
        if (email.isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The supplied auth credential is malformed or has expired."));
        }
        String photo = claims.optString("picture");
        currentUser = new FirebaseUser(uidFor(email), claims.optString("name", null), email,
                photo.isEmpty() ? null : Uri.parse(photo));
        boolean isNewUser = knownUids.add(currentUser.getUid());
        return Tasks.forResult(new AuthResult(new AdditionalUserInfo(isNewUser)));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The payload of a JWT-shaped token "header.payload.signature", or null if it is not one. */
    private static JSONObject decodeIdToken(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /** 28 characters derived from the email, so an account keeps its uid. */
    private static String uidFor(String email) {
        // A hash of the lowercased email stands in for the uid that Firebase's servers assign.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            String text = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return text.replace("-", "").replace("_", "").substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
