/*
 * Draws outlined text by pairing this view with a second TextView, strokeView, built from the same
 * attributes, whose paint strokes the glyphs in the stroke color. The text, size, layout params,
 * measure and layout of this view are forwarded to strokeView so both keep the same text layout.
 * onDraw paints the stroke first and the normal fill over it. Stroke color and width come from the
 * LyricEditText styleable attributes and default to black and 0.
 */
package com.cytemex.phototrick.niubility.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytemex.phototrick.R;

public class StrokeBorderEditText extends BorderEditText {
	private int strokeColor = Color.BLACK;
	private int strokeWidth = 0;

	/**
	 * Null while the superclass constructor runs, which is why setText checks for null.
	 */
	private TextView strokeView = null;

	public StrokeBorderEditText(Context context) {
		this(context, null, 0);
	}

	public StrokeBorderEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StrokeBorderEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Built with the same attributes and style so that font, size, padding and gravity match
		// this view's own.
		strokeView = new TextView(context, attrs, defStyle);
		// Clearing the background keeps strokeView from drawing a second copy of the border
		// drawable.
		strokeView.setBackgroundDrawable(null);

		TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.LyricEditText, defStyle, 0);

		int strokeColor = array.getColor(R.styleable.LyricEditText_strokeColor, this.strokeColor);
		// The dimension is truncated to whole pixels, so 2.7 px becomes 2.
		int strokeWidth = (int) array.getDimension(R.styleable.LyricEditText_strokeWidth, this.strokeWidth);
		array.recycle();

		applyStroke(strokeColor, strokeWidth);
	}

	private void applyStroke(int strokeColor, int strokeWidth) {
		TextPaint strokePaint = strokeView.getPaint();
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokeView.setTextColor(strokeColor);
		// Gravity is copied only once here; later changes need setBorderTextGravity.
		strokeView.setGravity(getGravity());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke goes down first and the fill is painted over it, so only the part of the
		// outline outside the glyphs stays visible.
		strokeView.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// strokeView gets the same bounds, so its size and text layout match this view.
		strokeView.layout(left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		CharSequence newText = getText();
		CharSequence oldText = strokeView.getText();

		// The text is synced before measuring so both views measure the same content, and the
		// stroke is redrawn when the text changed.
		if (oldText == null || !oldText.equals(newText)) {
			strokeView.setText(getText());
			postInvalidate();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Changes only the stroke text color, not the background border drawable.
	 */
	public void setBorderColor(int color) {
		strokeView.setTextColor(color);
	}

	public void setBorderTextGravity(int gravity) {
		strokeView.setGravity(gravity);
	}

	/**
	 * Width is in pixels and sets the stroke style again so that it takes effect.
	 */
	public void setBorderWidth(int strokeWidth) {
		TextPaint strokePaint = strokeView.getPaint();
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);

		// setText can run from the superclass constructor, before strokeView is assigned.
		if (strokeView != null) {
			strokeView.setText(text);
		}
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		strokeView.setTextSize(size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Forwarding every size change keeps the outline the same size as the filled glyphs.
		super.setTextSize(unit, size);
		strokeView.setTextSize(unit, size);
	}
}
