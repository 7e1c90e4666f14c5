package com.qq.e.comm.plugin.apkmanager;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's APK stats (logged, no stat server here); it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public class ApkStatReporter {

    public static void updateStatus(String packageName, int status) {
        GDTLogger.d("apk status " + packageName + " " + status);
    }

    public static void report(int id, String packageName, ApkDownloadTask task) {
        GDTLogger.d("apk stat " + id + " " + task);
    }
}
