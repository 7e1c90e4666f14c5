/*
 * Loads a splash ad through TTAdSdk and puts its view into the host container, reporting each
 * stage to an ADSplashListener. loadSplash checks that the activity, container and config ids are
 * present, then asks TTAdManagerHolder to initialise the SDK. Its callback runs loadAfterInit,
 * which creates the TTAdNative and posts requestSplashAd onto the container's message queue.
 * requestSplashAd sizes the slot from the container, and on load showSplashAd wires interaction
 * callbacks and swaps the splash view into the container. The hasClicked field is shared across
 * those callbacks so that only the first click after each load reaches the listener.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.RunHelper;
import com.synono.sdk.core.ad.listener.ADSplashListener;
import com.synono.sdk.core.ad.model.ADSplashModel;

public class ADSplashModelOfTT extends ADSplashModel {

    /**
     * Starting size only; requestSplashAd overwrites both fields with whatever the container
     * reports when the posted request runs, and those values become the slot's accepted image size
     * in px.
     */
    public int viewGroupWidth = 1080;
    public int viewGroupHeight = 1920;

    //开屏广告加载超时时长
    public final int AD_TIME_OUT = 5000;
    //当前是否已经点击过广告
    public boolean hasClicked = false;

    public ADSplashModelOfTT() {

    }

    @Override
    public void loadSplash(final ADSplashListener listener) {
        ADLogHelper.i("加载穿山甲开屏广告, ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        final ViewGroup viewGroup = getValidViewGroup();
        // Code -1 marks a local precondition failure (no context or bad config); -2 is used below
        // for thrown exceptions and load timeouts.
        if (activity == null || viewGroup == null) {
            String msg = "拉取穿山甲开屏广告被终止,当前上下文已被销毁";
            ADLogHelper.e(msg);
            if (listener != null) {
                listener.onAdFailed(mConfig, -1, msg);
            }
            return;
        }
        // platform must be non-empty as well, even though nothing in this class reads it.
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            String msg = "穿山甲开屏广告APP_ID/广告位ID配置错误";
            ADLogHelper.e(msg);
            if (listener != null) {
                listener.onAdFailed(mConfig, -1, msg);
            }
            return;
        }
        // Reset per load so a click on an earlier ad does not suppress reporting the first click
        // on this one.
        hasClicked = false;
        try {
            if (listener != null) {
                // Fired before SDK init starts, so the listener hears about the attempt even when
                // init is skipped because it already succeeded.
                listener.onAdWillLoad(mConfig);
            }
            // Only exceptions thrown while this call runs reach the catch below; the init callback
            // may run later, outside this try.
            TTAdManagerHolder.initTTAd(activity, mConfig.appId,
                    (manager, success, code, msg) -> loadAfterInit(activity, viewGroup, listener, manager, success,
                            code, msg));
        } catch (Exception e) {
            ADLogHelper.e("穿山甲开屏广告初始化失败: " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    private void loadAfterInit(final Activity activity, final ViewGroup viewGroup, final ADSplashListener listener,
                               TTAdManager ttAdManager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        // 创建TTAdNative对象用于请求广告
        TTAdNative ttAdNative = ttAdManager.createAdNative(activity);
        // Posting defers the request to the container's queue, so getWidth and getHeight are read
        // after already queued layout work has run.
        viewGroup.post(() -> requestSplashAd(viewGroup, ttAdNative, listener));
    }

    private void requestSplashAd(final ViewGroup viewGroup, TTAdNative ttAdNative, final ADSplashListener listener) {
        //获取当前广告ViewGroup尺寸
        viewGroupWidth = viewGroup.getWidth();
        viewGroupHeight = viewGroup.getHeight();
        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId) // 广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1) // 请求广告数量为1
                .setImageAcceptedSize(viewGroupWidth, viewGroupHeight) // 广告展示的宽高,单位px
                .build();

        // 请求广告
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(final int code, final String message) {
                ADLogHelper.e("加载穿山甲开屏广告出错, 加载下一条：code:" + code + ", msg:" + message);
                if (listener != null) {
                    // SDK errors go to onAdFailed with the SDK's own code, while a timeout goes to
                    // onAdLoadFailed with -2, so listeners must handle both methods.
                    listener.onAdFailed(mConfig, code, message);
                }
            }

            @Override
            public void onTimeout() {
                String msg = "加载穿山甲开屏广告加载超时";
                ADLogHelper.e(msg);
                if (listener != null) {
                    listener.onAdLoadFailed(mConfig, -2, msg);
                }
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd splashAd) {
                // The load callback is moved to the UI thread before showSplashAd touches the view
                // hierarchy.
                RunHelper.onUi(() -> showSplashAd(listener, splashAd, viewGroup));
            }
        }, AD_TIME_OUT);
    }

    private void showSplashAd(final ADSplashListener listener, final TTSplashAd splashAd, final ViewGroup viewGroup) {
        ADLogHelper.i("加载穿山甲开屏广告成功, ADID:" + mConfig.adId);
        if (listener != null) {
            // Reported before the splash view is checked, so a null view produces onAdLoadSuccess
            // followed by onAdFailed with -1.
            listener.onAdLoadSuccess(mConfig);
        }
        //设置SplashView的交互监听器
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                ADLogHelper.d("穿山甲开屏广告被点击");
                // The first click sets hasClicked and is forwarded; later clicks are only logged
                // until the next loadSplash resets the flag.
                if (listener != null && !hasClicked) {
                    ADLogHelper.d("穿山甲开屏广告被点击，记录本次点击行为");
                    hasClicked = true;
                    listener.onAdClicked(mConfig);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                ADLogHelper.d("穿山甲开屏广告显示成功");
                if (listener != null) {
                    listener.onAdShowSuccess(mConfig);
                }
            }

            @Override
            public void onAdSkip() {
                ADLogHelper.d("穿山甲开屏广告点击跳过");
                if (listener != null) {
                    listener.onAdSkip(mConfig);
                }
            }

            @Override
            public void onAdTimeOver() {
                ADLogHelper.d("穿山甲开屏广告倒计时结束");
                if (listener != null) {
                    listener.onAdTimeOver(mConfig);
                }
            }
        });

        //获取SplashView
        View view = splashAd.getSplashView();
        if (view != null) {
            //把SplashView添加到ViewGroup中
            if (viewGroup != null) {
                // Existing children are removed first so the splash view is the container's only
                // content.
                viewGroup.removeAllViews();
                viewGroup.addView(view);
            } else {
                ADLogHelper.e("穿山甲开屏广告ViewGroup被释放");
            }
        } else {
            if (listener != null) {
                listener.onAdFailed(mConfig, -1, "穿山甲开屏广告View为空");
            }
        }
    }

    @Override
    public void destroy(String from) {
    }

}
