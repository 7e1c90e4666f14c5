package com.qq.e.comm.plugin.apkmanager.status;

/**
 * STAND-IN for the GDT SDK's reading of an APK status (1 = installed, see ApkManager); it serves
 * the dispatch code, whose bodies are hidden, so it does not run here.
 */
public class InstallState {

    public static boolean isInstalled(int status) {
        return status == 1;
    }
}
