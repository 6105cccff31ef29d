/*
 * Base screen for the app's navigation drawer. onCreate inflates the drawer layout and registers
 * this activity as the menu listener. It then fills the drawer header from the login state stored
 * through PrefsHelper: the profile image and a greeting when logged in, otherwise a "not logged
 * in" label. Menu picks open other screens, share the app, or log in or out. onPostCreate runs
 * after onCreate and syncs drawerToggle, so that field must be set by then.
 */
package com.talteren.couplegamequestion.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.toolbox.ImageLoader;
import com.talteren.couplegamequestion.R;
import com.talteren.couplegamequestion.helper.AppController;
import com.talteren.couplegamequestion.helper.ArcNavigationView;
import com.talteren.couplegamequestion.helper.CircleImageView;
import com.talteren.couplegamequestion.helper.PrefsHelper;
import com.talteren.couplegamequestion.helper.AppUtils;
import com.google.android.material.navigation.NavigationView;

import app.config.Constants;

public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance shares these; they hold the header views of whichever instance
     * last ran onCreate.
     */
    public static CircleImageView profileImage;
    public static TextView nameText;
    public TextView emailText;
    public ActionBarDrawerToggle drawerToggle;
    public ArcNavigationView navigationView;
    public DrawerLayout drawerLayout;
    protected FrameLayout contentFrame;
    /**
     * Set when the activity is constructed; setImageUrl uses it to fetch the stored profile
     * picture.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public void openLoginPopup() {
        startActivity(new Intent(this.getApplicationContext(), LoginPopup.class));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Only bookmark, about and privacy close the drawer here; setting, share and logout leave
        // it as it is.
        switch (menuItem.getItemId()) {
            case R.id.bookmark:
                startActivity(new Intent(getApplicationContext(), BookmarkList.class));
                drawerLayout.closeDrawers();
                AppUtils.onAnswerClicked(this);
                break;
            case R.id.setting:
                Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.share:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The message is the share text, a single space, then the store URL prefix.
                sendIntent.putExtra(Intent.EXTRA_TEXT, Constants.shareAppText + " " + Constants.playStoreUrlPrefix);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                Intent share = Intent.createChooser(sendIntent, getString(R.string.share_via));
                startActivity(share);
                break;
            case R.id.about:
                // About and privacy open the same screen and differ only in the "type" extra,
                // "about" or "privacy".
                Intent aboutIntent = new Intent(this.getApplicationContext(), PrivacyPolicy.class);
                aboutIntent.putExtra("type", "about");
                startActivity(aboutIntent);
                drawerLayout.closeDrawers();
                break;
            case R.id.privacy:
                Intent privacypolicyIntent = new Intent(this.getApplicationContext(), PrivacyPolicy.class);
                privacypolicyIntent.putExtra("type", "privacy");
                startActivity(privacypolicyIntent);
                drawerLayout.closeDrawers();
                break;
            // This item acts as a toggle: it logs out when a user is logged in and opens the login
            // popup otherwise.
            case R.id.logout:
                if (PrefsHelper.isLoggedIn(this)) {
                    AppUtils.logout(this);
                } else {
                    openLoginPopup();
                }
                break;
            default:
                break;
        }
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, and again at the end, once the header views and
        // listener are wired.
        AppUtils.setLocale(this);
        setContentView(R.layout.activity_drawer);

        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        navigationView = (ArcNavigationView) findViewById(R.id.nav_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        profileImage = (CircleImageView) header.findViewById(R.id.imgProfile);
        nameText = (TextView) header.findViewById(R.id.tvName);
        emailText = (TextView) header.findViewById(R.id.tvEmail);

        // This image stays in view until the URL load completes, and it is all that shows when no
        // one is logged in.
        profileImage.setDefaultImageResId(R.drawable.ic_launcher);
        if (PrefsHelper.isLoggedIn(this.getApplicationContext())) {
            profileImage.setImageUrl(
                    PrefsHelper.getString("profile", getApplicationContext()),
                    imageLoader
            );
            // The resource string and the stored name are joined with no separator, so any space
            // has to be inside the resource.
            nameText.setText(
                    getString(R.string.hello) +
                            PrefsHelper.getString("name", getApplicationContext())
            );
        } else
            nameText.setText(getString(R.string.login_not));
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login state is read on each tap rather than taken from onCreate, so a later
                // login changes where the tap goes.
                if (!PrefsHelper.isLoggedIn(getApplicationContext()))
                    openLoginPopup();
                else {
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });

        AppUtils.setLocale(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After state restore, this matches the toggle's indicator to whether the drawer is open;
        // it needs drawerToggle to be assigned before this point.
        drawerToggle.syncState();
    }
}
