// Stand-in for androidx.fragment.app.FragmentManager (AndroidX is not served here): adds fragments
// to its activity with their views in a container, and takes them out again, as a pager needs.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private boolean resumed;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    void add(Fragment fragment, ViewGroup container) {
        fragment.host = host;
        added.add(fragment);
        fragment.view = fragment.onCreateView(host.getLayoutInflater(), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
        }
        fragment.resumed = resumed;
    }

    void remove(Fragment fragment) {
        if (!added.remove(fragment)) {
            return;
        }
        if (fragment.resumed) {
            fragment.resumed = false;
            fragment.onPause();
        }
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.onDestroy();
        fragment.view = null;
        fragment.host = null;
    }

    void dispatchResume() {
        resumed = true;
        for (Fragment fragment : added) {
            fragment.resumed = true;
        }
    }

    void dispatchPause() {
        resumed = false;
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.resumed) {
                fragment.resumed = false;
                fragment.onPause();
            }
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(added)) {
            remove(fragment);
        }
    }
}
