/*
 * Loads, renders and shows an interstitial express ad through the bytedance openadsdk, and reports
 * each stage to the caller's listener. Two entry points share the ttInteractionExpressAd and
 * hasPreLoadAD state: preLoadInteractionExpressAD fetches an ad ahead of time and stores it, and
 * loadInteractionExpress either renders that stored ad at once or fetches a fresh one. Both paths
 * first check the activity and the appId/adId/platform config, then run
 * TTAdManagerHolder.initTTAd, build a one-ad slot as wide as the screen in dp, and call
 * loadInteractionExpressAd. bindAndRender attaches the interaction and download listeners,
 * renders, and shows the ad once rendering succeeds. Dismissing the ad destroys it and starts a
 * new preload.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.ConvertHelper;
import com.synono.sdk.core.ad.helper.RunHelper;
import com.synono.sdk.core.ad.helper.ScreenHelper;
import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADInteractionExpressModel;

import java.util.List;

/**
 * 穿山甲插屏广告
 */
public class ADInteractionExpressModelOfTT extends ADInteractionExpressModel {

    /**
     * The ad this model currently holds: either a preloaded ad waiting to be shown, or the one
     * last fetched for display.
     */
    public TTNativeExpressAd ttInteractionExpressAd;
    /**
     * Reset to false at the start of each loadInteractionExpress, so at most one click is
     * forwarded per load.
     */
    public boolean hasClicked = false; //广告是否点击过, 避免重复回调
    /**
     * Replaced in every init callback by a fresh createAdNative for the activity of that call.
     */
    public TTAdNative ttAdNative;

    /**
     * Releases the held ad through its own destroy. The field keeps its reference, so only the
     * cleared hasPreLoadAD stops loadInteractionExpress from rendering it again.
     */
    @Override
    public void destroy(String sceneId) {
        if (ttInteractionExpressAd != null) {
            ADLogHelper.d("移除穿山甲横屏广告对象");
            ttInteractionExpressAd.destroy();
            // A destroyed ad is no preload for the next load.
            hasPreLoadAD = false;
        }
    }

    /**
     * Failure codes are -1 when the activity is gone or the config has an empty field, and -2 when
     * an exception is thrown while starting the load. onAdWillLoad is sent only after both checks
     * pass.
     */
    @Override
    public void loadInteractionExpress(ADInteractionExpressListener adInteractionExpressListener) {
        ADLogHelper.i("加载穿山甲横屏广告, ADID:" + mConfig.adId);
        final Activity mActivity = getValidActivity();
        if (mActivity == null) {
            ADLogHelper.e("拉取穿山甲横屏广告被终止,当前上下文已被销毁");
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdFailed(mConfig, -1, "拉取穿山甲横屏广告被终止,当前上下文已被销毁");
            }
            return;
        }

        // 判断APP_ID/adUnitId是否规范
        if (TextUtils.isEmpty(mConfig.appId) ||
                TextUtils.isEmpty(mConfig.adId) ||
                TextUtils.isEmpty(mConfig.platform)) {
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdFailed(mConfig, -1, "穿山甲横屏广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        hasClicked = false;
        try {
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdWillLoad(mConfig);
            }

            // A preload is used at most once. If a preload succeeded, the first load renders the
            // stored ad and clears the flag. A second load then finds the flag false and goes to
            // initAndLoad.
            if (hasPreLoadAD && ttInteractionExpressAd != null) {
                ADLogHelper.d("使用预加载穿山甲横屏广告");
                hasPreLoadAD = false;
                renderAD(ttInteractionExpressAd, mActivity, adInteractionExpressListener);
            } else {
                // On this fresh-fetch path, SDK load errors arrive later through
                // NativeExpressAdListener.onError, not through the catch below.
                RunHelper.onBackground(() -> initAndLoad(mActivity, adInteractionExpressListener));
            }
        } catch (Exception e) {
            ADLogHelper.e("穿山甲横屏广告初始化失败: " + e.getLocalizedMessage());
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Both the preloaded path and the fresh-load path reach bindAndRender through RunHelper.onUi.
     */
    private void renderAD(TTNativeExpressAd mTTAd, Activity mActivity, ADInteractionExpressListener adInteractionExpressListener) {
        RunHelper.onUi(() -> bindAndRender(mTTAd, adInteractionExpressListener, mActivity));
    }

    /**
     * Each failure here clears hasPreLoadAD, so an ad stored by an earlier preload is no longer
     * offered to loadInteractionExpress. Setup failures go to onADPreError with -1 or -2, while
     * SDK failures go to onADPerLoadFailure.
     */
    @Override
    public void preLoadInteractionExpressAD(ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载穿山甲横屏广告, ADID:" + mConfig.adId);
        final Activity mActivity = getValidActivity();
        if (mActivity == null) {
            ADLogHelper.e("预加载穿山甲横屏广告被终止,当前上下文已被销毁");
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "当前上下文已被销毁");
            }
            return;
        }

        // 判断APP_ID/adUnitId是否规范
        if (TextUtils.isEmpty(mConfig.appId) ||
                TextUtils.isEmpty(mConfig.adId) ||
                TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载穿山甲横屏广告失败：穿山甲横屏广告APP_ID/广告位ID配置错误");
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "穿山甲横屏广告APP_ID/广告位ID配置错误");
            }
            return;
        }

        try {
            if (adPreLoadListener != null) {
                // Sent before the fetch is handed to RunHelper.onBackground, so the listener hears
                // of the attempt even if init or loading later fails.
                adPreLoadListener.onADPreWillLoad();
            }
            RunHelper.onBackground(() -> initAndPreLoad(mActivity, adPreLoadListener));
        } catch (Exception e) {
            ADLogHelper.e("预加载穿山甲横屏广告初始化失败: " + e.getLocalizedMessage());
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Initialises the SDK with the configured appId and continues in loadPreLoadAd from the init
     * callback.
     */
    private void initAndPreLoad(Activity mActivity, ADPreLoadListener adPreLoadListener) {
        TTAdManagerHolder.initTTAd(mActivity, mConfig.appId, (mTTAdManager, success, code, msg) ->
                loadPreLoadAd(mActivity, adPreLoadListener, mTTAdManager, success, code, msg)
        );
    }

    /**
     * success, code and msg are only logged, and the ad request is built and sent whatever they
     * hold.
     */
    private void loadPreLoadAd(Activity mActivity, ADPreLoadListener adPreLoadListener, TTAdManager mTTAdManager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        // 创建TTAdNative对象,用于调用广告请求接口
        ttAdNative = mTTAdManager.createAdNative(mActivity);
        // The accepted width is the screen width in pixels converted to dp by ConvertHelper.px2dp,
        // and height is passed as 0.
        float expressViewAcceptedWidth = ConvertHelper.px2dp(mActivity, ScreenHelper.getScreenWidth(mActivity));
        // 创建广告位配置
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewAcceptedWidth, 0) //期望模板广告view的size,单位dp
                .build();
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                ADLogHelper.e("预加载穿山甲横屏广告出错：code:" + i + ", msg:" + s);
                // A failed SDK request clears the flag, so a later load fetches anew instead of
                // rendering a stale ad.
                hasPreLoadAD = false;
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadFailure(i, s);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result counts as a failure and is reported with code -1.
                if (list != null && list.size() != 0) {
                    ADLogHelper.i("预加载穿山甲横屏广告成功, ADID:" + mConfig.adId);
                    // Only the first ad is kept, since the slot asks for a single ad. It is
                    // stored before the flag that loadInteractionExpress checks is set and the
                    // listener is told, so a load from onADPerLoadSuccess shows it.
                    ttInteractionExpressAd = list.get(0); // 获取插屏广告
                    hasPreLoadAD = true;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadSuccess();
                    }
                } else {
                    ADLogHelper.e("预加载穿山甲横屏广告失败：加载的广告为空");
                    hasPreLoadAD = false;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(-1, "加载的广告为空");
                    }
                }
            }
        });
    }

    /**
     * Same SDK init as initAndPreLoad, but the callback goes on to loadAndRenderAd, which fetches
     * and renders in one pass.
     */
    private void initAndLoad(Activity mActivity, ADInteractionExpressListener adInteractionExpressListener) {
        TTAdManagerHolder.initTTAd(mActivity, mConfig.appId, (mTTAdManager, success, code, msg) ->
                loadAndRenderAd(mActivity, adInteractionExpressListener, mTTAdManager, success, code, msg)
        );
    }

    /**
     * Builds the same one-ad, screen-width slot as loadPreLoadAd. Here the result is rendered at
     * once instead of being stored as a preload.
     */
    private void loadAndRenderAd(Activity mActivity, ADInteractionExpressListener adInteractionExpressListener, TTAdManager mTTAdManager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        float expressViewAcceptedWidth = ConvertHelper.px2dp(mActivity, ScreenHelper.getScreenWidth(mActivity));
        // 创建广告位配置
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewAcceptedWidth, 0) //期望模板广告view的size,单位dp
                .build();
        ttAdNative = mTTAdManager.createAdNative(mActivity);
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                ADLogHelper.e("加载穿山甲横屏广告出错, 加载下一条：code:" + i + ", msg:" + s);
                if (adInteractionExpressListener != null) {
                    // SDK errors go to onAdFailed with the SDK's own code, while an empty result
                    // below goes to onAdLoadFailed with -1.
                    adInteractionExpressListener.onAdFailed(mConfig, i, s);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() != 0) {
                    ADLogHelper.i("加载穿山甲横屏广告成功, ADID:" + mConfig.adId);
                    if (adInteractionExpressListener != null) {
                        // onAdLoadSuccess is sent before the ad is stored and handed to renderAD,
                        // so the listener hears of the load before any render callback.
                        adInteractionExpressListener.onAdLoadSuccess(mConfig);
                    }
                    // Stored in the field so that destroy() can release the ad that is currently
                    // shown. It replaces a preloaded ad that came in meanwhile, so the flag goes
                    // with it.
                    ttInteractionExpressAd = list.get(0); // 获取插屏广告
                    hasPreLoadAD = false;
                    renderAD(ttInteractionExpressAd, mActivity, adInteractionExpressListener);
                } else {
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdLoadFailed(mConfig, -1, "加载的广告为空");
                    }
                }
            }
        });
    }

    /**
     * The interaction listener is set before render() is called, so its onRenderSuccess or
     * onRenderFail reaches this model. A null ad is reported through onAdLoadFailed with -1, and
     * nothing is rendered.
     */
    private void bindAndRender(TTNativeExpressAd mTTAd, ADInteractionExpressListener adInteractionExpressListener, Activity mActivity) {
        if (mTTAd != null) {
            mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    ADLogHelper.i("穿山甲横屏广告被点击");
                    // hasClicked is shared by the whole model and is reset only by
                    // loadInteractionExpress, so further clicks on the same shown ad are logged
                    // but not forwarded.
                    if (adInteractionExpressListener != null && !hasClicked) {
                        // 避免重复点击
                        ADLogHelper.d("穿山甲横屏广告被点击，记录本次点击行为");
                        hasClicked = true;
                        adInteractionExpressListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    ADLogHelper.i("穿山甲横屏广告显示成功");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdShowSuccess(mConfig);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    ADLogHelper.e("穿山甲横屏广告渲染失败");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdRenderFailed(mConfig, code, msg);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    ADLogHelper.i("穿山甲横屏广告渲染成功");
                    // The ad is shown only after a successful render, in the activity captured
                    // when the load started. onAdRenderSuccess follows the show call.
                    mTTAd.showInteractionExpressAd(mActivity);
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdRenderSuccess(mConfig);
                    }
                }

                @Override
                public void onAdDismiss() {
                    ADLogHelper.i("穿山甲横屏广告关闭");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdClose(mConfig);
                    }
                    // The closed ad is done: it is released before the preload replaces it.
                    mTTAd.destroy();
                    // Uses the mPreLoadADListener field rather than any listener from the load.
                    // The new preload runs the full activity and config checks again, so a
                    // destroyed activity ends it with onADPreError.
                    preLoadInteractionExpressAD(mPreLoadADListener);
                }
            });
            // 下载类广告监听下载状态
            if (mTTAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                mTTAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // onIdle is the SDK state mapped here to onAdStartDownload. The listener
                        // is told a download started once the click leads to it.
                        ADLogHelper.i("穿山甲横屏广告触发点击开始下载, ADID:" + mConfig.adId);
                        if (adInteractionExpressListener != null) {
                            adInteractionExpressListener.onAdStartDownload(mConfig);
                        }
                    }

                    // Progress updates report nothing, and a pause is only logged. Failed,
                    // finished and installed are the only download states forwarded, besides the
                    // start above.
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲横屏广告触发下载暂停");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲横屏广告触发下载失败");
                        if (adInteractionExpressListener != null) {
                            adInteractionExpressListener.onAdDownloadFailed(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲横屏广告触发下载完成");
                        if (adInteractionExpressListener != null) {
                            adInteractionExpressListener.onAdDownloadFinished(mConfig);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        ADLogHelper.i("穿山甲横屏广告触发安装完成");
                        if (adInteractionExpressListener != null) {
                            adInteractionExpressListener.onAdInstalled(mConfig);
                        }
                    }
                });
            }
            // render
            mTTAd.render();
        } else {
            // Reached only when bindAndRender is given a null ad. Both callers pass the ad taken
            // from the SDK result list.
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdLoadFailed(mConfig, -1, "加载的广告为空");
            }
        }
    }
}
