package com.qq.e.comm.managers;

import android.content.Context;

/**
 * STAND-IN for the GDT ad SDK's start. The stand-in ads need nothing started.
 */
public class GDTAdSdk {

    public static void init(Context context, String appId) {
    }
}
