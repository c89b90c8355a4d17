/*
 * Base for widgets holding a string value; display text is null unless overridden.
 */
package com.cytemex.phototrick.niubility.widget;

import android.content.Context;

public abstract class Widget
{
	public abstract void setValue(String value);
	public abstract String getValue();
	
	public String getDisplayText(Context context)
	{
	    return null;
	}
	

}
