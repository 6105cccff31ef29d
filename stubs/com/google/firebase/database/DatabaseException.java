// Stand-in for the Firebase Realtime Database's com.google.firebase.database.DatabaseException:
// thrown when a value cannot be stored or read back as the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
