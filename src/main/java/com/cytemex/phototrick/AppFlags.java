package com.cytemex.phototrick;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.cytemex.phototrick.util.SdkInitializer;
import com.cytemex.phototrick.util.StorageDir;

/**
 * Flags kept across starts: which guides were closed, which modules were opened, the last
 * channel. Read while the layout inflates, so the application class initialises the context first.
 */
public class AppFlags {
    private static final String MOOD_VIEWED = "mood_viewed";
    private static final String MODULE_SEEN = "module_seen_";
    private static final String GUIDE_DISMISSED = "guide_dismissed";
    private static final String MOOD_GUIDE_DISMISSED = "mood_guide_dismissed";
    private static final String START_CHANNEL = "start_channel";

    private static SharedPreferences prefs() {
        return SdkInitializer.getContext().getSharedPreferences("app_flags", Context.MODE_PRIVATE);
    }

    /**
     * True until mood was opened from the menu.
     */
    public static boolean isFirstLaunch() {
        return !prefs().getBoolean(MOOD_VIEWED, false);
    }

    public static void setMoodViewed(boolean viewed) {
        prefs().edit().putBoolean(MOOD_VIEWED, viewed).apply();
    }

    public static void selectModule(StorageDir dir) {
        prefs().edit().putBoolean(MODULE_SEEN + dir.getCode(), true).apply();
    }

    public static void clearNewFlag(StorageDir dir) {
        selectModule(dir);
    }

    public static boolean hasModule(StorageDir dir) {
        return prefs().getBoolean(MODULE_SEEN + dir.getCode(), false);
    }

    /**
     * 1 while the module with this code was never opened, else 0.
     */
    public static int getNewCount(int code) {
        return prefs().getBoolean(MODULE_SEEN + code, false) ? 0 : 1;
    }

    public static boolean shouldShowGuide() {
        return !prefs().getBoolean(GUIDE_DISMISSED, false);
    }

    public static void dismissGuide() {
        prefs().edit().putBoolean(GUIDE_DISMISSED, true).apply();
    }

    public static boolean shouldShowMoodGuide() {
        return !prefs().getBoolean(MOOD_GUIDE_DISMISSED, false);
    }

    public static void dismissMoodGuide() {
        prefs().edit().putBoolean(MOOD_GUIDE_DISMISSED, true).apply();
    }

    /**
     * 0 (film) when none was stored.
     */
    public static int getStartChannel() {
        return prefs().getInt(START_CHANNEL, 0);
    }

    public static void setStartChannel(int channel) {
        prefs().edit().putInt(START_CHANNEL, channel).apply();
    }

    public static int[] getScreenSize() {
        DisplayMetrics metrics = SdkInitializer.getContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The largest board: the screen width by the three quarters of the screen height that the
     * film root takes.
     */
    public static int[] getBoardSize() {
        int[] screen = getScreenSize();
        return new int[]{screen[0], Math.round(0.75f * screen[1])};
    }
}
