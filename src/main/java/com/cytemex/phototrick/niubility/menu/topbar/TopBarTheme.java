/*
 * Base for a top-bar theme: it holds one view, which stays null until a subclass assigns it.
 */
package com.cytemex.phototrick.niubility.menu.topbar;

import android.view.View;

public class TopBarTheme {
	protected View view;

	public View getView() {
		return view;
	}

	public void setClickListener(View.OnClickListener onClickListener) {
		view.setOnClickListener(onClickListener);
	}
}
