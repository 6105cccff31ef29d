// Stand-in for androidx.core.content.ContextCompat (AndroidX is not served here): the one helper
// the app calls, handed on to the framework's Context.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
