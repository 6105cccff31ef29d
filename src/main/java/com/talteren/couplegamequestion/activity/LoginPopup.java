/*
 * Gives a logged-out user two choices: Login opens LoginActivity and Cancel just closes the
 * prompt. Both buttons finish this popup, so Back never returns to it.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talteren.couplegamequestion.R;

/**
 * A small prompt shown when a logged-out user taps something that needs an account.
 */
public class LoginPopup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_popup);
    }

    public void Login(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing after the start takes the popup off the back stack, so Back from the login
        // screen skips it.
        finish();
    }

    public void Cancel(View view) {
        finish();
    }
}
