/*
 * A DownloadStrategy for APK downloads whose methods forward to gdtadv, plus ApkDownloadListener,
 * an ApkFileHandler.Listener built from a request context. The listener builds an ApkDownloadTask
 * from the ad info and the awaited click result. When a file operation completes with error code
 * 0, it pushes 100% progress to the click listener, updates ApkManager and TaskRecorder, emits
 * stat and download reports, and may hand the package to PostInstallHandler.
 */
package com.qq.e.comm.plugin.dispatch;

import com.qq.e.comm.managers.status.NetworkType;
import com.qq.e.comm.plugin.apkmanager.ApkDownloadTask;
import com.qq.e.comm.plugin.apkmanager.ApkFileHandler;
import com.qq.e.comm.plugin.apkmanager.ApkManager;
import com.qq.e.comm.plugin.apkmanager.ApkStatReporter;
import com.qq.e.comm.plugin.apkmanager.TaskRecorder;
import com.qq.e.comm.plugin.apkmanager.stat.DownloadStats;
import com.qq.e.comm.plugin.apkmanager.status.ProgressListener;
import com.qq.e.comm.plugin.dispatch.callback.DispatchCallback;
import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.model.ClickInfo;
import com.qq.e.comm.plugin.stat.StatParams;
import com.qq.e.comm.plugin.stat.StatReporter;

import java.lang.ref.WeakReference;

import yaq.gdtadv;

class ApkDownloadStrategy implements DownloadStrategy {

    private String appName;

    private void reportProgress(Boolean isDirect, int step, AdRequestContext context) {
        gdtadv.getVresult(205, 0, this, isDirect, step, context);
    }

    private String getApkUrl(final AdRequestContext context) {
        return (String) gdtadv.getobjresult(206, 0, this, context);
    }

    @Override
    public boolean canHandle(final AdRequestContext context) {
        return gdtadv.getZresult(207, 0, this, context);
    }

    @Override
    public boolean handle(AdRequestContext context, final DispatchCallback listener) {
        return gdtadv.getZresult(208, 0, this, context, listener);
    }

    /**
     * Holds the callback's ProgressListener only through a WeakReference, so if it has been
     * collected the progress update is skipped while the rest of onComplete still runs.
     */
    private static class ApkDownloadListener implements ApkFileHandler.Listener {
        private final BaseAdInfo adInfo;
        private final String packageName;
        private final ApkDownloadTask downloadTask;
        private final WeakReference<ProgressListener> listenerRef;
        private final StatParams adContext;

        public ApkDownloadListener(AdRequestContext context, String packageName, DispatchCallback listener) {
            this.packageName = packageName;
            this.adInfo = context.adInfo;
            this.adContext = context.reportContext;

            // getResult blocks until the click future completes and returns null when none is set
            // or it failed; the next statement dereferences it, so the context needs a completed
            // future. The ad must also carry AppInfo.
            ClickInfo result = context.getResult();
            this.downloadTask = new ApkDownloadTask(
                    adInfo.getAdId(), adInfo.getProductId(), result.url, "", result.clickId, adInfo.getAppInfo().getAppName(), packageName,
                    NetworkType.UNKNOWN.getConnValue(), adInfo.getTitle(), adInfo.getIconUrl());
            this.downloadTask.setDownloadType(1);
            // listener must be non-null here; a null ProgressListener just gives an empty
            // reference.
            this.listenerRef = new WeakReference<ProgressListener>(listener.getProgressListener());
        }

        private void reportStep(int eventCode) {
            // Every step report carries the value 100 along with the ad's stat params.
            StatReporter.report(eventCode, adContext, 100);
        }

        @Override
        public boolean isCancelled() {
            // Always false, so this listener never asks the file handler to stop.
            return false;
        }

        @Override
        public void onComplete(int errorCode, String errMsg, boolean pauseForUnsupportedFileType) {
            // Non-zero error codes do nothing: no progress, task update or report.
            if (errorCode == 0) {
                ProgressListener listener = listenerRef == null ? null : listenerRef.get();
                if (listener != null) {
                    listener.onProgress(packageName, downloadTask.getStatus(), 100, adInfo.getAppInfo().getAppIcon());
                }

                // The task is updated in ApkManager before TaskRecorder marks it downloaded,
                // installable and finished, in that order.
                ApkManager.getInstance().updateTask(downloadTask);

                TaskRecorder.markDownloaded(downloadTask);
                TaskRecorder.markInstallable(downloadTask);
                TaskRecorder.markFinished(downloadTask);

                reportStep(1100902);
                reportStep(1100903);

                ApkStatReporter.updateStatus(packageName, 3);

                ApkStatReporter.report(1100905, packageName, downloadTask);
                DownloadStats.report(4001017, downloadTask, packageName, System.currentTimeMillis(), 0);

                // Runs only when PostInstallHandler is enabled, passing both the file's package
                // name and the ad's own package name.
                if (PostInstallHandler.isEnabled()) {
                    PostInstallHandler.onApkReady(packageName, adInfo.getPackageName(), adInfo.getAppInfo().getAppName());
                }
            }
        }
    }
}
