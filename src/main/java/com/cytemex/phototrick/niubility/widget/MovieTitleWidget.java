/*
 * Splits a pipe-separated value into title, subtitle and extra; the subtitle is the widget value
 * and the title fills the display text.
 */
package com.cytemex.phototrick.niubility.widget;

import android.content.Context;

import com.cytemex.phototrick.R;

public class MovieTitleWidget extends Widget
{
	/**
	 * All three stay null until setValue runs, so getValue and getDisplayText called before then
	 * use null.
	 */
	private String title;
	private String subtitle;
	private String extra;

	@Override
    public String getValue()
    {
		return subtitle;
    }
	
	@Override
	public String getDisplayText(Context context)
	{
        return String.format(context.getResources().getString(R.string.movie_title), title);
	}

	@Override
    public void setValue(String value)
    {
	    String[] values=value.split("[|]");
	    if(values != null){
	        title = (values.length > 0) ? values[0] : "";
	        subtitle = (values.length > 1) ? values[1] : "";
	        extra = (values.length > 2) ? values[2] : "";
	    }
	}

	public String getExtra() {
		return extra;
	}
}
