package com.qq.e.comm.plugin.apkmanager.stat;

import com.qq.e.comm.plugin.apkmanager.ApkDownloadTask;
import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's download stats (logged, no stat server here); it serves the dispatch
 * code, whose bodies are hidden, so it does not run here.
 */
public class DownloadStats {

    public static void report(int id, ApkDownloadTask task, String packageName, long time, int code) {
        GDTLogger.d("download stat " + id + " " + task + " at " + time + " code " + code);
    }
}
