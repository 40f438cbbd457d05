/*
 * Stores the SDK's strings and booleans in a single private preferences file, looking it up on
 * every call so any Context works.
 */
package com.velvonex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file. Unset keys read as "" and false.
 */
public class PreferenceUtil {

    private static final String FILE_NAME = "velvonex_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored when the call returns; its success
        // flag is dropped.
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }
}
