/*
 * Resizes a BorderEditText's text so that it fits within the width left after padding. The size is
 * recalculated on each text change and on each measure pass. The first measure records the current
 * text size as the upper bound and 60% of it as the lower bound. updateTextSize stops early when
 * the text fits and computeIndent gives zero; otherwise computeTextSize derives a size from the
 * width and the length, which is doubled for text with no ideographs, then clamped and applied in
 * pixels.
 */
package com.cytemex.phototrick.niubility.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoIndentBorderEditText extends BorderEditText {
	private Rect textBounds = new Rect();
	/**
	 * -1 marks the base size as not read yet; onMeasure replaces it and minTextSize on its first
	 * pass, and until then minTextSize holds -0.6.
	 */
	private float baseTextSize = -1;
	private float minTextSize = baseTextSize * 0.6f;

	public AutoIndentBorderEditText(Context context) {
		this(context, null);
	}

	public AutoIndentBorderEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoIndentBorderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before the first measure, getMeasuredWidth is 0, so updateTextSize returns
				// without changes.
				updateTextSize(getText().toString(), getMeasuredWidth());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * All the arithmetic is integer, so the result equals floor(width / (length * 1.1)) + 1. For
	 * example, 10 characters give 11 per line, 300 % 11 is 3, and (11 - 3 + 300) / 11 is 28. Empty
	 * text returns baseTextSize.
	 */
	private float computeTextSize(int layoutWidthExcludePadding, int length) {
		float resultSize;

		if (length == 0) {
			resultSize = baseTextSize;
		} else {
			int eachLineCharacterCount = (int) (length * 1.1);

			int remain = layoutWidthExcludePadding % eachLineCharacterCount;
			resultSize = (eachLineCharacterCount - remain + layoutWidthExcludePadding)
					/ eachLineCharacterCount;
		}

		return resultSize;
	}

	private void updateTextSize(String text, int width) {
		// Clearing the text leaves the size that was last applied, because this returns before any
		// reset.
		if (TextUtils.isEmpty(text) || width == 0) {
			return;
		}

		int layoutWidthExcludePadding = width - getPaddingLeft() - getPaddingRight();

		// Bounds are measured with the current paint size, so a size set earlier affects the
		// overflow test.
		getPaint().getTextBounds(text, 0, text.length(), textBounds);

		// Two cases reach the resize below: text that overflows, and text that fits but has at
		// least one pixel of spare width per character.
		if (textBounds.width() > layoutWidthExcludePadding) {
			// overflow, must change text size
		} else if (computeIndent(layoutWidthExcludePadding, text.length(), textBounds.width()) == 0) {
			// no overflow and text not need indent
			return;
		}

		float textSize = computeTextSize(layoutWidthExcludePadding, text.length());
		// Text with no character in the U+4E00–U+9FA5 ideograph range gets twice the size, so 10
		// Latin characters in 300 px give 56 px before clamping.
		if (!containsChinese(text)) {
			textSize *= 2;
		}

		// The size is clamped to [minTextSize, baseTextSize]. With a base of 48 px, the minimum is
		// 28.8, so 56 becomes 48 and 20 becomes 28.8.
		if (textSize != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Math.max(Math.min(textSize, baseTextSize), minTextSize));
		}
	}

	/**
	 * Spare width per character: the layout width rounded down to a multiple of the
	 * character count, minus the text width, divided by the character count.
	 */
	public int computeIndent(int layoutWidthExcludePadding, int numberOfCharacter, int textWidth) {
		// For example, width 300 with 10 characters and a text width of 250 gives 5. A text width
		// of 295 gives 0, because integer division drops any spare width under one pixel per
		// character. Overflowing text gives a negative value.
		return numberOfCharacter == 0 ? 0 : (layoutWidthExcludePadding
				- (layoutWidthExcludePadding % numberOfCharacter) - textWidth)
				/ numberOfCharacter;
	}

	public boolean containsChinese(String str) {
		// Matches at least one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
		String regex = "[\\u4E00-\\u9FA5]+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);

		return m.find();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The base size is taken once, from the size set by attributes or style, so later outside
		// setTextSize calls do not move the clamp bounds.
		if (baseTextSize == -1) {
			baseTextSize = getTextSize();
			minTextSize = baseTextSize * 0.6f;
		}

		updateTextSize(getText().toString(), getMeasuredWidth());
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Sets the text only; the resize comes from the text watcher that the constructor registers.
	 */
	public void setTextWithAutoIndent(String text) {
		setText(text);
	}
}
