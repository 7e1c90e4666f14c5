package com.qq.e.comm.plugin.apkmanager;

/**
 * STAND-IN for the GDT SDK's APK file download; it serves the dispatch code, whose bodies are
 * hidden, so it does not run here.
 */
public class ApkFileHandler {

    public interface Listener {

        boolean isCancelled();

        void onComplete(int errorCode, String errMsg, boolean pauseForUnsupportedFileType);
    }
}
