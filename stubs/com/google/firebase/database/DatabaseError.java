// Stand-in for the Firebase Realtime Database's com.google.firebase.database.DatabaseError. The
// in-memory database never cancels a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
