/*
 * PhotoView used as a fixed preview icon: touch is off, its height follows a scale factor inside
 * the icon dimensions, and its matrix is set from outside with an offset.
 */
package com.cytemex.phototrick.niubility.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cytemex.phototrick.R;
import com.cytemex.phototrick.photoview.PhotoView;

public class NiubilityFilterImageView extends PhotoView {

	private float iconScale = 0;

	public NiubilityFilterImageView(Context context) {
		this(context, null);
	}

	public NiubilityFilterImageView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public NiubilityFilterImageView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);
        setZoomable(true);
        setZoomOutable(false);
        setMinScale(1.0f);
        setClickable(false);
        setOnTouchListener(null);
	}
	
	/**
	 * The height is the icon width times fraction, centred in the icon height. For a width of 100,
	 * a height of 120 and a fraction of 0.8, the view is 80 high with margins of 20 and 20; the
	 * bottom margin is the remainder, so the three always add up to the icon height. The starting
	 * value is 0, so a first call with 0 changes nothing.
	 */
	public void setIconScale(float fraction) {
		if (fraction != iconScale) {
			this.iconScale = fraction;
			int defaultWidth = getResources().getDimensionPixelSize(R.dimen.niubility_filter_icon_width);
			int defaultHeight = getResources().getDimensionPixelSize(R.dimen.niubility_filter_icon_height);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			if (lp == null) {
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			lp.height = Math.round(defaultWidth * iconScale);
			lp.topMargin = Math.round((defaultHeight - lp.height)/2F);
			lp.bottomMargin = (defaultHeight - lp.topMargin - lp.height);
			setLayoutParams(lp);
		}
	}
	
	
	/**
	 * Copies m into the view's own matrix and shifts that, so m itself stays unchanged.
	 */
	public void setImageMatrixWithOffset(Matrix m, float x, float y) {
		Matrix sameMatrix = getImageMatrix();
		sameMatrix.set(m);
		sameMatrix.postTranslate(x, y);
		setImageMatrix(sameMatrix);
		invalidate();
	}
	
	public int getMarginTop() {
		int margin = 0;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		if (lp != null) {
			margin = lp.topMargin;
		}
		return margin;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Every bitmap set this way goes through showBitmap with animation.
		super.showBitmap(bm, true);
	}
}
