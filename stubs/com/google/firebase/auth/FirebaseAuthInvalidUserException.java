// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuthInvalidUserException.
package com.google.firebase.auth;

/**
 * Firebase's extends FirebaseAuthException instead.
 */
public class FirebaseAuthInvalidUserException extends Exception {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
