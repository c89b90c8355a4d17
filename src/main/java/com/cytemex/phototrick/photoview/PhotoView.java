package com.cytemex.phototrick.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * An ImageView that shows its bitmap through a matrix which pinch and drag change (see
 * PhotoViewHelper, its touch listener).
 */
public class PhotoView extends ImageView {
    private final PhotoViewHelper helper;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        helper = new PhotoViewHelper(this);
        setOnTouchListener(helper);
    }

    public void setZoomable(boolean zoomable) {
        helper.zoomable = zoomable;
    }

    public void setZoomOutable(boolean zoomOutable) {
        helper.zoomOutable = zoomOutable;
    }

    public void setMinScale(float minScale) {
        helper.minScale = minScale;
    }

    /**
     * Shows the bitmap filling the view; a bitmap of the same size as the one shown keeps the
     * zoom. animate fades it in.
     */
    public void showBitmap(Bitmap bitmap, boolean animate) {
        Drawable old = getDrawable();
        boolean sameSize = old != null && bitmap != null && old.getIntrinsicWidth() == bitmap.getWidth()
                && old.getIntrinsicHeight() == bitmap.getHeight();
        super.setImageBitmap(bitmap);
        helper.update(sameSize);
        if (animate) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }
    }

    public Matrix getDisplayMatrix() {
        return helper.getDisplayMatrix();
    }

    public void setOnMatrixChangeListener(PhotoViewHelper.OnMatrixChangeListener listener) {
        helper.setOnMatrixChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.update(false);
    }
}
