/*
 * Reads the refer code from the preferences once in onCreate, shows it, and reuses that same value
 * when sharing, so a code saved after this screen opened appears only after it is reopened.
 */
package com.talteren.couplegamequestion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.config.Constants;

import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.PrefsHelper;

/**
 * Shows the user's refer code (saved at sign-in) and shares it with the store link.
 */
public class InviteFriendActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView referCodeText;
    public String referCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.invite_friend));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        referCode = PrefsHelper.getString("refer_code", getApplicationContext());
        referCodeText = (TextView) findViewById(R.id.tvReferCode);
        referCodeText.setText(referCode);
    }

    public void ShareCode(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The code fills the placeholder in invite_share_text and the store link prefix is added
        // after a space; the chooser lets the user pick which app sends it.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_share_text, referCode) + " " + Constants.playStoreUrlPrefix);
        // Empty subject, so apps that read EXTRA_SUBJECT get no title text.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_friend)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
