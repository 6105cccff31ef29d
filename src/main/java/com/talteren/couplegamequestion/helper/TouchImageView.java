/*
 * Shows a network image through two matrices: fitMatrix centres the picture's natural size inside
 * the view, and zoomMatrix adds the user's zoom and pan in view coordinates. Pinch gestures and
 * setZoom change zoomMatrix, and one-finger drags translate it while zoomed. Each change ends in
 * applyMatrix, which joins the two matrices, shifts the result so the picture covers or is centred
 * in the view, and keeps that shift in zoomMatrix. fitPicture recomputes the fit whenever the
 * drawable or the view size changes.
 */
package com.talteren.couplegamequestion.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that fits its picture into the view and can be zoomed (pinch or setZoom,
 * from 1x to 4x) and, once zoomed, dragged.
 */
public class TouchImageView extends NetworkImageView {

    private static final float MAX_ZOOM = 4f;
    private Matrix fitMatrix;
    private Matrix zoomMatrix;
    private float zoom = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fitMatrix = new Matrix();
        zoomMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the clamped new zoom divided by the old one, so zoom stays within
                // 1..4. For example, zoom 3.5 with a gesture factor of 1.5 would give 5.25; it is
                // clamped to 4, so the factor is 4/3.5 ≈ 1.14.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Zooms to the given scale (clamped to 1x..4x) around the middle of the view.
     */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        // setScale replaces the whole matrix, so any earlier pan is dropped and the zoom restarts
        // around the view's centre.
        zoomMatrix.setScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    public void resetZoom() {
        setZoom(1f);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor sets a drawable before the matrices exist.
        if (fitMatrix != null) {
            fitPicture();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (fitMatrix != null) {
            fitPicture();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPicture();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Each event's pointer position is recorded, so a drag moves the picture by the distance
        // since the last event. Drags only pan with one finger, when no pinch is in progress and
        // above 1x.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && zoom > 1f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            applyMatrix();
        }
        // Returning true claims the whole gesture, so move and up events keep arriving here.
        return true;
    }

    private void fitPicture() {
        Drawable drawable = getDrawable();
        // Fitting needs both a laid-out view and a positive natural size; otherwise the current
        // matrix is left unchanged until a later size or drawable change.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * Shows the fitted picture under the zoom, keeping a zoomed picture over the view's edges.
     */
    private void applyMatrix() {
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            float dx = edgeShift(bounds.left, bounds.right, getWidth());
            float dy = edgeShift(bounds.top, bounds.bottom, getHeight());
            // The shift is also kept in zoomMatrix, so the next drag or pinch starts from the
            // corrected position.
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift along one axis. A picture that fits is centred; for example, 10..70 in a
     * size of 100 shifts by 20 - 10 = 10. A larger picture is moved to close a gap at either edge;
     * for example, 20..420 in 300 shifts by -20, and -50..350 needs no shift.
     */
    private static float edgeShift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
