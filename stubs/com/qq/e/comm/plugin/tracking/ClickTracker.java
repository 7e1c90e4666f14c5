package com.qq.e.comm.plugin.tracking;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's click tracking (logged, no ad server here); it serves the dispatch
 * code, whose bodies are hidden, so it does not run here.
 */
public class ClickTracker {

    public static void trackConfirm(boolean confirmed, boolean flag, String url) {
        GDTLogger.d("track confirm " + confirmed + " " + flag + " " + url);
    }

    public static void trackDeepLink(String url) {
        GDTLogger.d("track deep link " + url);
    }

    public static void trackDeepLinkApp(String packageName, String url) {
        GDTLogger.d("track deep link app " + packageName + " " + url);
    }

    public static void trackDeepLinkExtra(String url) {
        GDTLogger.d("track deep link extra " + url);
    }
}
