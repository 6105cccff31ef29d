// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX is not served here): shows the current
// page of its adapter (only that one is made); a sideways swipe or setCurrentItem changes it.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    private final int touchSlop;
    private PagerAdapter adapter;
    private int currentItem;
    private Object page;
    private float downX;
    private float downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            destroyPage();
            this.adapter.viewPager = null;
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.viewPager = this;
            showPage();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem && page != null) {
            return;
        }
        destroyPage();
        currentItem = item;
        showPage();
    }

    /** The shown page stays while it is still in the adapter; otherwise the last page is shown. */
    void dataSetChanged() {
        int count = adapter.getCount();
        if (page != null && currentItem < count) {
            return;
        }
        destroyPage();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        showPage();
    }

    private void showPage() {
        if (adapter.getCount() > 0) {
            page = adapter.instantiateItem(this, currentItem);
        }
    }

    private void destroyPage() {
        if (page != null) {
            Object shown = page;
            page = null;
            adapter.destroyItem(this, currentItem, shown);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = Math.abs(ev.getX() - downX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /** A swipe to the left shows the next page, to the right the one before. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (dx < -touchSlop) {
                setCurrentItem(currentItem + 1);
            } else if (dx > touchSlop) {
                setCurrentItem(currentItem - 1);
            }
        }
        return true;
    }
}
