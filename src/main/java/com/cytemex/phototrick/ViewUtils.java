package com.cytemex.phototrick;

import android.view.View;

public class ViewUtils {
    /**
     * Null when the view holds no child with that id.
     */
    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
