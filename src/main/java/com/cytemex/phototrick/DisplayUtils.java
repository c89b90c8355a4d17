package com.cytemex.phototrick;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.cytemex.phototrick.util.SdkInitializer;

public class DisplayUtils {
    /**
     * Template configs place their widgets on a design 640 pixels wide.
     */
    private static final float DESIGN_WIDTH = 640f;

    public static int getScreenWidth() {
        return SdkInitializer.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height of the window's visible frame, or the screen height before the window has one.
     */
    public static int getUsableHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height() > 0 ? frame.height() : getScreenHeight(context);
    }

    public static float getScale() {
        return getScreenWidth() / DESIGN_WIDTH;
    }
}
