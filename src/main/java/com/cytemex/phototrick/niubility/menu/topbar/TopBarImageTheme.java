/*
 * Provides a top-bar theme made of a left icon, a right icon and a name label, inflated from one
 * layout. An integer state, checked through VisibilityRules, decides which of the three are shown.
 * inflate must run before the icon, name and padding setters, which use the views it creates.
 * setState may be called earlier, since updateVisibility does nothing until the view exists and
 * inflate then applies the stored state.
 */
package com.cytemex.phototrick.niubility.menu.topbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytemex.phototrick.R;

public class TopBarImageTheme extends TopBarTheme {
	private ImageView leftIcon;
	private ImageView rightIcon;
	private TextView nameText;

	/**
	 * Default state 0 until setState is called, and it is applied at inflate time.
	 */
	private int state = 0;

	private void updateVisibility() {
		if (view != null) {
			leftIcon.setVisibility(VisibilityRules.isLeftIconVisible(state) ? View.VISIBLE : View.GONE);
			rightIcon.setVisibility(VisibilityRules.isRightIconVisible(state) ? View.VISIBLE : View.GONE);
			nameText.setVisibility(VisibilityRules.isNameVisible(state) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Only the left icon takes this image, and the method returns this so calls can be chained.
	 */
	public TopBarImageTheme setIconResource(int resId) {
		leftIcon.setImageResource(resId);
		return this;
	}

	public TopBarImageTheme setPadding(int left, int top, int right, int bottom) {
		view.setPadding(left, top, right, bottom);
		return this;
	}

	public void inflate(Context context) {
		// A null root leaves the view without a parent, so NiubilityTopBar can add it to a
		// container later.
		view = LayoutInflater.from(context).inflate(R.layout.niubility_topbar_theme, null);

		leftIcon = (ImageView) view.findViewById(R.id.iv_left);
		rightIcon = (ImageView) view.findViewById(R.id.iv_right);
		nameText = (TextView) view.findViewById(R.id.tv_name);

		updateVisibility();
	}

	public TopBarImageTheme setName(int resId) {
		nameText.setText(resId);
		return this;
	}

	public void setState(int state) {
		this.state = state;

		updateVisibility();
	}
}
