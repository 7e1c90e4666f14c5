package com.qq.e.comm.plugin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the GDT SDK's main-thread helper.
 */
public class MainThreadUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        HANDLER.post(task);
    }
}
