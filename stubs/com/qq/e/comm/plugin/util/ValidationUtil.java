package com.qq.e.comm.plugin.util;

import android.text.TextUtils;

/**
 * STAND-IN for the GDT SDK's check of a package name (not empty); it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public class ValidationUtil {

    public static boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }
}
