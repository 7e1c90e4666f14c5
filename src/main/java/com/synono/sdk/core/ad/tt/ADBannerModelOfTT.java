/*
 * Fetches, caches and shows one banner express ad per scene and container. preLoadBanner and
 * loadBanner check the activity, container and config on the calling thread, then hand the work to
 * RunHelper.onBackground, which initialises the SDK through TTAdManagerHolder and requests one ad.
 * Results are shared through ttBannerAdMap by scene id, preTTBannerAdMap by container, and the
 * inherited hasPreLoadADMap flag that says whether a container holds a usable ad. loadBanner
 * reuses an attached view or a preloaded ad before fetching, and renderAD moves binding and
 * rendering to the UI thread, where the view is attached once rendering succeeds.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.helper.ConvertHelper;
import com.synono.sdk.core.ad.helper.RunHelper;
import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADBannerModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ADBannerModelOfTT extends ADBannerModel {
    /**
     * Ad fetched for each container. loadBanner renders from here when the container is flagged
     * preloaded but has no child view; destroy drops every entry whose value is the destroyed ad.
     */
    public Map<Object, TTNativeExpressAd> preTTBannerAdMap = new ConcurrentHashMap<>();
    /**
     * Current ad for each scene id; destroy releases the ad found here, and loadBannerAd replaces
     * it after a new fetch.
     */
    public Map<String, TTNativeExpressAd> ttBannerAdMap = new ConcurrentHashMap<>();
    /**
     * Per container, true once a click has been passed to the listener since the last onAdShow, so
     * repeated clicks on one shown ad reach the listener only once.
     */
    public Map<Object, Boolean> hasClickedMap = new ConcurrentHashMap<>();
    /**
     * Per container, true once a download start has been passed on since the last onAdShow; set in
     * onIdle, cleared in onAdShow.
     */
    public Map<Object, Boolean> hasDownLoadedMap = new ConcurrentHashMap<>();

    /**
     * Background half of preLoadBanner: the configured pixel width goes through
     * ConvertHelper.px2dp for the express size, and the request is made inside the SDK init
     * callback, so it waits until initialisation has reported back.
     */
    private void initPreLoadBanner(final Activity activity, final ViewGroup adContainer, final ADPreLoadListener adPreLoadListener, final String sceneId) {
        final float expressViewWidth = ConvertHelper.px2dp(activity, mConfig.getADWidth());
        //使用自适应高度，expressViewHeight不参与请求,根据广告自动计算高度
        //初始化sdk
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, (TTAdManager ad, boolean isSuccess, int code, String msg) -> {
            //创建TTAdNative对象,用于调用广告请求接口
            loadPreBannerAd(activity, expressViewWidth, adContainer, adPreLoadListener, sceneId, ad, isSuccess, code, msg);
        });
    }

    /**
     * Called from loadBanner's reuse branch on the caller's thread and from loadBannerAd's SDK
     * callback; binding and rendering add views, so the work is posted through RunHelper.onUi.
     */
    private void renderAD(final TTNativeExpressAd bannerAd, final String sceneId, final ViewGroup adContainer, final Activity activity, final ADBannerListener adBannerListener) {
        RunHelper.onUi(() -> bindAdAndRender(bannerAd, adBannerListener, adContainer, activity));
    }

    /**
     * The scene's ad is released and its entry removed; the container that held it is no longer
     * marked preloaded, so the next load there fetches a new ad. The click and download maps keep
     * their entries.
     */
    @Override
    public void destroy(String sceneId) {
        ADLogHelper.d("移除穿山甲Banner广告对象");
        if (ttBannerAdMap.get(sceneId) != null) {
            ttBannerAdMap.get(sceneId).destroy();
            // Matching is by object identity, so every container whose preloaded ad is this same
            // object is cleared, while a container holding a different ad keeps its entry and
            // flag.
            for (Map.Entry<Object, TTNativeExpressAd> entry : preTTBannerAdMap.entrySet()) {
                if (entry.getValue() == ttBannerAdMap.get(sceneId)) {
                    preTTBannerAdMap.remove(entry.getKey());
                    hasPreLoadADMap.put(entry.getKey(), false);
                }
            }
            // The scene's entry is found by key and removed inside the loop; iterators of
            // ConcurrentHashMap allow removal while iterating without throwing.
            for (Map.Entry<String, TTNativeExpressAd> entry : ttBannerAdMap.entrySet()) {
                if (entry.getKey().equals(sceneId)) {
                    ttBannerAdMap.remove(entry.getKey());
                    break;
                }
            }
        }
    }

    /**
     * Returns false when the map is null or the container was never recorded; otherwise the stored
     * flag, which the load callbacks, failures and destroy keep up to date.
     */
    @Override
    public boolean hasPreLoadAD(ViewGroup adContainer) {
        boolean hasPreLoad = false;
        if (hasPreLoadADMap != null && hasPreLoadADMap.containsKey(adContainer)) {
            hasPreLoad = hasPreLoadADMap.get(adContainer);
        }
        return hasPreLoad;
    }

    @Override
    public void loadBanner(String sceneId, ADBannerListener adBannerListener) {
        ADLogHelper.i("加载穿山甲Banner, ADID:" + mConfig.adId);
        // Both come from the base class; a null from either ends the call with code -1, and a
        // known container is flagged not preloaded so a later call fetches afresh.
        Activity activity = getValidActivity();
        ViewGroup adContainer = getValidViewGroup();
        if (activity == null || adContainer == null) {
            ADLogHelper.e("拉取Banner广告被终止,当前上下文已被销毁");
            if (adContainer != null) {
                hasPreLoadADMap.put(adContainer, false);
            }
            if (adBannerListener != null) {
                adBannerListener.onAdFailed(mConfig, -1, "拉取Banner广告被终止,当前上下文已被销毁");
            }
            return;
        }
        // All three config values must be non-empty; TextUtils.isEmpty counts null as empty, so a
        // missing value also fails with -1 here.
        if (TextUtils.isEmpty(mConfig.appId) ||
                TextUtils.isEmpty(mConfig.adId) ||
                TextUtils.isEmpty(mConfig.platform)) {
            hasPreLoadADMap.put(adContainer, false);
            if (adBannerListener != null) {
                ADLogHelper.e("穿山甲广告APP_ID/广告位ID配置错误");
                adBannerListener.onAdFailed(mConfig, -1, "穿山甲广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        try {
            // onAdWillLoad is sent before either the reuse path or a fresh fetch, but only once
            // the checks above have passed.
            if (adBannerListener != null) {
                adBannerListener.onAdWillLoad(mConfig);
            }
            // Reuse needs all three: the container is in the map, its flag is true and isAdVisible
            // holds. If any fails, or the container is flagged but has neither a child nor a
            // stored ad, control falls through to a fresh fetch.
            if (hasPreLoadADMap.containsKey(adContainer) &&
                    hasPreLoadADMap.get(adContainer) &&
                    isAdVisible(adContainer)) {
                ADLogHelper.d("使用预加载穿山甲Banner广告");
                // A child means an earlier render attached the ad view, or a dislike hid it with
                // GONE, so making the container visible is enough and no further listener callback
                // is sent.
                if (adContainer.getChildCount() != 0) {
                    ADLogHelper.d("穿山甲 Banner setVisibility: VISIBLE");
                    adContainer.setVisibility(View.VISIBLE);
                    return;
                } else if (preTTBannerAdMap.containsKey(adContainer) &&
                        preTTBannerAdMap.get(adContainer) != null) {
                    // Flagged and stored but not yet attached, as after preLoadBanner: the stored
                    // ad is bound and rendered without a new request.
                    renderAD(preTTBannerAdMap.get(adContainer), sceneId, adContainer, activity, adBannerListener);
                    return;
                }
            }
            //异步加载广告
            RunHelper.onBackground(() -> initBanner(activity, adContainer, adBannerListener, sceneId));
        } catch (Exception e) {
            // Code -2 marks an exception thrown here, apart from the -1 used for the precondition
            // failures above.
            ADLogHelper.e("穿山甲广告Banner初始化失败: " + e.getLocalizedMessage());
            hasPreLoadADMap.put(adContainer, false);
            if (adBannerListener != null) {
                adBannerListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void preLoadBanner(final String sceneId, final ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载穿山甲Banner, ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        final ViewGroup adContainer = getValidViewGroup();
        if (activity == null || adContainer == null) {
            ADLogHelper.e("预加载穿山甲Banner广告被终止,当前上下文已被销毁");
            if (adContainer != null) {
                hasPreLoadADMap.put(adContainer, false);
            }
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "当前上下文已被销毁");
            }
            return;
        }

        if (TextUtils.isEmpty(mConfig.appId) ||
                TextUtils.isEmpty(mConfig.adId) ||
                TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载穿山甲Banner广告失败：APP_ID/广告位ID配置错误");
            hasPreLoadADMap.put(adContainer, false);
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "APP_ID/广告位ID配置错误");
            }
            return;
        }
        try {
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreWillLoad();
            }
            //异步加载广告
            RunHelper.onBackground(() -> initPreLoadBanner(activity, adContainer, adPreLoadListener, sceneId));
        } catch (Exception e) {
            ADLogHelper.e("预加载穿山甲广告Banner初始化失败: " + e.getLocalizedMessage());
            hasPreLoadADMap.put(adContainer, false);
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPerLoadFailure(-2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * isSuccess, code and msg are only logged; the request goes ahead with whatever manager the
     * init callback supplies.
     */
    private void loadPreBannerAd(final Activity activity, final float expressViewWidth, final ViewGroup adContainer, final ADPreLoadListener adPreLoadListener, final String sceneId, TTAdManager ad, boolean isSuccess, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", isSuccess, code, msg));
        TTAdNative mTTAdNative = ad.createAdNative(activity);
        // One ad is requested with deep links allowed; the express width is in dp with height 0,
        // while the image size uses the configured pixel values.
        mTTAdNative.loadBannerExpressAd(new AdSlot.Builder()
                .setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .setImageAcceptedSize(mConfig.getADWidth(), mConfig.getADHeight())
                .build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                ADLogHelper.e("预加载穿山甲Banner出错：code:" + code + ", msg:" + message);
                // Clearing the flag makes the next loadBanner on this container fetch instead of
                // reusing.
                hasPreLoadADMap.put(adContainer, false);
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadFailure(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is reported as a failure with code -1, the same as an SDK
                // error.
                if (ads == null || ads.size() == 0) {
                    ADLogHelper.i("预加载穿山甲Banner失败：加载的广告为空");
                    hasPreLoadADMap.put(adContainer, false);
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(-1, "加载的广告为空");
                    }
                    return;
                }
                ADLogHelper.i("预加载穿山甲Banner成功, ADID:" + mConfig.adId);
                // Only the first ad is used, matching the count of 1 requested.
                TTNativeExpressAd bannerAd = ads.get(0);
                ttBannerAdMap.put(sceneId, bannerAd);
                hasPreLoadADMap.put(adContainer, true);
                preTTBannerAdMap.put(adContainer, bannerAd);
                // The listener runs after the ad is stored above, so a load from
                // onADPerLoadSuccess finds it in these maps.
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadSuccess();
                }
            }
        });
    }


    /**
     * Background half of loadBanner; it mirrors initPreLoadBanner but leads to loadBannerAd, which
     * renders the result.
     */
    private void initBanner(final Activity activity, final ViewGroup adContainer, final ADBannerListener adBannerListener, final String sceneId) {
        final float expressViewWidth = ConvertHelper.px2dp(activity, mConfig.getADWidth());
        //使用自适应高度，expressViewHeight不参与请求,根据广告自动计算高度
        //初始化sdk
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, (TTAdManager ad, boolean isSuccess, int code, String msg) -> {
            //创建TTAdNative对象,用于调用广告请求接口
            loadBannerAd(activity, expressViewWidth, adContainer, adBannerListener, sceneId, ad, isSuccess, code, msg);
        });
    }

    /**
     * Same request as loadPreBannerAd, but a success is stored and rendered at once instead of
     * being kept for later.
     */
    private void loadBannerAd(final Activity activity, final float expressViewWidth, final ViewGroup adContainer, final ADBannerListener adBannerListener, final String sceneId, TTAdManager ad, boolean isSuccess, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", isSuccess, code, msg));
        TTAdNative mTTAdNative = ad.createAdNative(activity);
        mTTAdNative.loadBannerExpressAd(new AdSlot.Builder()
                .setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .setImageAcceptedSize(mConfig.getADWidth(), mConfig.getADHeight())
                .build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // SDK errors go to onAdFailed with the SDK's own code, while an empty result below
                // goes to onAdLoadFailed with -1.
                ADLogHelper.e("加载穿山甲Banner出错, 加载下一条：code:" + code + ", msg:" + message);
                hasPreLoadADMap.put(adContainer, false);
                if (adBannerListener != null) {
                    adBannerListener.onAdFailed(mConfig, code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    hasPreLoadADMap.put(adContainer, false);
                    if (adBannerListener != null) {
                        adBannerListener.onAdLoadFailed(mConfig, -1, "加载的广告为空");
                    }
                    return;
                }
                ADLogHelper.i("加载穿山甲Banner成功, ADID:" + mConfig.adId);
                if (adBannerListener != null) {
                    // onAdLoadSuccess fires before the ad is stored and before rendering starts,
                    // so render callbacks follow it.
                    adBannerListener.onAdLoadSuccess(mConfig);
                }
                TTNativeExpressAd bannerAd = ads.get(0);
                // The ad shown before under this scene is released before this one replaces it.
                destroy(sceneId);
                ttBannerAdMap.put(sceneId, bannerAd);
                hasPreLoadADMap.put(adContainer, true);
                preTTBannerAdMap.put(adContainer, bannerAd);
                renderAD(bannerAd, sceneId, adContainer, activity, adBannerListener);
            }
        });
    }

    /**
     * Wires the interaction, dislike and download listeners before render is called, so every
     * render outcome reaches a listener; a null ad reports onAdLoadFailed with -1 instead.
     */
    private void bindAdAndRender(TTNativeExpressAd bannerAd, final ADBannerListener adBannerListener, final ViewGroup adContainer, Activity activity) {
        if (bannerAd != null) {
            // 30 * 1000 gives 30000, the carousel interval in milliseconds.
            bannerAd.setSlideIntervalTime(30 * 1000);
            bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    ADLogHelper.i("穿山甲Banner广告被点击");
                    // A click passes on only when the container has no entry or a false one.
                    // Example: show, click, click sends a single onAdClicked. With no listener the
                    // flag is not set.
                    if (adBannerListener != null &&
                            (!hasClickedMap.containsKey(adContainer) || !hasClickedMap.get(adContainer))) {
                        ADLogHelper.d("穿山甲Banner广告被点击，记录本次点击行为");
                        hasClickedMap.put(adContainer, true);
                        adBannerListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    ADLogHelper.i("穿山甲Banner广告显示成功");
                    // Each show clears both per-container flags, so the next click and download
                    // start after this show are reported afresh.
                    hasClickedMap.put(adContainer, false);
                    hasDownLoadedMap.put(adContainer, false);
                    if (isAdVisible(adContainer) && adBannerListener != null) {
                        adBannerListener.onAdShowSuccess(mConfig);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    ADLogHelper.e("穿山甲Banner广告渲染失败");
                    if (adBannerListener != null) {
                        adBannerListener.onAdRenderFailed(mConfig, i, s);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    ADLogHelper.i("穿山甲Banner广告渲染成功");
                    // The view is attached only while isAdVisible holds, and old children are
                    // removed first, so the container holds just this ad view.
                    if (adContainer != null && isAdVisible(adContainer)) {
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.removeAllViews();
                        int bannerWidth = mConfig.getADWidth();
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The params follow the type of the rendered view: for a FrameLayout,
                        // LinearLayout or RelativeLayout they become FrameLayout params centred at
                        // the bottom; any other view gets plain params. Width is always the
                        // configured pixel width and height wraps content.
                        if (view instanceof FrameLayout) {
                            layoutParams = new FrameLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        } else if (view instanceof LinearLayout) {
                            layoutParams = new FrameLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        } else if (view instanceof RelativeLayout) {
                            layoutParams = new FrameLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        }

                        adContainer.addView(view, layoutParams);
                    }

                    // 按广告视图的实际尺寸调整容器大小
                    view.post(() -> {
                        // Posted so it runs after the pending layout; UNSPECIFIED specs let the
                        // view report its natural size, which the container then takes as its own
                        // width and height. This runs whether or not the view was added above.
                        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                        params.width = view.getMeasuredWidth();
                        params.height = view.getMeasuredHeight();
                        adContainer.setLayoutParams(params);
                    });
                    // onAdRenderSuccess is sent even when the view was not attached because the
                    // container was not visible.
                    if (adBannerListener != null) {
                        adBannerListener.onAdRenderSuccess(mConfig);
                    }

                }
            });
            bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int index, String value, boolean enforce) {
                    // The container is recorded as not visible in the inherited isAdVisibleMap.
                    isAdVisibleMap.put(adContainer, false);
                    // A preloaded container is hidden with GONE and keeps its ad view in place;
                    // any other container has its views removed.
                    if (hasPreLoadADMap.containsKey(adContainer) && hasPreLoadADMap.get(adContainer)) {
                        adContainer.setVisibility(View.GONE);
                    } else if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            // Download callbacks are wired only for ads whose interaction type is a download.
            if (bannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                bannerAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // onIdle is treated as the download start and is passed on at most once
                        // per show, on the same scheme as clicks.
                        if (adBannerListener != null &&
                                (!hasDownLoadedMap.containsKey(adContainer) || !hasDownLoadedMap.get(adContainer))) {
                            ADLogHelper.i("穿山甲Banner触发点击开始下载, ADID:" + mConfig.adId);
                            hasDownLoadedMap.put(adContainer, true);
                            adBannerListener.onAdStartDownload(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲Banner触发下载进行中");
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲Banner触发下载暂停");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲Banner触发下载失败");
                        if (adBannerListener != null) {
                            adBannerListener.onAdDownloadFailed(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲Banner触发下载完成");
                        if (adBannerListener != null) {
                            adBannerListener.onAdDownloadFinished(mConfig);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        ADLogHelper.i("穿山甲Banner触发安装完成");
                        if (adBannerListener != null) {
                            adBannerListener.onAdInstalled(mConfig);
                        }
                    }
                });
            }
            // Rendering ends in onRenderSuccess, which attaches the view, or in onRenderFail.
            bannerAd.render();
        } else {
            if (adBannerListener != null) {
                adBannerListener.onAdLoadFailed(mConfig, -1, "加载的广告为空");
            }
        }
    }
}
