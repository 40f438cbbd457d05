/*
 * Stand-in for the channel framework's logging helper (not rebuilt here): writes to android.util.Log.
 */
package com.ijunhai.sdk.common.util;

public class Log {

    private static final String TAG = "ChannelSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }
}
