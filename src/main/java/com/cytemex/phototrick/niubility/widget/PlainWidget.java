/*
 * Stores a single string value unchanged and returns it as given.
 */
package com.cytemex.phototrick.niubility.widget;

public class PlainWidget extends Widget
{
	private String value;

	@Override
	public String getValue()
	{
		return value;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

}
