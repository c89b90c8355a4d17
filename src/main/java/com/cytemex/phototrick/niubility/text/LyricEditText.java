/*
 * Colours a lyric line in two parts by setting a horizontal gradient shader on the text paint
 * before each draw. The gradient runs across the first line's text with colour stops at 0, p, p
 * and 1, where p is the stored percentage, which gives a hard edge at p: the before colour up to
 * it and the after colour past it. Both colours come from layout attributes and fall back to the
 * current text colour, and each setter triggers a redraw.
 */
package com.cytemex.phototrick.niubility.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.util.AttributeSet;

import com.cytemex.phototrick.R;

/**
 * A lyric line: the part of its text before its progress in one colour, the rest in another.
 */
public class LyricEditText extends StrokeBorderEditText {
	private static final float DEFAULT_PERCENTAGE = 0.5f;
	private int beforeProgressColor;
	private int afterProgressColor;
	private float percentage = DEFAULT_PERCENTAGE;

	public LyricEditText(Context context) {
		this(context, null);
	}

	public LyricEditText(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LyricEditText, 0, 0);
		beforeProgressColor = array.getColor(R.styleable.LyricEditText_beforeProgressColor, getCurrentTextColor());
		afterProgressColor = array.getColor(R.styleable.LyricEditText_afterProgressColor, getCurrentTextColor());
		array.recycle();
	}

	public void setBeforeProgressColor(int color) {
		beforeProgressColor = color;
		invalidate();
	}

	public void setAfterProgressColor(int color) {
		afterProgressColor = color;
		invalidate();
	}

	/**
	 * The share of the text, 0 to 1, drawn in the before-progress colour.
	 */
	public void setProgressBypercentage(float percentage) {
		// Clamped to 0..1 because gradient positions must lie in that range; 1.3 becomes 1, which
		// draws the whole line in the before colour.
		this.percentage = Math.max(0, Math.min(1, percentage));
		invalidate();
	}

	public void setTextWithDefaultPercentage(String text) {
		percentage = DEFAULT_PERCENTAGE;
		setText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null && layout.getLineCount() > 0) {
			float left = layout.getLineLeft(0);
			// Keeps the gradient at least one pixel wide, so an empty line still gets a gradient
			// with a length.
			float right = Math.max(layout.getLineRight(0), left + 1);
			getPaint().setShader(new LinearGradient(left, 0, right, 0,
					new int[]{beforeProgressColor, beforeProgressColor, afterProgressColor, afterProgressColor},
					new float[]{0, percentage, percentage, 1}, Shader.TileMode.CLAMP));
		}
		super.onDraw(canvas);
	}
}
