package com.qq.e.comm.util;

import android.util.Log;

/**
 * STAND-IN for the GDT ad SDK's log.
 */
public class GDTLogger {

    public static void d(String msg) {
        Log.d("gdt_ad_mob", msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e("gdt_ad_mob", msg, t);
    }
}
