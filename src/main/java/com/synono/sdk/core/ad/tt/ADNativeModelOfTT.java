/*
 * Loads one native feed ad from the bytedance openadsdk and renders it into the caller's
 * container, either right away or from an earlier preload. loadNative and preLoadNative first
 * check the Activity, the container (load only) and the config strings. They then call the
 * will-load callback and move work to a background thread, where TTAdManagerHolder initializes the
 * manager and a one-ad request follows. A successful load wraps the first ad in ADMetaDataOfTT and
 * attaches a NativeAdView on the UI thread. A successful preload only stores the ad in ttFeedAd
 * and sets hasPreLoadAD, so preLoadNative has to finish before a later loadNative can reuse that
 * ad.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.ConvertHelper;
import com.synono.sdk.core.ad.helper.RunHelper;
import com.synono.sdk.core.ad.helper.ScreenHelper;
import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeModel;
import com.synono.sdk.core.ad.widget.NativeAdView;

import java.util.List;

public class ADNativeModelOfTT extends ADNativeModel {

    // 穿山甲展示类
    public TTAdNative ttAdNative;
    /**
     * Holds the first ad from the latest successful preload or load. It counts as a usable preload
     * only while the inherited hasPreLoadAD flag is true.
     */
    public TTFeedAd ttFeedAd;

    /**
     * 加载穿山甲原生自渲染广告
     *
     * @param adNativeListener
     */
    @Override
    public void loadNative(ADNativeListener adNativeListener) {
        ADLogHelper.i("加载穿山甲原生自渲染广告, ADID:" + this.mConfig.adId);

        // A null Activity or container means the context is gone. Loading stops with code -1, and
        // onAdWillLoad is never sent.
        final ViewGroup viewGroup = this.getValidViewGroup();
        final Activity activity = this.getValidActivity();
        if (activity == null || viewGroup == null) {   // 当前上下文已被销毁，取消广告加载
            ADLogHelper.e("拉取山甲原生自渲染广告被终止,当前上下文已被销毁");
            if (adNativeListener != null) {
                adNativeListener.onAdFailed(this.mConfig, -1, "穿山甲原生自渲染广告上下文已被销毁");
            }
            return;
        }

        // TextUtils.isEmpty is true for both null and "". If any one of appId, adId or platform is
        // missing, the listener gets code -1 before onAdWillLoad.
        if (TextUtils.isEmpty(this.mConfig.appId) || TextUtils.isEmpty(this.mConfig.adId) || TextUtils.isEmpty(this.mConfig.platform)) {   // 广告参数配置错误
            if (adNativeListener != null) {
                adNativeListener.onAdFailed(this.mConfig, -1, "穿山甲原生自渲染APP_ID/广告位ID配置错误");
            }
            return;
        }

        try {
            if (adNativeListener != null) {
                adNativeListener.onAdWillLoad(this.mConfig);
            }
            // On the preloaded path the flag is cleared before rendering, so a second loadNative
            // requests a new ad instead of showing this one again. ttFeedAd keeps its value, but
            // the cleared flag keeps it from being reused. The render runs on the calling thread,
            // and onAdLoadSuccess is not sent on this path.
            if (hasPreLoadAD && ttFeedAd != null) {
                ADLogHelper.d("使用预加载穿山甲原生自渲染广告");
                this.hasPreLoadAD = false;
                ADMetaDataOfTT nativeAD = new ADMetaDataOfTT(ttFeedAd);
                NativeAdView nativeAdView = new NativeAdView(activity);
                nativeAdView.attachViewGroup(viewGroup, nativeAD);
                nativeAdView.handleView();
                return;
            }

            // 开启子线程防止阻塞主线程
            RunHelper.onBackground(() -> ADNativeModelOfTT.this.initTTAdForLoad(activity, adNativeListener, viewGroup));

        } catch (Exception e) {
            // Exceptions thrown inside the try block go to the listener with code -2 and the
            // exception's localized message.
            ADLogHelper.e("穿山原生自渲染广告初始化失败: " + e.getLocalizedMessage());
            if (adNativeListener != null) {
                adNativeListener.onAdFailed(this.mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 预加载穿山甲原生自渲染广告
     *
     * @param adPreLoadADListener
     */
    @Override
    public void preLoadNative(ADPreLoadListener adPreLoadADListener) {
        ADLogHelper.i("预加载穿山甲原生自渲染广告, ADID:" + this.mConfig.adId);

        final Activity activity = this.getValidActivity();
        if (activity == null) {   // 当前上下文已被销毁，取消广告加载
            ADLogHelper.e("预加载山甲原生自渲染广告被终止,当前上下文已被销毁");
            // Each failure path in preLoadNative clears hasPreLoadAD. Because of this, an older ad
            // still held in ttFeedAd cannot pass the flag check in loadNative.
            this.hasPreLoadAD = false;
            if (adPreLoadADListener != null) {
                adPreLoadADListener.onADPreError(-1, "穿山甲原生自渲染广告上下文已被销毁");
            }
            return;
        }

        if (TextUtils.isEmpty(this.mConfig.appId) || TextUtils.isEmpty(this.mConfig.adId) ||
                TextUtils.isEmpty(this.mConfig.platform)) {   // 广告参数配置错误
            ADLogHelper.e("预加载穿山甲原生自渲染广告失败：穿山甲原生自渲染APP_ID/广告位ID配置错误");
            this.hasPreLoadAD = false;
            if (adPreLoadADListener != null) {
                adPreLoadADListener.onADPreError(-1, "穿山甲原生自渲染APP_ID/广告位ID配置错误");
            }
            return;
        }

        try {
            if (adPreLoadADListener != null) {
                // onADPreWillLoad fires on the calling thread before the background work is
                // scheduled.
                adPreLoadADListener.onADPreWillLoad();
            }
            // 开启子线程防止阻塞主线程
            RunHelper.onBackground(() -> ADNativeModelOfTT.this.initTTAdForPreLoad(activity, adPreLoadADListener));

        } catch (Exception e) {
            ADLogHelper.e("预加载穿山原生自渲染广告初始化失败: " + e.getLocalizedMessage());
            this.hasPreLoadAD = false;
            if (adPreLoadADListener != null) {
                adPreLoadADListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 初始化TTAdManager后请求原生自渲染广告
     *
     * @param activity
     * @param adNativeListener
     * @param viewGroup
     */
    private void initTTAdForLoad(final Activity activity, final ADNativeListener adNativeListener, final ViewGroup viewGroup) {
        // The init callback hands over the manager together with the init result. requestFeedAd
        // only logs success, code and msg, then goes on to build the request.
        TTAdManagerHolder.initTTAd(activity, this.mConfig.appId, (manager, success, code, msg) ->
                ADNativeModelOfTT.this.requestFeedAd(activity, adNativeListener, viewGroup, manager, success, code, msg));
    }

    /**
     * 初始化TTAdManager后预加载原生自渲染广告
     *
     * @param activity
     * @param adPreLoadADListener
     */
    private void initTTAdForPreLoad(final Activity activity, ADPreLoadListener adPreLoadADListener) {
        // Follows the same init step as initTTAdForLoad, but continues into requestPreLoadFeedAd,
        // which stores the ad instead of showing it.
        TTAdManagerHolder.initTTAd(activity, this.mConfig.appId, (manager, success, code, msg) ->
                ADNativeModelOfTT.this.requestPreLoadFeedAd(activity, adPreLoadADListener, manager, success, code, msg));
    }


    /**
     * 初始化完成后预加载信息流广告
     *
     * @param activity            当前Activity
     * @param adPreLoadADListener 广告事件监听类
     * @param adNativeManager     TTAdManager
     * @param success             初始化结果
     * @param code                初始化错误码
     * @param msg                 初始化错误信息
     */
    private void requestPreLoadFeedAd(final Activity activity, final ADPreLoadListener adPreLoadADListener,
                                      TTAdManager adNativeManager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));

        // The screen width is converted from pixels to dp and passed as the accepted express-view
        // size with a height of 0. setAdCount(1) asks for a single ad.
        float screenDpWidth = ConvertHelper.px2dp(activity, ScreenHelper.getScreenWidth(activity));

        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.mConfig.adId) // 广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenDpWidth, 0) //期望模板广告view的size,单位dp
                .build();

        // A new TTAdNative is created from the manager on every request, replacing the one in the
        // field.
        this.ttAdNative = adNativeManager.createAdNative(activity);
        // 请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        this.ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                ADLogHelper.e("预加载穿山甲原生自渲染广告出错：code:" + code + ", msg:" + msg);
                ADNativeModelOfTT.this.hasPreLoadAD = false;
                if (adPreLoadADListener != null) {
                    // A failed SDK request is reported through onADPerLoadFailure. Local failures
                    // before the request use onADPreError.
                    adPreLoadADListener.onADPerLoadFailure(code, msg);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // A null or empty list counts as a failure with code -1 and leaves hasPreLoadAD
                // false.
                if (ads == null || ads.size() == 0) {
                    ADLogHelper.e("预加载穿山甲原生自渲染广告失败：加载的广告为空");
                    ADNativeModelOfTT.this.hasPreLoadAD = false;
                    if (adPreLoadADListener != null) {
                        adPreLoadADListener.onADPerLoadFailure(-1, "加载的广告为空");
                    }
                    return;
                }
                ADLogHelper.i("加载穿山甲原生自渲染广告成功, ADID:" + ADNativeModelOfTT.this.mConfig.adId);
                // Only the first ad is kept for the next loadNative. ttFeedAd is assigned before
                // the flag is raised and the listener is told, so a load from onADPerLoadSuccess
                // finds it. loadNative uses a preloaded ad only when the flag is set and ttFeedAd
                // is non-null.
                ADNativeModelOfTT.this.ttFeedAd = ads.get(0);
                ADNativeModelOfTT.this.hasPreLoadAD = true;
                if (adPreLoadADListener != null) {
                    adPreLoadADListener.onADPerLoadSuccess();
                }
            }
        });
    }


    /**
     * 初始化完成后加载并展示信息流广告
     *
     * @param activity         当前Activity
     * @param adNativeListener 广告事件监听类
     * @param viewGroup        广告容器
     * @param adNativeManager  TTAdManager
     * @param success          初始化结果
     * @param code             初始化错误码
     * @param msg              初始化错误信息
     */
    private void requestFeedAd(final Activity activity, final ADNativeListener adNativeListener, final ViewGroup viewGroup,
                               TTAdManager adNativeManager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));

        // Builds the same one-ad slot, at screen width in dp, that the preload path uses.
        float screenDpWidth = ConvertHelper.px2dp(activity, ScreenHelper.getScreenWidth(activity));

        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.mConfig.adId) // 广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(screenDpWidth, 0) //期望模板广告view的size,单位dp
                .build();

        this.ttAdNative = adNativeManager.createAdNative(activity);
        // 请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        this.ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // An SDK error is reported through onAdFailed. An empty result list is reported
                // through onAdLoadFailed in handleFeedAdList, so listeners see two separate
                // callbacks for these cases.
                ADLogHelper.e("加载穿山甲原生自渲染广告出错, 加载下一条：code:" + code + ", msg:" + msg);
                if (adNativeListener != null) {
                    adNativeListener.onAdFailed(ADNativeModelOfTT.this.mConfig, code, msg);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // The list is handled through RunHelper.onUi because handling it creates and
                // attaches views.
                RunHelper.onUi(() -> {
                    handleFeedAdList(ads, adNativeListener, activity, viewGroup);
                });
            }

            // The parameters repeat the enclosing method's final arguments, so they carry the same
            // Activity, container and listener.
            private void handleFeedAdList(List<TTFeedAd> ads, ADNativeListener adNativeListener, Activity activity, ViewGroup viewGroup) {
                if (ads == null || ads.size() == 0) {
                    if (adNativeListener != null) {
                        adNativeListener.onAdLoadFailed(ADNativeModelOfTT.this.mConfig, -1, "加载的广告为空");
                    }
                    return;
                }
                ADLogHelper.i("加载穿山甲原生自渲染广告成功, ADID:" + ADNativeModelOfTT.this.mConfig.adId);
                // onAdLoadSuccess is sent before the view is built and attached.
                if (adNativeListener != null) {
                    adNativeListener.onAdLoadSuccess(ADNativeModelOfTT.this.mConfig);
                }

                // The field is overwritten with the shown ad, so hasPreLoadAD is cleared with it.
                ADNativeModelOfTT.this.ttFeedAd = ads.get(0);
                ADNativeModelOfTT.this.hasPreLoadAD = false;
                // The ad is wrapped in ADMetaDataOfTT for NativeAdView. attachViewGroup runs
                // before handleView, the same order the preloaded path in loadNative uses.
                ADMetaDataOfTT nativeAD = new ADMetaDataOfTT(ADNativeModelOfTT.this.ttFeedAd);
                NativeAdView nativeAdView = new NativeAdView(activity);
                nativeAdView.attachViewGroup(viewGroup, nativeAD);
                nativeAdView.handleView();
            }
        });
    }

    /**
     * 销毁广告对象
     *
     * @param reason
     */
    @Override
    public void destroy(String reason) {

    }
}
