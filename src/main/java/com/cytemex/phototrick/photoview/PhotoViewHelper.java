/*
 * Keeps three matrices for an ImageView. baseMatrix centre-crops the drawable into the padded view
 * area, userMatrix holds pinches and drags in view coordinates, and displayMatrix is base followed
 * by user. As the touch listener, the class passes events to a scale detector, and to a scroll
 * detector only when no pinch is in progress. Both detectors change userMatrix and call
 * applyMatrix, and update() must run whenever the drawable or the view size changes.
 */
package com.cytemex.phototrick.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The matrix of a PhotoView and its gestures, as the view's touch listener: the drawable fills the
 * view (centre-crop), a pinch zooms it about the fingers and a drag moves it, never leaving a gap
 * in the view. Each change reaches the listener with the display matrix and rect.
 */
public class PhotoViewHelper implements View.OnTouchListener {

    public interface OnMatrixChangeListener {
        void onMatrixChanged(Matrix matrix, RectF displayRect);
    }

    private final ImageView view;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    private OnMatrixChangeListener listener;
    /**
     * Set by PhotoView. When zoomable is off, onTouch ignores touches. When zoomOutable is off,
     * the user scale cannot fall below minScale, which update() also uses as the starting zoom.
     */
    boolean zoomable = true;
    boolean zoomOutable = true;
    float minScale = 1.0f;

    public PhotoViewHelper(ImageView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getUserScale() * factor;
                // When zooming out is barred, a pinch that would go below minScale is cut to the
                // factor that lands on it exactly: at user scale 1.2 and minScale 1, a factor of
                // 0.5 becomes 1/1.2.
                if (!zoomOutable && scale < minScale) {
                    factor = minScale / getUserScale();
                }
                userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        dragDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are negated so the photo moves with the finger.
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        this.listener = listener;
    }

    private float getUserScale() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fits the drawable anew. keepZoom keeps the user's zoom and drag, for a new drawable of the
     * same size.
     */
    void update(boolean keepZoom) {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // There is nothing to fit before layout or without a drawable; onSizeChanged calls this
        // again once the view has a size.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Centre-crop: the larger of the two ratios makes the drawable cover the view. A 1000x500
        // photo in a 500x500 view scales by 1 and is shifted left by 250 to centre it.
        float scale = Math.max(1f * viewWidth / width, 1f * viewHeight / height);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
        if (!keepZoom) {
            userMatrix.reset();
            if (minScale != 1.0f) {
                userMatrix.setScale(minScale, minScale, viewWidth / 2f, viewHeight / 2f);
            }
        }
        applyMatrix();
    }

    public Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        return displayMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = view.getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * Moves the photo back over any gap (or centres it where it is smaller than the view), shows
     * the result and tells the listener.
     */
    private void applyMatrix() {
        if (view.getDrawable() == null) {
            return;
        }
        RectF rect = getDisplayRect(getDisplayMatrix());
        float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        userMatrix.postTranslate(shift(rect.left, rect.right, viewWidth), shift(rect.top, rect.bottom, viewHeight));
        Matrix matrix = getDisplayMatrix();
        view.setImageMatrix(matrix);
        if (listener != null) {
            listener.onMatrixChanged(matrix, getDisplayRect(matrix));
        }
    }

    /**
     * Gives the offset along one axis that keeps the photo over the view. A photo no larger than
     * the view is centred: start 10, end 310 and size 500 give 90. A larger photo is moved only at
     * an edge that shows a gap: start 20 gives -20, and end 450 gives 50.
     */
    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || view.getDrawable() == null) {
            return false;
        }
        // Stops parent views from taking over the gesture while the photo is being moved.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        scaleDetector.onTouchEvent(event);
        // Drags are skipped during a pinch, so the movement of two fingers is not also applied as
        // a translation.
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(event);
        }
        return true;
    }
}
