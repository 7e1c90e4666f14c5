package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.model.BaseAdInfo;

/**
 * STAND-IN for the GDT SDK's rule on confirming a download: an APK ad that does not download by
 * itself asks first, one that does skips it; it serves the dispatch code, whose bodies are hidden,
 * so it does not run here.
 */
public class DownloadConfirmUtil {

    public static boolean isConfirmRequired(BaseAdInfo adInfo) {
        return adInfo.isApk() && !adInfo.isAutoDownload();
    }

    public static boolean isConfirmSkipped(BaseAdInfo adInfo) {
        return adInfo.isApk() && adInfo.isAutoDownload();
    }
}
