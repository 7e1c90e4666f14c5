package com.qq.e.comm.plugin.apkmanager;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's record of an APK task's steps (logged); it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public class TaskRecorder {

    public static void markDownloaded(ApkDownloadTask task) {
        GDTLogger.d("apk downloaded " + task);
    }

    public static void markInstallable(ApkDownloadTask task) {
        GDTLogger.d("apk installable " + task);
    }

    public static void markFinished(ApkDownloadTask task) {
        GDTLogger.d("apk finished " + task);
    }
}
