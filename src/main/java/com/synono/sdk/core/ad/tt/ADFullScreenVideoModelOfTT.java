/*
 * Loads and shows full-screen video ads through the ByteDance openadsdk, in two paths that share
 * the ttFullScreenVideoAd field and the hasPreLoadVideoAD flag. preLoadFullScreenVideo checks the
 * activity and config, then goes through initAndPreLoad and loadPreLoadAd to fetch an ad and store
 * it without showing it. loadFullScreenVideo shows that stored ad at once when the flag is set;
 * otherwise it goes through initAndLoadVideo and loadVideoAd to fetch an ad and show it on
 * arrival. Both paths call TTAdManagerHolder.initTTAd and build the same AdSlot in its callback.
 * Each ad forwards show, click, complete, skip and close events to a listener, and each close
 * starts the next preload with mPreLoadADListener.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.RunHelper;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADFullScreenVideoModel;

public class ADFullScreenVideoModelOfTT extends ADFullScreenVideoModel {

    /**
     * Holds the ad from whichever path finished last: the preload path stores it to show later,
     * and the load path overwrites it with the ad it is about to show.
     */
    public TTFullScreenVideoAd ttFullScreenVideoAd;
    /**
     * Replaced on every load or preload, because each SDK callback creates a new one from the
     * manager it receives.
     */
    public TTAdNative ttAdNative;
    /**
     * Lets each shown ad report onAdClicked at most once. Only loadFullScreenVideo resets it, so
     * repeated bar clicks during one show report a single click.
     */
    public boolean hasClicked = false;
    /**
     * Set by loadFullScreenVideo and read only by a preloaded ad's callbacks. A preloaded ad's
     * events therefore reach the listener of the latest load call, not one fixed at preload time.
     */
    public ADFullScreenVideoListener fullScreenVideoListener;

    @Override
    public void loadFullScreenVideo(ADFullScreenVideoListener fullScreenVideoAdListener) {
        ADLogHelper.i("加载穿山甲全屏视频" + ", ADID:" + mConfig.adId);
        // A null activity ends the call with code -1 before any listener is stored or onAdWillLoad
        // is sent.
        final Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("拉取穿山甲全屏视频被终止,当前上下文已被销毁");
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onAdFailed(mConfig, -1, "拉取穿山甲全屏视频被终止,当前上下文已被销毁");
            }
            return;
        }
        // All three of appId, adId and platform must be non-null and non-empty, or the call fails
        // with code -1. In that case fullScreenVideoListener keeps whatever the last accepted call
        // stored.
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onAdFailed(mConfig, -1, "广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        hasClicked = false;
        // Catches exceptions thrown during this call, such as from the caller's onAdWillLoad or
        // from showing a preloaded ad, and reports them as code -2.
        try {
            fullScreenVideoListener = fullScreenVideoAdListener;
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onAdWillLoad(mConfig);
            }
            // Uses the stored ad only while the flag is set. Clearing the flag first means a
            // second load call fetches a new ad instead of showing this one again. On this path
            // onAdLoadSuccess is never sent.
            if (hasPreLoadVideoAD && ttFullScreenVideoAd != null) {
                ADLogHelper.d("使用预加载穿山甲全屏视频广告");
                hasPreLoadVideoAD = false;
                ttFullScreenVideoAd.showFullScreenVideoAd(activity);
                return;
            }
            // The captured activity and listener go to initAndLoadVideo, so a later load call does
            // not change where this fetch reports its results.
            RunHelper.onBackground(() -> initAndLoadVideo(activity, fullScreenVideoAdListener));
        } catch (Exception e) {
            ADLogHelper.e("穿山甲全屏视频初始化失败: " + e.getLocalizedMessage());
            if (fullScreenVideoAdListener != null) {
                fullScreenVideoAdListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void preLoadFullScreenVideo(ADPreLoadListener preLoadADListener) {
        ADLogHelper.i("预加载穿山甲全屏视频" + ", ADID:" + mConfig.adId);
        // Local failures here are reported through onADPreError: -1 for a missing activity or bad
        // config, -2 for an exception. Errors from the SDK are reported through onADPerLoadFailure
        // instead.
        final Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("预加载穿山甲全屏视频被终止,当前上下文已被销毁");
            // Clearing the flag on each failure makes a following loadFullScreenVideo fetch a new
            // ad rather than trust an older stored one.
            hasPreLoadVideoAD = false;
            if (preLoadADListener != null) {
                preLoadADListener.onADPreError(-1, "当前上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载穿山甲全屏视频失败：穿山甲全屏视频" + "APP_ID/广告位ID配置错误");
            hasPreLoadVideoAD = false;
            if (preLoadADListener != null) {
                preLoadADListener.onADPreError(-1, "广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        try {
            if (preLoadADListener != null) {
                preLoadADListener.onADPreWillLoad();
            }
            RunHelper.onBackground(() -> initAndPreLoad(activity, preLoadADListener));
        } catch (Exception e) {
            ADLogHelper.e("预加载穿山甲全屏视频初始化失败: " + e.getLocalizedMessage());
            hasPreLoadVideoAD = false;
            if (preLoadADListener != null) {
                preLoadADListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void destroy(String reason) {

    }

    /** 初始化并预加载穿山甲全屏视频 */
    private void initAndPreLoad(Activity activity, ADPreLoadListener adPreLoadListener) {
        // initTTAd receives the appId and a callback that gets the manager and the init result;
        // the fetch itself runs inside that callback.
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, (ttAdManager, initSuccess, initErrCode, initMsg) -> loadPreLoadAd(activity, adPreLoadListener, ttAdManager, initSuccess, initErrCode, initMsg));
    }

    private void loadPreLoadAd(Activity activity, ADPreLoadListener adPreLoadListener, TTAdManager ttAdManager, boolean initSuccess, int initErrCode, String initMsg) {
        // The init result is only logged here; the rest of the method goes on with the manager it
        // was given.
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", initSuccess, initErrCode, initMsg));
        //创建TTAdNative对象
        int orientation = activity.getResources().getConfiguration().orientation;
        // Landscape maps to 2, and portrait or any other orientation maps to 1. For example,
        // ORIENTATION_PORTRAIT gives 1.
        int ttAdOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        ttAdNative = ttAdManager.createAdNative(activity);
        // Built the same way as in loadVideoAd: slot id from mConfig.adId, deep links allowed, the
        // sizes shown, and the orientation derived above.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)//期望模板广告view的size
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(ttAdOrientation)//期望视频的播放方向
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ADLogHelper.e("预加载穿山甲全屏视频出错：" + "code:" + code + ", " + "msg:" + message);
                // SDK errors clear the flag and pass the SDK's own code and message to
                // onADPerLoadFailure.
                hasPreLoadVideoAD = false;
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadFailure(code, message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                ADLogHelper.i("预加载穿山甲全屏视频成功" + ", ADID:" + mConfig.adId);
                // Storing the ad here without showing it is what loadFullScreenVideo later finds
                // through the flag.
                ADFullScreenVideoModelOfTT.this.ttFullScreenVideoAd = ttFullScreenVideoAd;
                ADFullScreenVideoModelOfTT.this.ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        ADLogHelper.i("穿山甲全屏视频播放成功");
                        // The callbacks read fullScreenVideoListener when the event fires, so
                        // nothing is reported if loadFullScreenVideo has not stored a listener
                        // yet.
                        if (fullScreenVideoListener != null) {
                            fullScreenVideoListener.onAdPlaySuccess(mConfig);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        ADLogHelper.i("穿山甲全屏视频被点击");
                        if (fullScreenVideoListener != null) {
                            // Only the first bar click since the last loadFullScreenVideo is
                            // forwarded; later ones are just logged.
                            if (!hasClicked) {
                                ADLogHelper.d("穿山甲全屏视频被点击，记录本次点击行为");
                                hasClicked = true;
                                fullScreenVideoListener.onAdClicked(mConfig);
                            }
                        }
                    }

                    @Override
                    public void onAdClose() {
                        ADLogHelper.i("穿山甲全屏视频点击关闭");
                        if (fullScreenVideoListener != null) {
                            fullScreenVideoListener.onAdClose(mConfig);
                        }
                        // Each close starts a new preload with the stored mPreLoadADListener, so a
                        // fresh ad is fetched for the next load call.
                        preLoadFullScreenVideo(mPreLoadADListener);
                    }

                    @Override
                    public void onVideoComplete() {
                        ADLogHelper.i("穿山甲全屏视频播放完成");
                        if (fullScreenVideoListener != null) {
                            fullScreenVideoListener.onAdPlayComplete(mConfig);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        ADLogHelper.i("穿山甲全屏视频播放中途退出");
                        if (fullScreenVideoListener != null) {
                            fullScreenVideoListener.onAdPlaySkip(mConfig);
                        }
                    }
                });
                // loadFullScreenVideo checks this flag together with the field. Both are set before
                // the listener is told, so a load from onADPerLoadSuccess shows this ad.
                hasPreLoadVideoAD = true;
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadSuccess();
                }
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
                ADLogHelper.i("预加载穿山甲全屏视频缓存成功");
            }
        });
    }

    /** 初始化并调用穿山甲全屏视频 */
    private void initAndLoadVideo(Activity activity, ADFullScreenVideoListener adFullScreenVideoListener) {
        // Same init step as initAndPreLoad, but its callback goes on to fetch the ad and show it.
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, (ttAdManager, initSuccess, initErrCode, initMsg) -> loadVideoAd(activity, adFullScreenVideoListener, ttAdManager, initSuccess, initErrCode, initMsg));
    }

    private void loadVideoAd(Activity activity, ADFullScreenVideoListener adFullScreenVideoListener, TTAdManager ttAdManager, boolean initSuccess, int initErrCode, String initMsg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", initSuccess, initErrCode, initMsg));
        //创建TTAdNative对象
        int orientation = activity.getResources().getConfiguration().orientation;
        int ttAdOrientation = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        ttAdNative = ttAdManager.createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500, 500)//期望模板广告view的size
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(ttAdOrientation)//期望视频的播放方向
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            // Shows the ad this load answered with, even if a preload has replaced the field since.
            private void showVideo(Activity activity, TTFullScreenVideoAd ad) {
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onError(int code, String message) {
                // Passes the SDK's code and message straight to onAdFailed. This path leaves
                // hasPreLoadVideoAD and the stored ad unchanged.
                ADLogHelper.e("加载穿山甲全屏视频出错" + ", 加载下一条：" + "code:" + code + ", " + "msg:" + message);
                if (adFullScreenVideoListener != null) {
                    adFullScreenVideoListener.onAdFailed(mConfig, code, message);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                ADLogHelper.i("加载穿山甲全屏视频成功" + ", ADID:" + mConfig.adId);
                if (adFullScreenVideoListener != null) {
                    // onAdLoadSuccess is sent before the interaction listener is set and before
                    // the ad is shown.
                    adFullScreenVideoListener.onAdLoadSuccess(mConfig);
                }
                // Replaces any preloaded ad held in the field, so the flag goes with it.
                ADFullScreenVideoModelOfTT.this.ttFullScreenVideoAd = ttFullScreenVideoAd;
                hasPreLoadVideoAD = false;
                // Unlike the preload path, these callbacks report to the listener passed with this
                // call, so a later load call does not redirect them.
                ADFullScreenVideoModelOfTT.this.ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        ADLogHelper.i("穿山甲全屏视频播放成功");
                        if (adFullScreenVideoListener != null) {
                            adFullScreenVideoListener.onAdPlaySuccess(mConfig);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        ADLogHelper.i("穿山甲全屏视频被点击");
                        if (adFullScreenVideoListener != null) {
                            // Shares hasClicked with the preload path, so one click per
                            // loadFullScreenVideo is reported whichever path showed the ad.
                            if (!hasClicked) {
                                ADLogHelper.d("穿山甲全屏视频被点击，记录本次点击行为");
                                hasClicked = true;
                                adFullScreenVideoListener.onAdClicked(mConfig);
                            }
                        }
                    }

                    @Override
                    public void onAdClose() {
                        ADLogHelper.i("穿山甲全屏视频点击关闭");
                        if (adFullScreenVideoListener != null) {
                            adFullScreenVideoListener.onAdClose(mConfig);
                        }
                        // Closing an ad from this path also starts a preload, so the next load
                        // call can show a stored ad without fetching again.
                        preLoadFullScreenVideo(mPreLoadADListener);
                    }

                    @Override
                    public void onVideoComplete() {
                        ADLogHelper.i("穿山甲全屏视频播放完成");
                        if (adFullScreenVideoListener != null) {
                            adFullScreenVideoListener.onAdPlayComplete(mConfig);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        ADLogHelper.i("穿山甲全屏视频播放中途退出");
                        if (adFullScreenVideoListener != null) {
                            adFullScreenVideoListener.onAdPlaySkip(mConfig);
                        }
                    }
                });
                // The interaction listener is set before this line, so show and later events
                // already reach adFullScreenVideoListener.
                RunHelper.onUi(() -> showVideo(activity, ttFullScreenVideoAd));
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }

            @Override
            public void onFullScreenVideoCached() {
                ADLogHelper.i("加载穿山甲全屏视频缓存成功");
            }
        });
    }

}
