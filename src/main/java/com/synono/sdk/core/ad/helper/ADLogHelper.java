/*
 * Static wrappers over android.util.Log at debug, info and error level, all under TAG.
 */
package com.synono.sdk.core.ad.helper;

import android.util.Log;

/**
 * The ad layer's log lines, under their own tag.
 */
public class ADLogHelper {

    public static final String TAG = "JYSDK_AD";

    public static void d(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
