package com.qq.e.comm.managers;

import android.content.Context;

/**
 * STAND-IN for the GDT ad SDK's start: it keeps the app context for the SDK's manager.
 */
public class GDTAdSdk {

    /**
     * appId is ignored in this stub, unlike GDT, which starts its SDK with it.
     */
    public static void init(Context context, String appId) {
        GDTADManager.getInstance().mAppContext = context.getApplicationContext();
    }
}
