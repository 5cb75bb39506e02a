/*
 * Keeps one Matrix as the whole image transform. fitImage sets it to the fitted scale, a pinch
 * posts scales about the fingers' focus, and a one-finger move posts translations. Every change
 * ends in fixTrans, which clamps the translation and hands the matrix to the view. zoom tracks the
 * scale relative to the fitted one, so it must be reset whenever the matrix is rebuilt. A zoomed
 * image or a pinch claims the touch stream from the parent; otherwise the parent may take the
 * swipe.
 */
package com.solroren.tattoowallpaper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image into the view, zooms it with two fingers between 1x and the
 * maximum zoom, and pans a zoomed image with one finger.
 */
public class TouchImageView extends ImageView {
    /**
     * Edited in place by every step; the view only sees it through setImageMatrix in fixTrans.
     */
    Matrix matrix = new Matrix();
    /**
     * Scale over the fitted scale: 1 at fit, kept by onScale between 1 and maxZoom.
     */
    float zoom = 1f;
    float maxZoom = 3f;
    /**
     * Where the dragging pointer was at the last event, so each move adds only its own delta.
     */
    PointF last = new PointF();
    ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        // Without MATRIX scaling the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is cut so that the zoom stays between 1x and maxZoom.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                // Example: at zoom 2 with maxZoom 3, a gesture factor of 2 is cut to min(2, 1.5) =
                // 1.5, which is above the floor of 0.5, so zoom becomes exactly 3.
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTrans();
                return true;
            }
        });
    }

    /**
     * Does not change the current zoom; only the next pinch step is held to the new limit.
     */
    public void setMaxZoom(float x) {
        maxZoom = x;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable starts fitted at 1x, dropping any earlier zoom or pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0 and fitImage returns early, so the fit is done again once
        // the size is known.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first, so that isInProgress below already counts this event.
        scaleDetector.onTouchEvent(event);
        // The pager keeps its swipe for the plain photo; a pinch and a zoomed photo's drag stay here.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on with the drag.
                index = index == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch the focus scaling already moves the image, so a translation here
                // would move it twice.
                if (!scaleDetector.isInProgress()) {
                    // getX() is pointer 0; after a POINTER_UP, last holds whichever finger becomes
                    // pointer 0 in the next event.
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTrans();
                }
                // Updated during a pinch too, so a drag that follows starts without a jump.
                last.set(event.getX(), event.getY());
                break;
        }
        // Returning true keeps the later events of the gesture coming here.
        return true;
    }

    /**
     * Scales the image to fit the view at 1x, centred.
     */
    void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 480 by 800 view and a 120 by 160 image give min(4, 5) = 4, so the image is
        // drawn 480 by 640.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        // setScale replaced any zoom, so the counter restarts at 1 to keep onScale's limits right.
        zoom = 1f;
        // In the example above, this centres the image vertically at (800 - 640) / 2 = 80.
        fixTrans();
    }

    /**
     * Moves the image back inside the view: an image smaller than the view along an axis is
     * centred on it, a larger one leaves no empty edge. Without an image or a size it does nothing.
     */
    public void fixTrans() {
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            // Only setScale, postScale and postTranslate touch the matrix, so MSCALE is the size
            // factor and MTRANS is the image's top left corner.
            float[] m = new float[9];
            matrix.getValues(m);
            float dx = fixedTrans(m[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * m[Matrix.MSCALE_X]);
            float dy = fixedTrans(m[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * m[Matrix.MSCALE_Y]);
            // Posting the difference moves the image to the clamped place without touching the
            // scale.
            matrix.postTranslate(dx - m[Matrix.MTRANS_X], dy - m[Matrix.MTRANS_Y]);
        }
        // Called even without a drawable, so the view always gets the current matrix.
        setImageMatrix(matrix);
    }

    private static float fixedTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        // Example: with a view of 480 and content of 960, the translation stays in [-480, 0], so
        // 100 becomes 0 (no left gap) and -600 becomes -480 (no right gap).
        return Math.max(viewSize - contentSize, Math.min(trans, 0));
    }
}
