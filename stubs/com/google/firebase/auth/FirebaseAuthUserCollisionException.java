// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuthUserCollisionException.
package com.google.firebase.auth;

/**
 * Firebase's extends FirebaseAuthException instead.
 */
public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
