/*
 * Hosts a top bar with three slots (left, right and title) and fills each slot with the view of a
 * TopBarTheme that the caller hands in. The constructor inflates the bar's layout into itself and
 * keeps the three RelativeLayout containers it finds. Each setter stores its theme and adds that
 * theme's view to the matching container, using params that pin the view left, pin it right or
 * center it. Calling a setter again adds another child to the same container and keeps the earlier
 * one, while the field holds only the newest theme.
 */
package com.cytemex.phototrick.niubility.menu.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cytemex.phototrick.R;

public class NiubilityTopBar extends RelativeLayout {
	private TopBarTheme leftTheme;
	private TopBarTheme rightTheme;
	private TopBarTheme titleTheme;

	private RelativeLayout leftContainer;
	private RelativeLayout rightContainer;
	private RelativeLayout titleContainer;

	public NiubilityTopBar(Context context) {
		this(context, null);
	}

	public NiubilityTopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NiubilityTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Passing this as the root attaches the inflated views to the bar, so the findViewById
		// calls below can find the containers; if an id is absent, its field stays null and the
		// matching setter fails.
		inflate(context, R.layout.niubility_topbar, this);

		leftContainer = (RelativeLayout) findViewById(R.id.rlyt_topbar_left);
		rightContainer = (RelativeLayout) findViewById(R.id.rlyt_topbar_right);
		titleContainer = (RelativeLayout) findViewById(R.id.rlyt_topbar_title);
	}

	/**
	 * Wrap width and full height, aligned to the left edge and centered vertically.
	 */
	private RelativeLayout.LayoutParams getLeftThemeLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		return params;
	}

	private RelativeLayout.LayoutParams getRightThemeLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		return params;
	}

	/**
	 * The title view fills its container, so the title layout's own gravity decides where its
	 * content sits.
	 */
	private RelativeLayout.LayoutParams getTitleThemeLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		return params;
	}

	/**
	 * Returns null until setTitleTheme has been called.
	 */
	public View getTitleThemeView() {
		return titleTheme != null ? titleTheme.getView() : null;
	}

	public void setLeftTheme(TopBarTheme theme) {
		leftTheme = theme;

		// The theme's view must already exist and have no parent, because addView rejects a null
		// child and a child that is already attached elsewhere.
		leftContainer.addView(leftTheme.getView(), getLeftThemeLayoutParams());
	}

	public void setRightTheme(TopBarTheme theme) {
		rightTheme = theme;

		rightContainer.addView(rightTheme.getView(), getRightThemeLayoutParams());
	}

	public void setTitleTheme(TopBarTheme theme) {
		titleTheme = theme;

		titleContainer.addView(titleTheme.getView(), getTitleThemeLayoutParams());
	}
}
