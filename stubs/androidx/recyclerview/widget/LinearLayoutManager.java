// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX is not served here): a
// vertical list of the RecyclerView's items, and which of them is the last one in view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** Before the list has a size (no layout yet, as under Robolectric) every shown item counts as in view. */
    public int findLastVisibleItemPosition() {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        if (recyclerView.getHeight() == 0) {
            return recyclerView.getChildCount() - 1;
        }
        int top = recyclerView.getScrollY() + recyclerView.getPaddingTop();
        int bottom = recyclerView.getScrollY() + recyclerView.getHeight() - recyclerView.getPaddingBottom();
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            if (child.getTop() < bottom && child.getBottom() > top) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
