/*
 * Draws a countdown ring whose arc shows currentProgress out of maxProgress, with the raw current
 * value written in the middle. The arc is clamped to a full circle, but the number is not, so a
 * value above the maximum or below zero still prints as it is. Both constructors end up in the
 * two-argument one, so the paints are always configured, and the colours start as white until
 * setColors is called.
 */
package com.talteren.couplegamequestion.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown ring: the arc shows currentProgress out of maxProgress and the middle shows
 * currentProgress (the seconds left), in the colours given to setColors.
 */
public class CircleTimer extends View {

    private final RectF ring = new RectF();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxProgress = 100;
    private int currentProgress;

    public CircleTimer(Context context) {
        this(context, null);
    }

    public CircleTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#80808080"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        setColors(Color.WHITE, Color.WHITE);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    /**
     * The colour of the arc and the colour of the number.
     */
    public void setColors(int arcColor, int textColor) {
        arcPaint.setColor(arcColor);
        textPaint.setColor(textColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // The ring is inset by half of a stroke that is a twelfth of the shorter side. For
        // example, a 120×120 view gives stroke 10 and a ring from (5,5) to (115,115).
        ring.set((getWidth() - size) / 2f + stroke / 2f, (getHeight() - size) / 2f + stroke / 2f,
                (getWidth() + size) / 2f - stroke / 2f, (getHeight() + size) / 2f - stroke / 2f);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawOval(ring, trackPaint);
        // The cast matters because int division would give 0 for every value below the maximum.
        // For example, 7 of 20 gives 0.35, which is a 126° arc; a maximum of 0 leaves the ring
        // empty.
        float share = maxProgress > 0 ? Math.max(0f, Math.min(1f, (float) currentProgress / maxProgress)) : 0f;
        canvas.drawArc(ring, -90f, 360f * share, false, arcPaint);
        // The text size is a third of the ring's size, so on a 120-pixel ring two-digit seconds
        // stay inside the stroke.
        textPaint.setTextSize(size / 3f);
        canvas.drawText(String.valueOf(currentProgress), getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
