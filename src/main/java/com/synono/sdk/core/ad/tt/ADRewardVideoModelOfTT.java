/*
 * Fetches a rewarded video ad from the bytedance openadsdk for the slot in mConfig, shows it, and
 * passes the SDK's events on to the caller's listener. Both public entry points first check the
 * activity and the app id, slot id and platform, then start SDK initialization on a background
 * thread; its callback builds an AdSlot and requests one ad. A preload stores the ad in
 * ttRewardVideoAd and sets hasPreLoadVideoAD, and the next load uses that ad instead of requesting
 * a new one. Showing is posted to the UI thread, and closing a shown ad starts a fresh preload
 * with mPreLoadADListener.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.RunHelper;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.model.ADRewardVideoModel;

public class ADRewardVideoModelOfTT extends ADRewardVideoModel {

    /**
     * Last ad received, from a preload or a direct load; a load reuses it only while
     * hasPreLoadVideoAD is also set, so a value left over after showing is ignored.
     */
    public   TTRewardVideoAd ttRewardVideoAd;
    /**
     * Recreated from the manager on every request, so it refers to the object of the most recent
     * load or preload.
     */
    public        TTAdNative ttAdNative;
    /**
     * Limits click reporting to one onAdClicked per load: the first video-bar click sets it, and
     * loadRewardVideo clears it once its checks pass.
     */
    public boolean      hasClicked = false;

    @Override
    public void loadRewardVideo(ADRewardVideoListener adRewardVideoListener) {
        ADLogHelper.i("加载穿山甲激励视频, ADID:" + mConfig.adId);
        Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("拉取穿山甲激励视频被终止,当前上下文已被销毁");
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -1, "穿山甲激励视频上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -1, "穿山甲激励视频APP_ID/广告位ID配置错误");
            }
            return;
        }
        // 每次加载重置点击记录
        hasClicked = false;
        // The catch covers exceptions thrown on this thread, including from onAdWillLoad; SDK load
        // errors arrive later through the listener in requestRewardVideoAd.
        try {
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdWillLoad(mConfig);
            }
            // The preloaded branch clears the flag before showing, so the same ad cannot go to a
            // second load; without a preload, init and the request run off the UI thread and the
            // ad is shown when it arrives.
            if (hasPreLoadVideoAD && ttRewardVideoAd != null) {
                ADLogHelper.d("使用预加载穿山甲激励视频广告");
                hasPreLoadVideoAD = false;
                showRewardVideoAd(ttRewardVideoAd, activity, adRewardVideoListener);
            } else {
                RunHelper.onBackground(() -> initTTAdForLoad(activity, adRewardVideoListener));
            }
        } catch (Exception e) {
            ADLogHelper.e("穿山甲激励视频初始化失败: " + e.getLocalizedMessage());
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void preLoadRewardVideo(ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载穿山甲激励视频, ADID:" + mConfig.adId);
        Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("预加载穿山甲激励视频被终止,当前上下文已被销毁");
            hasPreLoadVideoAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "穿山甲激励视频上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载穿山甲激励视频失败：穿山甲激励视频APP_ID/广告位ID配置错误");
            hasPreLoadVideoAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "穿山甲激励视频APP_ID/广告位ID配置错误");
            }
            return;
        }
        try {
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreWillLoad();
            }
            // Success is reported later, from onRewardVideoAdLoad, once the ad has been stored.
            RunHelper.onBackground(() -> initTTAdForPreLoad(activity, adPreLoadListener));
        }catch (Exception e){
            ADLogHelper.e("预加载穿山甲激励视频初始化失败: " + e.getLocalizedMessage());
            hasPreLoadVideoAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void destroy(String s) {
    }

    /**
     * 首先初始化穿山甲广告
     */
    private void initTTAdForPreLoad(Activity activity, ADPreLoadListener adPreLoadListener) {
        // initTTAd takes a callback, and the load starts only inside it once the manager is ready;
        // the init result is passed along for logging.
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, ((ttAdManager, success, code, msg) -> loadPreRewardVideoAd(activity, adPreLoadListener, ttAdManager, success, code, msg)));
    }

    /**
     * 展示穿山甲激励视频广告
     */
    private void showRewardVideoAd(TTRewardVideoAd ttRewardVideoAd, Activity activity, ADRewardVideoListener adRewardVideoListener) {
        // Showing is posted to the UI thread whichever thread calls this: the caller's thread for
        // a preloaded ad, or the SDK load callback for a fresh one.
        RunHelper.onUi(() -> bindAndShowRewardVideoAd(ttRewardVideoAd, activity, adRewardVideoListener));
    }

    /**
     * 加载预加载穿山甲激励视频广告
     */
    private void loadPreRewardVideoAd(Activity activity, ADPreLoadListener adPreLoadListener, TTAdManager ttAdManager, boolean success, int code, String msg) {
        // The success flag and code from initialization are only logged; the request below is
        // built and sent in either case.
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        //获取当前屏幕信息
        int orientation = activity.getResources().getConfiguration().orientation;
        //横屏为2，竖屏为1
        orientation = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1;
        // orientation now holds 2 for a landscape configuration and 1 for anything else, including
        // an undefined one; it goes into the AdSlot along with a request for exactly one ad.
        ttAdNative = ttAdManager.createAdNative(activity);
        //加载穿山甲激励视频
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation).build();

        // Preload callbacks only store the ad and report to adPreLoadListener; nothing is shown
        // here.
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            //视频广告加载失败
            public void onError(int code, String message) {
                // The SDK's own code goes to onADPerLoadFailure, and the flag is cleared so the
                // next load requests a new ad.
                ADLogHelper.e("预加载穿山甲激励视频出错：code:" + code + ", msg:" + message);
                hasPreLoadVideoAD = false;
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadFailure(code, message);
                }
            }

            //视频资源缓存到本地的回调
            public void onRewardVideoCached() {

            }

            //视频广告的素材加载完毕
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A null ad counts as a failure with code -2, the same code the entry points use
                // for a thrown exception.
                if (ad != null) {
                    ADLogHelper.i("预加载穿山甲激励视频成功, ADID:" + mConfig.adId);
                    // ttRewardVideoAd is assigned before the flag is set and success is reported,
                    // so a load from onADPerLoadSuccess finds it. The load branch needs both the
                    // flag and a non-null ad.
                    ttRewardVideoAd = ad;
                    hasPreLoadVideoAD = true;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadSuccess();
                    }
                } else {
                    ADLogHelper.e("预加载穿山甲激励视频加载失败");
                    hasPreLoadVideoAD = false;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(-2, "穿山甲激励视频为空");
                    }
                }
            }

            // Both cache callbacks are empty, so the preloaded ad counts as ready as soon as
            // onRewardVideoAdLoad delivers it.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            }
        });
    }

    /**
     * 首先初始化穿山甲广告
     */
    private void initTTAdForLoad(Activity activity, ADRewardVideoListener adRewardVideoListener) {
        // Same init-then-request pattern as the preload, but the callback continues into
        // requestRewardVideoAd, which shows the ad.
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, ((ttAdManager, success, code, msg) -> requestRewardVideoAd(activity, adRewardVideoListener, ttAdManager, success, code, msg)));
    }

    /**
     * 加载穿山甲视频广告，成功后直接展示
     */
    private void requestRewardVideoAd(Activity activity, ADRewardVideoListener adRewardVideoListener, TTAdManager ttAdManager, boolean success, int code, String msg) {
        // Builds the same AdSlot as loadPreRewardVideoAd; the two differ only in what happens to
        // the loaded ad.
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        //获取当前屏幕信息
        int orientation = activity.getResources().getConfiguration().orientation;
        //横屏为2，竖屏为1
        orientation = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1;
        ttAdNative = ttAdManager.createAdNative(activity);
        //加载穿山甲激励视频
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation).build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            //视频广告加载失败
            public void onError(int code, String message) {
                // The SDK's error code is passed to onAdFailed unchanged, and hasPreLoadVideoAD
                // keeps its value.
                ADLogHelper.e("加载穿山甲激励视频出错, 加载下一条：code:" + code + ", msg:" + message);
                if (adRewardVideoListener != null) {
                    adRewardVideoListener.onAdFailed(mConfig, code, message);
                }
            }

            //视频资源缓存到本地的回调
            public void onRewardVideoCached() {

            }

            //视频广告的素材加载完毕
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // onAdLoadSuccess fires before the ad is stored and posted to the UI thread, so
                // the caller hears of the load before any show event.
                if (ad != null) {
                    ADLogHelper.i("加载穿山甲激励视频成功, ADID:" + mConfig.adId);
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdLoadSuccess(mConfig);
                    }
                    ttRewardVideoAd = ad;
                    // The ad is shown right after the load succeeds. hasPreLoadVideoAD is cleared
                    // here, as this ad replaces any preloaded one, so it is never reused by a later
                    // load.
                    hasPreLoadVideoAD = false;
                    showRewardVideoAd(ttRewardVideoAd, activity, adRewardVideoListener);
                } else {
                    ADLogHelper.e("穿山甲激励视频加载失败");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdFailed(mConfig, -2, "穿山甲激励视频为空");
                    }
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
        });
    }

    /**
     * 展示激励视频广告
     */
    private void bindAndShowRewardVideoAd(TTRewardVideoAd ad, Activity activity, ADRewardVideoListener adRewardVideoListener) {
        // With a null ad or activity, nothing is shown and no listener is told.
        if (ad != null && activity != null) {
            //设置广告互动监听回调
            ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    ADLogHelper.i("穿山甲激励视频播放成功");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlaySuccess(mConfig);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    ADLogHelper.i("穿山甲激励视频被点击");
                    // Only the first bar click after a load is reported, and later clicks are just
                    // logged; with a null listener hasClicked stays false and no click is
                    // recorded.
                    if (adRewardVideoListener != null && !hasClicked) {
                        ADLogHelper.d("穿山甲激励视频被点击，记录本次点击行为");
                        hasClicked = true;
                        adRewardVideoListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onAdClose() {
                    ADLogHelper.i("穿山甲激励视频点击关闭");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdClose(mConfig);
                    }
                    // Closing starts the next preload at once so a later load can use a ready ad;
                    // it reports to mPreLoadADListener, not to the listener of this load.
                    preLoadRewardVideo(mPreLoadADListener);
                }

                @Override
                public void onVideoComplete() {
                    ADLogHelper.i("穿山甲激励视频播放完成");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlayComplete(mConfig);
                    }
                }

                @Override
                public void onVideoError() {
                    ADLogHelper.i("穿山甲激励视频播放出错");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlayFail(mConfig, -1, "穿山甲激励视频播放出错");
                    }
                }

                // A failed verification is only logged; onAdRewardVerify is called only when
                // rewardVerify is true, and rewardAmount and rewardName are not passed on.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message) {
                    //奖励校验回调
                    if (!rewardVerify) {
                        ADLogHelper.e("穿山甲激励视频奖励校验未通过：code:" + code + ", msg:" + message);
                        return;
                    }
                    ADLogHelper.i("穿山甲激励视频发放激励");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdRewardVerify(mConfig);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    ADLogHelper.i("穿山甲激励视频播放中途退出");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlaySkip(mConfig);
                    }
                }

            });
            //交互类型4为下载类广告
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // The idle state is reported to the caller as the start of a download.
                        ADLogHelper.i("穿山甲激励视频触发点击开始下载, ADID:" + mConfig.adId);
                        if (adRewardVideoListener != null) {
                            adRewardVideoListener.onAdStartDownload(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲激励视频触发下载暂停");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲激励视频触发下载失败");
                        if (adRewardVideoListener != null) {
                            adRewardVideoListener.onAdDownloadFailed(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲激励视频触发下载完成");
                        if (adRewardVideoListener != null) {
                            adRewardVideoListener.onAdDownloadFinished(mConfig);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        ADLogHelper.i("穿山甲激励视频触发安装完成");
                        if (adRewardVideoListener != null) {
                            adRewardVideoListener.onAdInstalled(mConfig);
                        }
                    }
                });
            }
            //展示广告
            ad.showRewardVideoAd(activity);
        }
    }
}
