/*
 * Thin wrappers over android.util.Log at four levels, all under one fixed tag so the SDK's lines
 * can be filtered together.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag.
 */
public class LogUtils {

    public static final String TAG = "JYSDK";

    public static void d(String msg) {
        // String.valueOf means a null message is logged as the text null instead of being handed
        // to Log as null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
