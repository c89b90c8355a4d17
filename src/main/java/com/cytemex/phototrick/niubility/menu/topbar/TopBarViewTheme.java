/*
 * Provides a top-bar theme whose view is either supplied directly or inflated from any layout
 * resource.
 */
package com.cytemex.phototrick.niubility.menu.topbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class TopBarViewTheme extends TopBarTheme {
	public void inflateLayout(Context context, int resourceId) {
		// A null root leaves the view unattached, so a top-bar container can add it.
		View layout = LayoutInflater.from(context).inflate(resourceId, null);
		setView(layout);
	}

	public void setView(View view) {
		this.view = view;
	}
}
