/*
 * Stores and reads long values by key in a private file named common_preferences; AccountUtil
 * keeps the camera create date here.
 */
package com.syveren.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain values in SharedPreferences.
 */
public class PreferencesUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("common_preferences", Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The stored value, 0 when none.
     */
    public static long getLong(Context context, String key) {
        // A stored 0 and a missing key read the same.
        return prefs(context).getLong(key, 0L);
    }
}
