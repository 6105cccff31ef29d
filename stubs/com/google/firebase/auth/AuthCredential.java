// Stand-in for Firebase Authentication's com.google.firebase.auth.AuthCredential: holds the Google
// id token GoogleAuthProvider was given (the access token plays no part here).
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
