/*
 * Reads and writes two booleans in the private "app_prefs" preferences file, which is fetched
 * again through the app context on every call: whether the edit hint is still due, and whether the
 * seek bar stays visible.
 */
package com.cytemex.phototrick;

import android.content.Context;
import android.content.SharedPreferences;

import com.cytemex.phototrick.util.SdkInitializer;

/**
 * User-facing preferences and hints shown once.
 */
public class AppPrefs {
    private static final String EDIT_HINT_SHOWN = "edit_hint_shown";
    private static final String SEEK_BAR_ALWAYS_VISIBLE = "seek_bar_always_visible";

    private static SharedPreferences prefs() {
        return SdkInitializer.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean shouldShowEditHint() {
        return !prefs().getBoolean(EDIT_HINT_SHOWN, false);
    }

    public static void markEditHintShown() {
        prefs().edit().putBoolean(EDIT_HINT_SHOWN, true).apply();
    }

    /**
     * False until something stores this key, and nothing in this class writes it.
     */
    public static boolean isSeekBarAlwaysVisible() {
        return prefs().getBoolean(SEEK_BAR_ALWAYS_VISIBLE, false);
    }
}
