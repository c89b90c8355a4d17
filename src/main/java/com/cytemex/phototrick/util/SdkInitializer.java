package com.cytemex.phototrick.util;

import android.content.Context;

/**
 * Holds the application context and the screen width for code that has no context of its own.
 * The application class calls init first; the activity calls it again, which is harmless.
 */
public class SdkInitializer {
    public static int screenWidth;
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static Context getContext() {
        return appContext;
    }
}
