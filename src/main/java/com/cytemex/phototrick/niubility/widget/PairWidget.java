/*
 * Splits a pipe-separated value into a first and a second part, read back through getFirst and
 * getSecond.
 */
package com.cytemex.phototrick.niubility.widget;

public class PairWidget extends Widget
{
	private String first="";
	private String second="";

	@Override
    public String getValue()
    {
		StringBuilder builder = new StringBuilder();
		return builder.toString();
    }
	
	@Override
    public void setValue(String value)
    {
	    // A value without a pipe leaves second empty; A|B|C keeps only A and B.
	    String[] values=value.split("[|]");
        if (values != null) {
            first = (values.length > 0) ? values[0] : "";
            second = (values.length > 1) ? values[1] : "";
        }
    }

	public String getFirst()
	{
		return first;
	}
	
	public String getSecond()
	{
		return second;
	}

}
