// Stand-in for the RippleBackground library view (not served here): a RelativeLayout that, once
// its ripple is started, draws a soft disc behind its children instead of animated rings.
package com.skyfishjy.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleBackground extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rippling;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x3300AAFF);
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        // Shows one still disc in a fixed color instead of the library's animated rings, and
        // ignores layout attributes.
        rippling = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rippling) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
