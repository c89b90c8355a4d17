package com.cytemex.phototrick;

import android.os.SystemClock;

/**
 * Drops a tap that comes too soon after the last one.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = 0;

    /**
     * True for a tap less than MIN_INTERVAL_MS after the last accepted one; an accepted tap is
     * remembered.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastClickTime && now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
