/*
 * Loads a ByteDance open ad SDK native express ad and shows it inside a container view. It can use
 * an ad fetched earlier by a preload or fetch one on demand. loadNativeExpress checks the context
 * and config, then either renders the stored preloaded ad at once or initializes the SDK on a
 * background thread and requests one ad through loadAd. Both preload and load paths share
 * ttNativeExpressAd and hasPreLoadAD, so each path updates both together. Rendering is posted to
 * the UI thread, where listeners are bound before render() and the rendered view replaces the
 * container's children.
 */
package com.synono.sdk.core.ad.tt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeExpressModel;

import java.util.List;

/**
 * 穿山甲原生模板广告
 */
public class ADNativeExpressModelOfTT extends ADNativeExpressModel {


    /**
     * Loader created afresh from the SDK manager on every load or preload request; each request
     * overwrites the previous one.
     */
    public TTAdNative ttAdNative;

    /**
     * The ad currently held, written by a successful preload or load. It is the ad that the
     * preloaded path renders and that destroy releases.
     */
    public TTNativeExpressAd ttNativeExpressAd;


    /**
     * Limits click reporting to one onAdClicked per load, even if the SDK reports several clicks
     * on the same ad.
     */
    public boolean hasClicked = false;

    /**
     * Failure codes are -1 when the activity, view group or any of appId, adId and platform is
     * missing, and -2 when starting the load throws. SDK request errors arrive later through
     * loadAd with the SDK's own code.
     */
    @Override
    public void loadNativeExpress(ADNativeExpressListener adNativeExpressListener) {
        ADLogHelper.i("加载穿山甲原生模板广告, ADID:" + mConfig.adId);
        ViewGroup viewGroup = getValidViewGroup();
        Activity activity = getValidActivity();
        if (activity == null || viewGroup == null) {
            ADLogHelper.e("拉取原生模板广告被终止,当前上下文已被销毁");
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdFailed(mConfig, -1, "拉取穿山甲原生模板广告被终止,当前上下文已被销毁");
            }
            return;
        }
        //参数判空
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("穿山甲原生模板广告APP_ID/广告位ID配置错误");
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdFailed(mConfig, -1, "穿山甲原生模板广告APP_ID/广告位ID配置错误");
            }
            return;
        }

        // Reset only after both checks pass, so a rejected call leaves the click state of the
        // shown ad alone.
        hasClicked = false;

        try {
            //通知即将加载广告
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdWillLoad(mConfig);
            }
            //本地有预加载的广告 直接展示预加载的广告
            if (hasPreLoadAD && ttNativeExpressAd != null) {
                ADLogHelper.d("使用预加载穿山甲原生模板广告");
                hasPreLoadAD = false;
                renderAD(ttNativeExpressAd, viewGroup, activity, adNativeExpressListener);
                return;
            }
            // SDK init and the ad request happen off the calling thread, and the outcome comes
            // back through loadAd's callbacks.
            RunHelper.onBackground(() -> initTTAdForLoad(activity, adNativeExpressListener, viewGroup));
        } catch (Exception e) {
            ADLogHelper.e("穿山甲原生模板广告初始化失败: " + e.getLocalizedMessage());
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }

        }
    }

    /**
     * Needs only an activity, because nothing is shown yet. Every failure path clears
     * hasPreLoadAD, so a later load fetches a fresh ad rather than relying on a preload that did
     * not complete.
     */
    @Override
    public void preLoadNativeExpress(ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载穿山甲原生模板广告, ADID:" + mConfig.adId);
        Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("预加载穿山甲原生模板广告被终止,当前上下文已被销毁");
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "当前上下文已被销毁");
            }
            return;
        }
        //参数判空
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载穿山甲原生模板广告失败：穿山甲原生模板广告APP_ID/广告位ID配置错误");
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "穿山甲原生模板广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        try {
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreWillLoad();
            }
            RunHelper.onBackground(() -> initTTAdForPreLoad(activity, adPreLoadListener));
        } catch (Exception e) {
            ADLogHelper.e("预加载穿山甲原生模板广告初始化失败: " + e.getLocalizedMessage());
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Releases the held SDK ad if there is one. The field and hasPreLoadAD are left as they are.
     */
    @Override
    public void destroy(String sceneId) {
        if (ttNativeExpressAd != null) {
            ADLogHelper.d("移除穿山甲原生模板广告对象");
            ttNativeExpressAd.destroy();
        }
    }

    /**
     * The init callback always continues into loadPreLoadAd. The success, code and msg values it
     * gets are only logged there.
     */
    private void initTTAdForPreLoad(Activity activity, final ADPreLoadListener adPreLoadListener) {
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, (manager, success, code, msg) -> loadPreLoadAd(activity, adPreLoadListener, manager, success, code, msg));
    }


    /**
     * Same init step as for preload, but the callback leads to loadAd, which renders into
     * viewGroup.
     */
    private void initTTAdForLoad(Activity activity, final ADNativeExpressListener adNativeExpressListener, ViewGroup viewGroup) {
        TTAdManagerHolder.initTTAd(activity, mConfig.appId, (manager, success, code, msg) -> loadAd(activity, adNativeExpressListener, viewGroup, manager, success, code, msg));
    }

    /**
     * Builds a one-ad request whose width comes from the config converted from pixels to dp. Only
     * the width is fixed, and the height is passed as 0.
     */
    private void loadPreLoadAd(Activity activity, final ADPreLoadListener adPreLoadListener, TTAdManager manager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        //拼装广告需要的宽度(dp)
        float expressViewWidth = ConvertHelper.px2dp(activity, mConfig.getADWidth());
        //创建广告位参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .build();
        // Created from the manager handed to the init callback, bound to the activity that
        // requested the load.
        ttAdNative = manager.createAdNative(activity);
        // SDK errors go to onADPerLoadFailure with the SDK code. An empty or null result also goes
        // there, with -1.
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ADLogHelper.e("预加载穿山甲原生模板广告出错：code:" + code + ", msg:" + message);
                hasPreLoadAD = false;
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadFailure(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    ADLogHelper.e("预加载穿山甲原生模板广告为空");
                    hasPreLoadAD = false;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(-1, "加载穿山甲原生模板广告, 平台返回为空");
                    }
                    return;
                }
                ADLogHelper.i("预加载穿山甲原生模板广告成功, ADID:" + mConfig.adId);
                // Only the first ad is kept, matching setAdCount(1). It is stored before the flag
                // is set and the listener is told, so a load from onADPerLoadSuccess shows it.
                ttNativeExpressAd = ads.get(0);
                hasPreLoadAD = true;
                if (adPreLoadListener != null) {
                    adPreLoadListener.onADPerLoadSuccess();
                }
            }
        });
    }

    /**
     * Uses the same request as loadPreLoadAd, but reports through the display listener and renders
     * on success. SDK errors go to onAdFailed and an empty result goes to onAdLoadFailed with -1.
     */
    private void loadAd(Activity activity, final ADNativeExpressListener adNativeExpressListener, ViewGroup viewGroup, TTAdManager manager, boolean success, int code, String msg) {
        ADLogHelper.d(String.format("头条广告初始化完成：[success：%s | code：%s | msg：%s]", success, code, msg));
        //拼装广告需要的宽度(dp)
        float expressViewWidth = ConvertHelper.px2dp(activity, mConfig.getADWidth());
        //创建广告位参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mConfig.adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth, 0)
                .build();
        ttAdNative = manager.createAdNative(activity);
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ADLogHelper.e("加载穿山甲原生模板广告出错, 加载下一条：code:" + code + ", msg:" + message);
                if (adNativeExpressListener != null) {
                    adNativeExpressListener.onAdFailed(mConfig, code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    ADLogHelper.e("加载穿山甲广告失败：广告为空");
                    if (adNativeExpressListener != null) {
                        adNativeExpressListener.onAdLoadFailed(mConfig, -1, "加载穿山甲原生模板广告失败, 平台返回为空");
                    }
                    return;
                }
                ADLogHelper.i("加载穿山甲原生模板广告成功, ADID:" + mConfig.adId);
                // Load success is announced before rendering. A listener can therefore see
                // onAdLoadSuccess followed by onAdRenderFailed for the same ad.
                if (adNativeExpressListener != null) {
                    adNativeExpressListener.onAdLoadSuccess(mConfig);
                }
                // It replaces a preloaded ad that came in meanwhile, so the flag goes with it.
                ttNativeExpressAd = ads.get(0);
                hasPreLoadAD = false;
                renderAD(ttNativeExpressAd, viewGroup, activity, adNativeExpressListener);
            }
        });
    }


    /**
     * Listener binding, render() and the later view swap are posted through RunHelper.onUi,
     * because Android views may only be changed on the UI thread.
     */
    private void renderAD(TTNativeExpressAd ttNativeExpressAd, ViewGroup viewGroup, Activity activity, final ADNativeExpressListener adNativeExpressListener) {
        RunHelper.onUi(() -> bindAdListeners(ttNativeExpressAd, adNativeExpressListener, viewGroup, activity));
    }

    /**
     * A null ad is ignored without any listener callback. All listeners are set before render() at
     * the end, so render success or failure is always delivered to them.
     */
    private void bindAdListeners(TTNativeExpressAd ad, final ADNativeExpressListener adNativeExpressListener, ViewGroup viewGroup, Activity activity) {
        if (ad != null) {

            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                @Override
                public void onAdClicked(View view, int type) {
                    ADLogHelper.i("穿山甲原生模板广告被点击");
                    // Only the first click per load reaches the listener. With no listener,
                    // hasClicked stays false.
                    if (adNativeExpressListener != null && !hasClicked) {
                        hasClicked = true;
                        adNativeExpressListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    ADLogHelper.i("穿山甲原生模板广告显示成功");
                    if (adNativeExpressListener != null) {
                        adNativeExpressListener.onAdShowSuccess(mConfig);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    ADLogHelper.e("穿山甲原生模板广告渲染失败");
                    if (adNativeExpressListener != null) {
                        adNativeExpressListener.onAdRenderFailed(mConfig, code, msg);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    ADLogHelper.i("穿山甲原生模板广告渲染成功");
                    // The container is cleared and given the ad view only here. If rendering
                    // fails, whatever the container held before stays in place.
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                        viewGroup.addView(view);
                    }
                    if (adNativeExpressListener != null) {
                        adNativeExpressListener.onAdRenderSuccess(mConfig);
                    }
                }
            });

            // Dislike callback bound to the activity. Only a selected reason acts; showing or
            // cancelling the dislike dialog does nothing.
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // On a dislike choice the ad is taken down and released, and a new preload
                    // starts with the model's own preload listener. The next load can then show a
                    // different ad at once.
                    if (viewGroup != null)
                        viewGroup.removeAllViews();
                    ad.destroy();
                    // Uses the model's own mPreLoadADListener, because the display listener passed
                    // to this method is not a preload listener.
                    preLoadNativeExpress(mPreLoadADListener);
                }

                @Override
                public void onCancel() {

                }
            });
            //可选，下载监听设置
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // onIdle is what gets reported as the start of a download. Progress and
                        // pause only log, and the listener hears nothing from them.
                        ADLogHelper.i("穿山甲原生模板广告触发点击开始下载, ADID:" + mConfig.adId);
                        if (adNativeExpressListener != null) {
                            adNativeExpressListener.onAdStartDownload(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲原生模板广告触发下载暂停");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲原生模板广告触发下载失败");
                        if (adNativeExpressListener != null) {
                            adNativeExpressListener.onAdDownloadFailed(mConfig);
                        }
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        ADLogHelper.i("穿山甲原生模板广告触发下载完成");
                        if (adNativeExpressListener != null) {
                            adNativeExpressListener.onAdDownloadFinished(mConfig);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        ADLogHelper.i("穿山甲原生模板广告触发安装完成");
                        if (adNativeExpressListener != null) {
                            adNativeExpressListener.onAdInstalled(mConfig);
                        }
                    }
                });
            }
            // Called last so that every listener above is in place before the SDK starts rendering
            // and reports back.
            ad.render();
        }
    }


}
