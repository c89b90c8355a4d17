/*
 * Stand-in for the debug logging library, which is outside code that can't be had here: it hands
 * each message to the platform log.
 */
package app.common.util.log.debug.tools;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
