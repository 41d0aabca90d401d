/*
 * Reads and writes the private SharedPreferences file vellalia_sdk; getLongSP gives 0 for a
 * missing key, and setStringSP writes asynchronously through apply.
 */
package com.vellalia.sdk;

import android.content.Context;

/**
 * The app's own values, kept in one SharedPreferences file.
 */
public class SPUtil {
    private static final String SP_NAME = "vellalia_sdk";

    public static long getLongSP(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setStringSP(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
