package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the Pangle (TT) ad SDK's download events of an app-download ad (the stand-in's ads
 * are none, so it never calls them).
 */
public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
