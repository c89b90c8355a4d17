/*
 * Checks only the first locale of the context's configuration. It tests the language code for
 * Chinese or Korean, and separately the country code for China or Korea, so a Chinese speaker
 * outside China matches isChinese but not isChineseRegion.
 */
package com.cytemex.phototrick;

import android.content.Context;

import java.util.Locale;

public class DeviceUtils {

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(locale(context).getLanguage());
    }

    public static boolean isKorean(Context context) {
        return "ko".equals(locale(context).getLanguage());
    }

    public static boolean isChineseRegion(Context context) {
        return "CN".equals(locale(context).getCountry());
    }

    public static boolean isKoreanRegion(Context context) {
        return "KR".equals(locale(context).getCountry());
    }
}
