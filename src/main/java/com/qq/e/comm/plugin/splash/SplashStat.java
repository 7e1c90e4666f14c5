/*
 * Static, log-only reports of the splash video's start delay and the zoom-out size; nothing is
 * kept between calls.
 */
package com.qq.e.comm.plugin.splash;

import com.qq.e.comm.plugin.stat.StatContext;
import com.qq.e.comm.util.GDTLogger;

/**
 * The splash's stats. There is no stat server here, so they are logged.
 */
class SplashStat {

    static void reportVideoStart(SplashAdData data, long startTime) {
        // startTime must come from System.currentTimeMillis: started at 1000, logged at 1450,
        // gives 450 ms.
        GDTLogger.d("splash video started after " + (System.currentTimeMillis() - startTime) + " ms");
    }

    static void reportZoomOutSize(StatContext stat, int width, int height) {
        GDTLogger.d("splash zoom-out size " + width + "x" + height);
    }
}
