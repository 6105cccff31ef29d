// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

/**
 * Firebase's extends FirebaseAuthException instead.
 */
public class FirebaseAuthInvalidCredentialsException extends Exception {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
