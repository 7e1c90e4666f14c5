/*
 * Wraps the GDT native express template ad for one slot. preLoadNativeExpress fetches one view
 * ahead of time and sets hasPreLoadAD. loadNativeExpress either shows that stored view in the host
 * container or requests a fresh one, and renderAD renders a view and places it in the container.
 * The fields carry state between these calls: nativeExpressADView holds the current view,
 * hasPreLoadAD marks it as an unused preload, and nativeExpressListener receives the preload
 * request's events once a load takes that view over. When a shown ad is closed, another preload
 * starts through mPreLoadADListener.
 */
package com.synono.sdk.core.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeExpressModel;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 功能：广点通模板广告
 */
public class ADNativeExpressModelOfGDT extends ADNativeExpressModel {

    /**
     * Listener of the current load. The preload request's callbacks forward render, exposure,
     * click and close events here, so until a load sets it those events are only logged.
     */
    public ADNativeExpressListener nativeExpressListener;
    /**
     * The most recent ad request, created by either preload or load; each new request replaces it.
     */
    public NativeExpressAD nativeExpressAD;
    /**
     * View from the latest successful request. destroy releases it but keeps the reference, so
     * hasPreLoadAD, not a null check, tells whether it may still be shown.
     */
    public NativeExpressADView nativeExpressADView;
    /**
     * Cleared at each accepted load so onAdClicked fires at most once per load, however many
     * clicks the SDK reports.
     */
    public boolean hasClicked = false;

    /**
     * Requests one ad without showing it. A missing activity, missing config or an exception
     * during setup goes to onADPreError. The SDK result goes to onADPerLoadSuccess or
     * onADPerLoadFailure. On success hasPreLoadAD is true and nativeExpressADView holds the view.
     */
    @Override
    public void preLoadNativeExpress(final ADPreLoadListener listener) {
        ADLogHelper.i("预加载广点通原生模板广告, ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("预加载广点通原生模板广告广告被终止,当前上下文已被销毁");
            hasPreLoadAD = false;
            if (listener != null) {
                listener.onADPreError(-1, "广点通原生模板广告当前上下文已被销毁");
            }
            return;
        }
        // All three config values must be non-empty; otherwise a config error with code -1 is
        // reported and nothing is requested.
        if (!TextUtils.isEmpty(mConfig.appId) && !TextUtils.isEmpty(mConfig.adId) && !TextUtils.isEmpty(mConfig.platform)) {
            // Releases any earlier view and clears hasPreLoadAD first, so a failed request cannot
            // leave an old ad marked ready.
            destroy(mConfig.sceneId);
            try {
                if (listener != null) {
                    listener.onADPreWillLoad();
                }
                GDTAdSdk.init(activity, mConfig.appId);
                // Requests a full-width ad with automatic height. The anonymous listener closes
                // over this call's listener for load results.
                nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), mConfig.adId, new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        // Only the first view is used, matching the single ad asked for by
                        // loadAD(1).
                        if (adList != null && adList.size() != 0 ) {
                            NativeExpressADView adView = adList.get(0);
                            if (adView != null) {
                                ADLogHelper.i("预加载广点通原生模板广告成功, ADID:" + mConfig.adId);
                                // Stored before the flag and the callback, so a load called from
                                // the callback shows this view.
                                nativeExpressADView = adView;
                                hasPreLoadAD = true;
                                if (listener != null) {
                                    listener.onADPerLoadSuccess();
                                }
                            } else {
                                ADLogHelper.e("预加载广点通原生模板广告为空");
                                hasPreLoadAD = false;
                                if (listener != null) {
                                    listener.onADPerLoadFailure(-1, "加载的广告为空");
                                }
                            }
                        } else {
                            ADLogHelper.e("预加载广点通原生模板广告为空");
                            hasPreLoadAD = false;
                            if (listener != null) {
                                listener.onADPerLoadFailure(-1, "加载的广告为空");
                            }
                        }
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告渲染成功");
                        if (nativeExpressListener != null) {
                            nativeExpressListener.onAdRenderSuccess(mConfig);
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        ADLogHelper.e("广点通原生模板广告渲染失败");
                        if (nativeExpressListener != null) {
                            nativeExpressListener.onAdRenderFailed(mConfig, -1, "广点通原生模板广告渲染失败");
                        }
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告曝光成功，ADID: " + mConfig.adId);
                        if (nativeExpressListener != null) {
                            nativeExpressListener.onAdShowSuccess(mConfig);
                        }
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告广告被点击");
                        // The hasClicked guard turns repeated SDK click reports into one
                        // onAdClicked call per load.
                        if (nativeExpressListener != null && !hasClicked) {
                            ADLogHelper.d("广点通原生模板广告广告被点击，记录本次点击行为");
                            hasClicked = true;
                            nativeExpressListener.onAdClicked(mConfig);
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告广告被关闭");
                        if (nativeExpressListener != null) {
                            nativeExpressListener.onAdClose(mConfig);
                        }
                        // Starts the next preload with the stored mPreLoadADListener, not this
                        // call's listener, so a replacement is fetched after each close.
                        preLoadNativeExpress(mPreLoadADListener);
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        ADLogHelper.e("预加载广点通原生模板广告出错：" + adError.getErrorMsg());
                        hasPreLoadAD = false;
                        if (listener != null) {
                            listener.onADPerLoadFailure(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }
                });
                // Video templates play muted. loadNativeExpress applies the same options to its
                // request.
                nativeExpressAD.setVideoOption(new VideoOption.Builder()
                        .setAutoPlayPolicy(0)
                        .setAutoPlayMuted(true).build());
                nativeExpressAD.setVideoPlayPolicy(1);
                // Results arrive later through the listener above, so this method returns before
                // success or failure is known.
                nativeExpressAD.loadAD(1);
            } catch (Exception e) {
                ADLogHelper.e("预加载广点通原生模板广告初始化失败: " + e.getLocalizedMessage());
                // A failed setup clears the flag, so a later load makes a fresh request.
                hasPreLoadAD = false;
                if (listener != null) {
                    listener.onADPreError(-2, e.getLocalizedMessage());
                }
            }
        } else {
            ADLogHelper.e("预加载广点通原生模板广告失败：广点通原生模板广告APP_ID/广告位ID配置错误");
            hasPreLoadAD = false;
            if (listener != null) {
                listener.onADPreError(-1, "广点通原生模板广告APP_ID/广告位ID配置错误");
            }
        }
    }

    /**
     * sceneId is not used. Releases the current view, if any, and always clears hasPreLoadAD; with
     * no view it only clears the flag.
     */
    @Override
    public void destroy(String sceneId) {
        if (nativeExpressADView != null) {
            ADLogHelper.d("移除广点通原生模板广告对象");
            nativeExpressADView.destroy();
        }
        // A destroyed view is no preloaded ad any more.
        hasPreLoadAD = false;
    }

    /**
     * Shows an ad in the container from getValidViewGroup, using an unused preload if there is one
     * and otherwise making a new request. A missing context or config is reported as onAdFailed
     * with -1 and a setup exception with -2. An empty SDK result goes to onAdLoadFailed and onNoAD
     * goes to onAdFailed.
     */
    @Override
    public void loadNativeExpress(final ADNativeExpressListener listener) {
        ADLogHelper.i("加载广点通原生模板广告, ADID:" + mConfig.adId);
        final ViewGroup viewGroup = getValidViewGroup();
        final Activity activity = getValidActivity();
        if (activity == null || viewGroup == null) {
            ADLogHelper.e("拉取广点通原生模板广告广告被终止,当前上下文已被销毁");
            if (listener != null) {
                listener.onAdFailed(mConfig, -1, "广点通原生模板广告当前上下文已被销毁");
            }
            return;
        }
        if (!TextUtils.isEmpty(mConfig.appId) && !TextUtils.isEmpty(mConfig.adId) && !TextUtils.isEmpty(mConfig.platform)) {
            // Resets click de-duplication for this load, including when a preloaded view is shown.
            hasClicked = false;
            try {
                // Must be set before a preloaded view is rendered, because that view's events
                // reach the caller only through this field.
                nativeExpressListener = listener;
                if (nativeExpressListener != null) {
                    nativeExpressListener.onAdWillLoad(mConfig);
                }
                // Example: after a successful preload the flag is true, so this path renders the
                // stored view and clears the flag, and the next load makes a new request.
                // onAdLoadSuccess is not called on this path.
                if (hasPreLoadAD && nativeExpressADView != null) {
                    ADLogHelper.d("使用预加载广点通原生模板广告");
                    hasPreLoadAD = false;
                    renderAD(nativeExpressADView, viewGroup);
                    return;
                }
                // Reached when no usable preload exists; clears any old view before the new
                // request.
                destroy(mConfig.sceneId);
                GDTAdSdk.init(activity, mConfig.appId);
                nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), mConfig.adId, new NativeExpressAD.NativeExpressADListener () {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        if (adList == null || adList.size() == 0) {
                            if (listener != null) {
                                listener.onAdLoadFailed(mConfig, -1, "加载的广告为空");
                            }
                            return;
                        }
                        ADLogHelper.i("加载广点通原生模板广告成功, ADID:" + mConfig.adId);
                        if (listener != null) {
                            listener.onAdLoadSuccess(mConfig);
                        }
                        // Kept in the field so a later destroy call releases this view. A preloaded
                        // view that arrived meanwhile is released first.
                        if (hasPreLoadAD) {
                            destroy(mConfig.sceneId);
                        }
                        nativeExpressADView = adList.get(0);
                        renderAD(nativeExpressADView, viewGroup);
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告渲染成功");
                        if (listener != null) {
                            listener.onAdRenderSuccess(mConfig);
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                        ADLogHelper.e("广点通原生模板广告渲染失败");
                        if (listener != null) {
                            listener.onAdRenderFailed(mConfig, -1, "广点通原生模板广告渲染失败");
                        }

                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告曝光成功，ADID: " + mConfig.adId);
                        if (listener != null) {
                            listener.onAdShowSuccess(mConfig);
                        }
                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告广告被点击");
                        if (listener != null && !hasClicked) {
                            ADLogHelper.d("广点通原生模板广告广告被点击，记录本次点击行为");
                            hasClicked = true;
                            listener.onAdClicked(mConfig);
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        ADLogHelper.i("广点通原生模板广告广告被关闭");
                        if (listener != null) {
                            listener.onAdClose(mConfig);
                        }
                        // As in the preload callbacks, closing a shown ad starts a fresh preload.
                        preLoadNativeExpress(mPreLoadADListener);
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        ADLogHelper.e("加载广点通原生模板广告出错, 加载下一条：" + adError.getErrorMsg());
                        if (listener != null) {
                            listener.onAdFailed(mConfig, adError.getErrorCode(), adError.getErrorMsg());
                        }
                    }
                });
                nativeExpressAD.setVideoOption(new VideoOption.Builder()
                        .setAutoPlayPolicy(0)
                        .setAutoPlayMuted(true).build());
                nativeExpressAD.setVideoPlayPolicy(1);
                nativeExpressAD.loadAD(1);
            } catch (Exception e) {
                ADLogHelper.e("广点通原生模板广告初始化失败: " + e.getLocalizedMessage());
                if (listener != null) {
                    listener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
                }
            }
        } else {
            if (listener != null) {
                listener.onAdFailed(mConfig, -1, "广点通原生模板广告APP_ID/广告位ID配置错误");
            }
        }
    }

    /**
     * A null view is ignored. The render result is reported through onRenderSuccess or
     * onRenderFail of the request that created the view.
     */
    private void renderAD(NativeExpressADView adView, ViewGroup viewGroup) {
        if (adView != null) {
            // pattern type 2 is a video ad
            if (adView.getBoundData().getAdPatternType() == 2) {
                // Every media callback is empty, so video events are not forwarded to any
                // listener.
                adView.setMediaListener(new NativeExpressMediaListener() {
                    @Override
                    public void onVideoInit(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
                    }

                    @Override
                    public void onVideoStart(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoPause(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                    }

                    @Override
                    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                    }

                    @Override
                    public void onVideoCached(NativeExpressADView nativeExpressADView) {
                    }
                });
            }
            adView.render();
            if (viewGroup != null) {
                // Clears the container so only this ad is shown. Width comes from
                // mConfig.getADWidth() and the height wraps the content.
                viewGroup.removeAllViews();
                viewGroup.addView(adView, new FrameLayout.LayoutParams(mConfig.getADWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
