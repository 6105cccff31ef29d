// Stand-in for Firebase Authentication's com.google.firebase.auth.AuthResult.
package com.google.firebase.auth;

/**
 * Keeps only the additional user info; Firebase's AuthResult also offers getUser and
 * getCredential.
 */
public class AuthResult {

    private final AdditionalUserInfo additionalUserInfo;

    AuthResult(AdditionalUserInfo additionalUserInfo) {
        this.additionalUserInfo = additionalUserInfo;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
