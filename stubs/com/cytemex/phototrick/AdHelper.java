/*
 * Stand-in for the ad service, which is not rebuilt here: no ads are enabled, so the KTV template
 * hides its ad label.
 */
package com.cytemex.phototrick;

import android.content.Context;

public class AdHelper {
    public static boolean isAdEnabled(Context context) {
        return false;
    }
}
