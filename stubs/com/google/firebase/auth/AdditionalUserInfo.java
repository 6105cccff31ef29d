// Stand-in for Firebase Authentication's com.google.firebase.auth.AdditionalUserInfo.
package com.google.firebase.auth;

public class AdditionalUserInfo {

    private final boolean newUser;

    AdditionalUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    /** True the first time the account signs in during this process. */
    public boolean isNewUser() {
        return newUser;
    }
}
