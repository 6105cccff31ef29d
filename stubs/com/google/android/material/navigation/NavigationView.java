// Stand-in for Material's NavigationView (not served here): a FrameLayout showing the header from
// app:headerLayout above one row per item of app:menu; a tapped row goes to the item listener.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talteren.couplegamequestion.R;

public class NavigationView extends FrameLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout headers;
    private final LinearLayout rows;
    private final Menu menu;
    private OnNavigationItemSelectedListener listener;
    private MenuItem checkedItem;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        headers = new LinearLayout(context);
        headers.setOrientation(LinearLayout.VERTICAL);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(headers);
        column.addView(rows);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // PopupMenu hands out the framework's own Menu implementation.
        menu = new PopupMenu(context, this).getMenu();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int headerLayout = a.getResourceId(R.styleable.NavigationView_headerLayout, 0);
        int menuRes = a.getResourceId(R.styleable.NavigationView_menu, 0);
        a.recycle();
        if (headerLayout != 0) {
            headers.addView(LayoutInflater.from(context).inflate(headerLayout, headers, false));
        }
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        addRows(menu);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public View getHeaderView(int index) {
        return headers.getChildAt(index);
    }

    /** One row per visible item (id = the item's id); a submenu's title heads its own rows. */
    private void addRows(Menu items) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(Math.round(48 * density));
            row.setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
            row.setCompoundDrawablePadding(Math.round(24 * density));
            rows.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (item.hasSubMenu()) {
                row.setTypeface(Typeface.DEFAULT_BOLD);
                addRows(item.getSubMenu());
                continue;
            }
            row.setId(item.getItemId());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setEnabled(item.isEnabled());
            if (item.isChecked()) {
                row.setBackgroundColor(0x1F000000);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As Material does, a checkable item becomes the checked one only when the
                    // listener returns true.
                    if (listener != null && listener.onNavigationItemSelected(item) && item.isCheckable()) {
                        if (checkedItem != null) {
                            checkedItem.setChecked(false);
                        }
                        checkedItem = item;
                        item.setChecked(true);
                        rows.removeAllViews();
                        addRows(menu);
                    }
                }
            });
        }
    }
}
