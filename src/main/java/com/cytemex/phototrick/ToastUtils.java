/*
 * Shows a short toast of a string resource, built with the application context that
 * PhotoTrickApplication initialises.
 */
package com.cytemex.phototrick;

import android.widget.Toast;

import com.cytemex.phototrick.util.SdkInitializer;

public class ToastUtils {
    public static void showToast(int resId) {
        Toast.makeText(SdkInitializer.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
