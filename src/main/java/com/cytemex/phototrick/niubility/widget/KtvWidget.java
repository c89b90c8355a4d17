/*
 * Keeps a song entry parsed from a pipe-separated value, giving code and price as the widget value
 * and title and artist as the display text.
 */
package com.cytemex.phototrick.niubility.widget;

import android.content.Context;

import com.cytemex.phototrick.R;

public class KtvWidget extends Widget
{
	private String code = "";
	private String price = "";
	private String title = "";
	private String artist = "";

	@Override
    public String getValue()
    {
		StringBuilder builder = new StringBuilder();
		builder.append(code).append(",").append(price);
		return builder.toString();
    }
	
	@Override
	public String getDisplayText(Context context)
	{
        return String.format(context.getResources().getString(R.string.ktv_title), title, artist);
	}

	@Override
    public void setValue(String value)
    {
	    // The regex [|] matches a literal pipe; fields are title|artist|code|price and missing
	    // ones become empty, so Song|Singer|123|9 makes getValue return 123,9.
	    String[] values=value.split("[|]");
	    if(values != null){
    		title = (values.length > 0) ? values[0] : "";
            artist = (values.length > 1) ? values[1] : "";
    		code = (values.length > 2) ? values[2] : "";
    		price = (values.length > 3) ? values[3] : "";
	    }
    }

	public String getTitle()
	{
		return title;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public String getPrice()
	{
		return price;
	}

}
