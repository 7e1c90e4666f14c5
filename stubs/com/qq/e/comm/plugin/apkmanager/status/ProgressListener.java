package com.qq.e.comm.plugin.apkmanager.status;

/**
 * STAND-IN for the GDT SDK's receiver of an APK download's progress; it serves the dispatch code,
 * whose bodies are hidden, so it does not run here.
 */
public interface ProgressListener {

    void onProgress(String packageName, int status, int progress, String appIcon);
}
