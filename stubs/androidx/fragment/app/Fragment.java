// Stand-in for androidx.fragment.app.Fragment (AndroidX is not served here): given arguments,
// attached to a FragmentActivity, its view built inside a container of that host.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private Bundle arguments;
    FragmentActivity host;
    View view;
    boolean resumed;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** The host while the fragment is added, null before and after. */
    public final FragmentActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    public View getView() {
        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
