/*
 * A single static hook, onSplashShow, that only writes a debug log line when a splash is shown.
 */
package com.qq.e.comm.plugin.splash.cache;

import com.qq.e.comm.util.GDTLogger;

/**
 * Keeps the splash creatives. Those here are handed in ready, so a show is only logged.
 */
public class SplashCacheManager {

    public static void onSplashShow() {
        GDTLogger.d("splash shown from the cache");
    }
}
