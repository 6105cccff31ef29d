// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle (AndroidX is not served here): puts the
// drawer icon on the toolbar, and a tap on it opens or closes the start drawer.
package androidx.appcompat.app;

import android.app.Activity;
import android.view.Gravity;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle {

    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final DrawerArrowDrawable arrowDrawable;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        arrowDrawable = new DrawerArrowDrawable(toolbar != null ? toolbar.getContext() : activity);
        if (toolbar != null) {
            // A tap here ignores the drawer lock mode, which AndroidX's toggle respects, and
            // closeDrawers shuts every drawer, not only the start one.
            toolbar.setNavigationOnClickListener(v -> {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    public DrawerArrowDrawable getDrawerArrowDrawable() {
        return arrowDrawable;
    }

    /** Shows the drawer icon, described by what a tap would do now. */
    public void syncState() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(arrowDrawable);
            toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen(Gravity.START)
                    ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }
}
