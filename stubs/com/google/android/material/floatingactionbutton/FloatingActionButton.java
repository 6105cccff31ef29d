// Stand-in for Material's FloatingActionButton (not served here): the framework's ImageButton,
// whose background tint (setBackgroundTintList) and clicks are the framework's own.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
