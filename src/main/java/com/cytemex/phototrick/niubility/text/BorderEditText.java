/*
 * Implements a non-focusable TextView that shows an animated background border when it is tapped
 * and reports each tap to a BorderClickListener. The border drawable is the background present
 * when the fields initialize, or one passed to setBorderDrawable. showBorder attaches it and
 * rewinds it to frame 0, hideBorder removes the whole background, and clearFocus also hides the
 * border. Focus and click events are both dropped when ClickGuard.isFastClick reports a rapid
 * repeat.
 */
package com.cytemex.phototrick.niubility.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cytemex.phototrick.ClickGuard;

@SuppressLint("AppCompatCustomView")
public class BorderEditText extends TextView {
	private boolean borderVisible = false;
	/**
	 * Starts true so the first focus change that arrives before any click is swallowed; a click
	 * sets it false.
	 */
	private boolean ignoreFocus = true;

	/**
	 * Field initializers run after the TextView constructor has applied the attributes, so this
	 * reads the background they set; that background must be an AnimationDrawable or null, or else
	 * the cast throws.
	 */
	private AnimationDrawable borderDrawable = (AnimationDrawable) getBackground();
	private BorderClickListener clickListener;

	public BorderEditText(Context context) {
		this(context, null);
	}

	public BorderEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BorderEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setupListeners();
		// While the view is not focusable, taps go to the click listener, and the focus path only
		// acts if focusability is turned on again.
		setFocusable(false);
	}

	private void setupListeners() {
		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (ClickGuard.isFastClick()) {
					return;
				}

				if (ignoreFocus) {
					ignoreFocus = false;
					return;
				}

				// Reacts only when gaining focus while the border is hidden, so the listener is
				// not told twice for one selection.
				if (hasFocus && !isBorderVisible()) {
					if (clickListener != null) {
						clickListener.onBorderClick((BorderEditText) v);
					}

					showBorder();
				}
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickGuard.isFastClick()) {
					return;
				}

				// Once a click has happened, later focus changes are no longer swallowed.
				ignoreFocus = false;

				if (clickListener != null) {
					clickListener.onBorderClick((BorderEditText) v);
				}

				showBorder();
			}
		});
	}

	public void showBorder() {
		// Without a drawable, nothing changes and borderVisible stays false.
		if (borderDrawable != null) {
			// hideBorder removes the background, and a new drawable may replace the one from the
			// attributes, so the drawable is attached here unless it is the background already. In
			// both cases it restarts at frame 0.
			if (getBackground() != borderDrawable) {
				borderDrawable.selectDrawable(0);
				setBackgroundDrawable(borderDrawable);
			} else {
				borderDrawable.selectDrawable(0);
			}

			borderVisible = true;
		}
	}

	public void hideBorder() {
		// This drops any background, not just the border; showBorder puts the border drawable
		// back.
		setBackgroundDrawable(null);

		borderVisible = false;
	}

	public boolean isBorderVisible() {
		return borderVisible;
	}

	@Override
	public void clearFocus() {
		super.clearFocus();

		hideBorder();
	}

	public static interface BorderClickListener {
		void onBorderClick(BorderEditText editText);
	}

	public void setOnBorderEditTextClickListener(BorderClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Only stores the drawable; the visible background changes on the next showBorder.
	 */
	public void setBorderDrawable(AnimationDrawable borderDrawable) {
		this.borderDrawable = borderDrawable;
	}
}
