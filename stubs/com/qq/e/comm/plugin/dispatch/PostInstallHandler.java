package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.util.GDTLogger;

/**
 * STAND-IN for the GDT SDK's step after a downloaded APK is ready (off here); it serves the
 * dispatch code, whose bodies are hidden, so it does not run here.
 */
class PostInstallHandler {

    static boolean isEnabled() {
        return false;
    }

    static void onApkReady(String taskPackage, String adPackage, String appName) {
        GDTLogger.d("apk ready " + taskPackage + " " + adPackage + " " + appName);
    }
}
