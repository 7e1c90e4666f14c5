/*
 * Holds the inputs for dispatching one ad click and is created only through
 * AdRequestContextBuilder, since the constructor is private. The constructor derives most fields
 * from the BaseAdInfo: ad type, package name, install state from ApkManager and confirm mode from
 * DownloadConfirmUtil. The rest come from builder options and from global settings read through
 * GDTADManager and DownloadConfig. Apart from isStarted, deepLinkUrl, browserType and the click
 * future, every field is final. AdReporter, the task runnables and the strategy helpers read the
 * package-private fields directly, and setFuture attaches the pending click result that getResult
 * waits on.
 */
package com.qq.e.comm.plugin.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.ad.AdSource;
import com.qq.e.comm.plugin.ad.LaunchType;
import com.qq.e.comm.plugin.apkmanager.ApkManager;
import com.qq.e.comm.plugin.model.AppInfo;
import com.qq.e.comm.plugin.model.BaseAdInfo;
import com.qq.e.comm.plugin.model.ClickInfo;
import com.qq.e.comm.plugin.model.ComponentInfo;
import com.qq.e.comm.plugin.model.RewardADData;
import com.qq.e.comm.plugin.rewardvideo.RewardVideoMode;
import com.qq.e.comm.plugin.stat.StatParams;
import com.qq.e.comm.plugin.util.DownloadConfirmUtil;
import com.qq.e.comm.plugin.util.ValidationUtil;
import com.qq.e.comm.util.GDTLogger;

import java.util.concurrent.Future;

public class AdRequestContext {

    final BaseAdInfo adInfo;
    final AdSource adSource;
    final int adType;
    final String placementId;
    final boolean isApk;
    final boolean hasPackageName;
    final String packageName;
    final boolean isAutoDownload;
    final int appInstallState;
    /**
     * Tri-state: true when DownloadConfirmUtil says a confirm is required, false when it says the
     * confirm is skipped, and null when neither holds. Required wins if both are true.
     */
    final Boolean confirmType;
    final ComponentInfo componentInfo;
    final boolean isDownloadWithApp;
    final boolean isExposed;
    final boolean isPageReward;

    final String scene;
    final int entryType;
    final LaunchType launchType;

    final boolean isQuiet;
    final boolean isPreferred;
    final boolean isSilent;
    final boolean isTimed;
    final boolean isBackground;
    final boolean isForeground;
    final Integer downloadTarget;

    /**
     * The only non-final input flag; TaskDispatcher$2 sets it to true before choosing an action
     * handler.
     */
    boolean isStarted;

    final long flags;
    final boolean isPreloaded;

    /**
     * Per-placement download_confirm setting, read with 2 as the default.
     */
    final int downloadConfirmLevel;

    final Context appContext;

    final StatParams reportContext;
    /**
     * Global crto from DownloadConfig, read once when the context is built.
     */
    final int crtoLimit;

    /**
     * setFuture ignores null, so a later null call keeps the existing future and a non-null call
     * replaces it.
     */
    private Future<ClickInfo> future;
    String deepLinkUrl;
    BrowserType browserType;

    private AdRequestContext(AdRequestContextBuilder builder) {
        this.adInfo = builder.adInfo;
        this.adSource = this.adInfo.getAdSource();
        this.adType = this.adInfo.getAdType();
        this.placementId = this.adInfo.getPlacementId();
        this.isApk = this.adInfo.isApk();
        // packageName is left null unless ValidationUtil accepts it, so hasPackageName and
        // packageName != null always agree.
        final String packageName = this.adInfo.getPackageName();
        this.hasPackageName = ValidationUtil.isValid(packageName);
        this.packageName = this.hasPackageName ? packageName : null;
        this.isAutoDownload = this.adInfo.isAutoDownload();

        // Install state stays 0 without app info or with an empty app package name. Otherwise
        // ApkManager supplies it for the app info's package, which is read separately from the
        // ad's packageName above.
        int appInstallState = 0;
        final AppInfo appInfo = this.adInfo.getAppInfo();
        if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
            appInstallState = ApkManager.getInstance().getStatus(appInfo.getPackageName());
        }
        this.appInstallState = appInstallState;

        Boolean confirmType;
        if (DownloadConfirmUtil.isConfirmRequired(adInfo)) {
            confirmType = true;
        } else if (DownloadConfirmUtil.isConfirmSkipped(adInfo)) {
            confirmType = false;
        } else {
            confirmType = null;
        }
        this.confirmType = confirmType;
        this.componentInfo = this.adInfo.getComponentInfo();
        // Download-with-app only counts when auto download is also on.
        this.isDownloadWithApp = this.isAutoDownload && this.adInfo.isDownloadWithApp();
        this.isExposed = this.adInfo.isExposed();
        // True only for a RewardADData in page reward mode.
        this.isPageReward = this.adInfo instanceof RewardADData
                && ((RewardADData) this.adInfo).getRewardMode() == RewardVideoMode.PAGE;

        this.scene = builder.scene;
        this.entryType = builder.entryType;
        this.launchType = builder.launchType;
        this.isQuiet = builder.quiet;
        // Preferred needs both the builder option, which defaults to true, and the ad's own
        // preference.
        this.isPreferred = builder.preferred && this.adInfo.isPreferred();
        this.isSilent = builder.silent;
        this.isTimed = builder.timed;
        this.isBackground = builder.background;
        this.isForeground = builder.foreground;
        this.downloadTarget = builder.downloadTarget;

        this.isStarted = builder.started;
        this.flags = builder.flags;
        this.isPreloaded = builder.preloaded;

        // Settings are read once here into final fields, so later config changes do not reach an
        // existing context.
        this.downloadConfirmLevel = GDTADManager.getInstance().getSM().getIntegerForPlacement("download_confirm", this.adInfo.getPosId(), 2);
        this.appContext = GDTADManager.getInstance().getAppContext();

        this.reportContext = StatParams.from(adInfo);
        this.crtoLimit = DownloadConfig.getCrto();
    }

    /**
     * Blocks until the future completes. Returns null when no future was set or get threw (the
     * failure is logged and an interrupt stays set on the thread), so callers that dereference the
     * result need a set, successful future.
     */
    protected ClickInfo getResult() {
        ClickInfo result = null;
        if (future != null) {
            try {
                result = future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                GDTLogger.e("等待点击结果被中断", e);
            } catch (Exception e) {
                GDTLogger.e("获取点击结果失败", e);
            }
        }
        return result;
    }

    void setFuture(Future<ClickInfo> future) {
        if (future != null) {
            this.future = future;
        }
    }

    /**
     * Defaults: entryType -999, downloadTarget null, preferred and background true, and quiet,
     * silent and timed false. foreground starts as the inverse of isApk, and flags start as the
     * ad's own flags.
     */
    public static class AdRequestContextBuilder {
        private BaseAdInfo adInfo;

        private int entryType = -999;
        private LaunchType launchType;
        private String scene;

        private Integer downloadTarget = null;
        private boolean quiet = false;
        private boolean preferred = true;
        private boolean silent = false;
        private boolean timed = false;
        private boolean background = true;
        private boolean foreground;

        private boolean started;
        private boolean preloaded;
        private long flags;

        public AdRequestContextBuilder(BaseAdInfo adInfo) {
            this.adInfo = adInfo;
            this.foreground = !adInfo.isApk();
            this.flags = adInfo.getFlags();
        }

        public AdRequestContextBuilder entryType(int entryType) {
            this.entryType = entryType;
            return this;
        }

        public AdRequestContextBuilder flags(long flags) {
            // Zero or negative values are ignored. A positive value is ORed into the ad's flags
            // and marks the context preloaded; for example, ad flags 1 with flags(4) gives 5 and
            // preloaded true.
            if (flags > 0) {
                this.preloaded = true;
                this.flags |= flags;
            }
            return this;
        }

        public AdRequestContextBuilder launchType(LaunchType launchType) {
            this.launchType = launchType;
            return this;
        }

        public AdRequestContextBuilder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public AdRequestContextBuilder quiet(boolean quiet) {
            // Quiet only holds when the ad is auto-download; otherwise it becomes false, even
            // after an earlier true.
            this.quiet = quiet && adInfo.isAutoDownload();
            return this;
        }

        public AdRequestContext build() {
            // Each call builds a new context, which re-reads install state and settings.
            return new AdRequestContext(this);
        }

        public AdRequestContextBuilder downloadTarget(int downloadTarget) {
            // The int is boxed, so once this is called the context never holds null here and
            // buildFlags takes a numeric branch.
            this.downloadTarget = downloadTarget;
            return this;
        }

        public AdRequestContextBuilder preferred(boolean preferred) {
            this.preferred = preferred;
            return this;
        }

        public AdRequestContextBuilder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public AdRequestContextBuilder timed(boolean timed) {
            this.timed = timed;
            return this;
        }

        public AdRequestContextBuilder foreground(boolean foreground) {
            this.foreground = foreground;
            return this;
        }

        public AdRequestContextBuilder background(boolean background) {
            this.background = background;
            return this;
        }

        public AdRequestContextBuilder started(boolean started) {
            this.started = started;
            return this;
        }
    }
}
