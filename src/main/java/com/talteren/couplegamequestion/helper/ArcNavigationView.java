/*
 * Clips the navigation drawer so its right edge bows outward: each draw rebuilds one reused path
 * from the current size, clips the canvas to it, draws the view inside, then restores the canvas
 * so the clip does not reach later drawing.
 */
package com.talteren.couplegamequestion.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.google.android.material.navigation.NavigationView;

/**
 * The drawer's NavigationView with its outer (right) edge bowed into an arc.
 */
public class ArcNavigationView extends NavigationView {

    private final Path arc = new Path();

    public ArcNavigationView(Context context) {
        super(context);
    }

    public ArcNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float bow = width / 8f;
        arc.reset();
        arc.moveTo(0, 0);
        arc.lineTo(width - bow, 0);
        // The curve's midpoint is (P0 + 2·control + P2) / 4, so the arc touches x = width at half
        // height. For example, width 320 gives bow 40 and edges at 280, and (280 + 720 + 280) / 4
        // = 320.
        arc.quadTo(width + bow, height / 2f, width - bow, height);
        arc.lineTo(0, height);
        arc.close();
        canvas.save();
        canvas.clipPath(arc);
        super.draw(canvas);
        canvas.restore();
    }
}
