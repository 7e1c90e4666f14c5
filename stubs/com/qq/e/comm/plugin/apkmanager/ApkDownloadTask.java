package com.qq.e.comm.plugin.apkmanager;

/**
 * STAND-IN for the GDT SDK's download of an ad's APK; it serves the dispatch code, whose bodies are
 * hidden, so it does not run here.
 */
public class ApkDownloadTask {

    private final String mUrl;
    private final String mPackageName;
    private int mDownloadType;

    public ApkDownloadTask(String adId, String productId, String url, String path, String clickId, String appName,
            String packageName, int connType, String title, String iconUrl) {
        mUrl = url;
        mPackageName = packageName;
    }

    public void setDownloadType(int downloadType) {
        mDownloadType = downloadType;
    }

    /**
     * The stand-in downloads nothing, so a task stays at 0.
     */
    public int getStatus() {
        return 0;
    }

    @Override
    public String toString() {
        return mPackageName + " from " + mUrl + " type " + mDownloadType;
    }
}
