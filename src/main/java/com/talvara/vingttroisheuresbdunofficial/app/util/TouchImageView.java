/*
 * onTouchEvent feeds every event to two detectors: a ScaleGestureDetector for pinches and a
 * GestureDetector for taps and drags. The scale field and the matrix are the state both share. The
 * matrix is copied from the fitted image on the first zoom step and then scaled and moved.
 * applyMatrix keeps each change in bounds, and canScrollHorizontallyFroyo reads that same matrix
 * for ExtendedViewPager.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms (up to MAX_SCALE times the fitted size) and a drag moves while
 * zoomed. A plain tap still reaches the OnClickListener. Not zoomed, the image is fitted to the
 * view (FIT_CENTER, ImageView's default); zoomed, it is drawn through its own matrix (MATRIX).
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Only drawn while zoomed; when zoom returns to 1 it is left stale and copied afresh on the
     * next zoom.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array reused by every Matrix.getValues call in this class.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom over the fitted image: 1 is not zoomed.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        super(context);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // No size to zoom from while there is no image, or one without its own size.
                return getDrawable() != null && getDrawable().getIntrinsicWidth() > 0;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to between 1 and MAX_SCALE: at scale 2 a pinch factor of 3 gives 6, held
                // at 4, and a factor of 0.3 gives 0.6, held at 1.
                float newScale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                // Back at 1, ImageView fits the image again, so the matrix needs no clamping.
                if (newScale == 1f) {
                    scale = 1f;
                    setScaleType(ScaleType.FIT_CENTER);
                    return true;
                }
                if (scale == 1f) {
                    // Start from the fitted image as ImageView draws it.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The matrix already holds the old zoom, so only the ratio is applied: going from
                // 2 to 3 scales by 1.5 about the pinch focus.
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onTouchEvent consumes every event, so performClick here is what lets a tap reach
                // the OnClickListener.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZoomed()) {
                    // distanceX is the last move reversed (old minus new), so it is negated to
                    // make the image follow the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                // Returns true even when not zoomed, where a drag leaves the image unchanged.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger means a pinch: the pager must not take the gesture.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    /**
     * Whether the zoomed image can still move: direction < 0 when part of it is hidden past the
     * left edge, direction > 0 past the right edge. Never when not zoomed.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        if (!isZoomed()) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        // On-screen image width: intrinsic width times the current x scale.
        float width = getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (direction < 0) {
            // The 1-pixel slack keeps rounding from counting a flush edge as movable; an x of -0.5
            // counts as at the left edge.
            return x < -1;
        }
        // View 1000 wide, image 2000 wide at x -900: it ends at 1100, past 1001, so part is hidden
        // past the right edge and this returns true.
        return x + width > getWidth() + 1;
    }

    /**
     * Keeps the image over the view (centred on an axis where it is smaller), then draws it.
     */
    private void applyMatrix() {
        matrix.getValues(values);
        // Each axis gets the shift that brings its translation back into range, and the matrix is
        // moved by that shift before it is drawn.
        float dx = fixTranslation(values[Matrix.MTRANS_X], getWidth(), getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        float dy = fixTranslation(values[Matrix.MTRANS_Y], getHeight(), getDrawable().getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private static float fixTranslation(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Smaller content is centred: in a view of 1000 with content 600 at translation 50,
            // the shift is 150, landing it at 200.
            return (viewSize - contentSize) / 2 - trans;
        }
        if (trans > 0) {
            // A gap at the left or top is closed by moving the content's edge back to 0.
            return -trans;
        }
        if (trans < viewSize - contentSize) {
            // A gap at the far edge: view 1000, content 1500, translation -700 is below -500, so
            // the shift is 200.
            return viewSize - contentSize - trans;
        }
        return 0;
    }
}
