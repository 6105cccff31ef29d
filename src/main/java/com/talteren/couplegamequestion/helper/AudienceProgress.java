/*
 * Draws a circular progress gauge: a full grey track, an arc for the share
 * currentProgress/maxProgress clamped to 0..1, and that share as a rounded percentage in the
 * middle. Callers set the maximum and the current value in any order; each setter invalidates, so
 * the next onDraw recomputes everything from the view's current size.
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
 * A ring filled to currentProgress out of maxProgress, with the share written as a percentage in
 * its middle (audience poll bars, the result and the statistics ring).
 */
public class AudienceProgress extends View {

    private final RectF ring = new RectF();
    private Paint trackPaint;
    private Paint fillPaint;
    private Paint textPaint;
    private int maxProgress;
    private float currentProgress;

    public AudienceProgress(Context context) {
        super(context);
        init();
    }

    public AudienceProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets up the paints and empties the ring (maximum 100).
     */
    public void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#D8D8D8"));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(Color.parseColor("#2E7D32"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#2E7D32"));
        maxProgress = 100;
        currentProgress = 0;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        // The ring is the largest centred square, inset by half a stroke so the stroke stays
        // inside the view. For example, a 200×100 view gives size 100 and stroke 10, so the ring
        // spans (55,5) to (145,95).
        ring.set((getWidth() - size) / 2f + stroke / 2f, (getHeight() - size) / 2f + stroke / 2f,
                (getWidth() + size) / 2f - stroke / 2f, (getHeight() + size) / 2f - stroke / 2f);
        trackPaint.setStrokeWidth(stroke);
        fillPaint.setStrokeWidth(stroke);
        canvas.drawOval(ring, trackPaint);
        // A maximum of 0 or less draws an empty ring instead of dividing by it. For example, 30 of
        // 120 gives 0.25, a 90° arc and "25%"; 150 of 120 is clamped to 100%.
        float share = maxProgress > 0 ? Math.max(0f, Math.min(1f, currentProgress / maxProgress)) : 0f;
        // Starting at -90° puts the arc's start at twelve o'clock, and the arc grows clockwise.
        canvas.drawArc(ring, -90f, 360f * share, false, fillPaint);
        textPaint.setTextSize(size / 4f);
        // Ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
        // until the glyphs are centred vertically on the ring.
        canvas.drawText(Math.round(share * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
