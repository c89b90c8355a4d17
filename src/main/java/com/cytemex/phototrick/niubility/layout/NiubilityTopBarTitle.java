/*
 * A title bar whose children come from its layout; setTitle fills the title text and puts the
 * channel icon to its left, and setRedPointVisibility shows or hides the red dot beside it.
 */
package com.cytemex.phototrick.niubility.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytemex.phototrick.R;

public class NiubilityTopBarTitle extends RelativeLayout {

    public NiubilityTopBarTitle(Context context) {
        this(context, null, 0);
    }

    public NiubilityTopBarTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiubilityTopBarTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTitle(int iconResId, int titleResId) {
        // The view is looked up on every call, so this must run after the layout has been
        // inflated.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvTitle.setText(titleResId);
        Drawable drawable = getResources().getDrawable(iconResId);
        // setCompoundDrawables does not size the drawable, so its bounds are set to its minimum
        // width and height first; without bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置titile角标小红点
     * @param visibility
     */
    public void setRedPointVisibility(int visibility) {
        ImageView redPoint = (ImageView) findViewById(R.id.tv_title_name_redpoint);
        redPoint.setVisibility(visibility);

    }

}
