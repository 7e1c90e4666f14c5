/*
 * Loads and shows a full-screen video ad from KsLoadManager for one configured ad slot, and
 * forwards each SDK event to an ADFullScreenVideoListener together with mConfig.
 * loadFullScreenVideo shows an ad kept by an earlier preLoadFullScreenVideo when hasPreLoadVideoAD
 * is set and ksFullScreenVideoAd is not null; otherwise it requests an ad and shows the first
 * result. Both paths and their callbacks share ksFullScreenVideoAd, ksAdNative and hasClicked.
 * When a shown ad's page is dismissed, a new preload starts, so the next load can reuse its
 * result.
 */
package com.synono.sdk.core.ad.ks;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADFullScreenVideoModel;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

public class ADFullScreenVideoModelOfKS extends ADFullScreenVideoModel {
    /**
     * Holds the ad from the latest non-empty response of either load path, and is overwritten by
     * each one; it reaches the screen only through showFullScreenVideoAd.
     */
    public KsFullScreenVideoAd ksFullScreenVideoAd;
    /**
     * Manager from KSAdManagerHolder for mConfig.appId, fetched again on every load and preload
     * request.
     */
    public KsLoadManager ksAdNative;
    /**
     * Keeps onAdClicked from reaching the listener more than once; it is reset only when a load
     * starts with a valid config.
     */
    public boolean hasClicked = false;

    public ADFullScreenVideoModelOfKS() {
    }

    /**
     * Failure codes: -1 for a destroyed activity or a missing appId, adId or platform, and -2 for
     * an exception while requesting. SDK errors pass their own code to onAdFailed, while an empty
     * or disabled result goes to onAdLoadFailed with -2. onAdWillLoad is sent before both the
     * preloaded and the fresh path.
     */
    @Override
    public void loadFullScreenVideo(final ADFullScreenVideoListener adFullScreenVideoListener) {
        ADLogHelper.i("加载快手全屏视频, ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("拉取快手全屏激励视频被终止,当前上下文已被销毁");
            if (adFullScreenVideoListener != null) {
                adFullScreenVideoListener.onAdFailed(mConfig, -1, "快手全屏视频广告上下文已被销毁");
            }
            return;
        }
        // All three of appId, adId and platform must be non-empty, although only appId and adId
        // are handed to the SDK.
        if (!TextUtils.isEmpty(mConfig.appId)
                && !TextUtils.isEmpty(mConfig.adId)
                && !TextUtils.isEmpty(mConfig.platform)) {
            hasClicked = false;
            try {
                if (adFullScreenVideoListener != null) {
                    adFullScreenVideoListener.onAdWillLoad(mConfig);
                }
                //判断是否有预加载的全屏广告
                if (hasPreLoadVideoAD && ksFullScreenVideoAd != null) {
                    ADLogHelper.d("使用预加载快手全屏视频广告");
                    // The flag is cleared before showing, so a preloaded ad is used once; the next
                    // load sends a fresh request unless onPageDismiss has preloaded again. On this
                    // path onAdLoadSuccess is not sent.
                    hasPreLoadVideoAD = false;
                    showFullScreenVideoAd(ksFullScreenVideoAd, activity, adFullScreenVideoListener);
                }else {
                    ksAdNative = KSAdManagerHolder.getInstance(activity, mConfig.appId);
                    // Long.parseLong throws NumberFormatException for a non-numeric adId such as
                    // "abc", and the catch below turns that into onAdFailed with -2.
                    KsScene  scene = new KsScene.Builder(Long.parseLong(mConfig.adId)).build();
                    ksAdNative.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            ADLogHelper.e("加载快手全屏视频出错, 加载下一条：code:" + code + ", msg:" + msg);
                            if (adFullScreenVideoListener != null) {
                                adFullScreenVideoListener.onAdFailed(mConfig, code, msg);
                            }
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                            ADLogHelper.i("加载快手全屏视频成功, ADID:" + mConfig.adId);
                            // A null or empty list goes to onAdLoadFailed with -2, unlike SDK
                            // errors, which go to onAdFailed with the SDK's code.
                            if (adList == null || adList.size() <= 0) {
                                if (adFullScreenVideoListener != null) {
                                    adFullScreenVideoListener.onAdLoadFailed(mConfig, -2, "快手全屏视频为空");
                                }
                                return;
                            }
                            // Only the first ad is used. An ad with isAdEnable false counts as
                            // empty. It replaces a preloaded ad that came in meanwhile, so the
                            // flag goes with it.
                            ksFullScreenVideoAd = adList.get(0);
                            hasPreLoadVideoAD = false;
                            if (ksFullScreenVideoAd == null || !ksFullScreenVideoAd.isAdEnable()) {
                                if (adFullScreenVideoListener != null) {
                                    adFullScreenVideoListener.onAdLoadFailed(mConfig, -2, "快手全屏视频为空");
                                }
                                return;
                            }
                            if (adFullScreenVideoListener != null) {
                                adFullScreenVideoListener.onAdLoadSuccess(mConfig);
                            }
                            // Showing follows straight after onAdLoadSuccess, using the activity
                            // that was captured when the request was made.
                            showFullScreenVideoAd(ksFullScreenVideoAd, activity, adFullScreenVideoListener);
                        }

                        // The ad count is not used; the list given to onFullScreenVideoAdLoad is
                        // the only input.
                        @Override
                        public void onRequestResult(int adNumber) {}
                    });
                }
            } catch (Exception e) {
                ADLogHelper.e("快手全屏视频初始化失败: " + e.getLocalizedMessage());
                if (adFullScreenVideoListener != null) {
                    adFullScreenVideoListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
                }
            }
        } else {
            if (adFullScreenVideoListener != null) {
                adFullScreenVideoListener.onAdFailed(mConfig, -1, "快手全屏视频广告APP_ID/广告位ID配置错误");
            }
        }
    }

    /**
     * Attaches an interaction listener that maps each SDK event to the matching
     * ADFullScreenVideoListener call, then shows the ad. If ad or activity is null, nothing is
     * attached or shown.
     */
    private void showFullScreenVideoAd(KsFullScreenVideoAd ad, final Activity activity, final ADFullScreenVideoListener adFullScreenVideoListener) {
        if (ad != null && (activity != null)) {
            ad.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                public void onAdClicked() {
                    ADLogHelper.i("快手全屏视频被点击");
                    // Only the first click after a load is forwarded; later clicks are logged but
                    // not reported until hasClicked is reset.
                    if (adFullScreenVideoListener != null && !hasClicked) {
                        ADLogHelper.d("快手全屏视频被点击，记录本次点击行为");
                        hasClicked = true;
                        adFullScreenVideoListener.onAdClicked(mConfig);
                    }
                }

                public void onPageDismiss() {
                    ADLogHelper.i("快手全屏视频点击关闭");
                    if (adFullScreenVideoListener != null) {
                        adFullScreenVideoListener.onAdClose(mConfig);
                    }
                    // The preload starts after the close is reported, even when
                    // adFullScreenVideoListener is null, and uses the inherited
                    // mPreLoadADListener.
                    preLoadFullScreenVideo(mPreLoadADListener);
                }

                public void onSkippedVideo() {
                    ADLogHelper.i("快手全屏视频播放跳过");
                    if (adFullScreenVideoListener != null) {
                        adFullScreenVideoListener.onAdPlaySkip(mConfig);
                    }
                }

                public void onVideoPlayEnd() {
                    ADLogHelper.i("快手全屏视频播放完成");
                    if (adFullScreenVideoListener != null) {
                        adFullScreenVideoListener.onAdPlayComplete(mConfig);
                    }
                }

                public void onVideoPlayError(int code, int extra) {
                    ADLogHelper.i("快手全屏视频播放出错");
                    if (adFullScreenVideoListener != null) {
                        // The SDK code becomes the failure code, and extra appears only at the end
                        // of the message text; for example, code 1 with extra 5 gives a message
                        // ending in ":5".
                        adFullScreenVideoListener.onAdPlayFail(mConfig, code, "快手全屏视频播放出错:" + extra);
                    }
                }

                public void onVideoPlayStart() {
                    ADLogHelper.i("快手全屏视频播放开始");
                    if (adFullScreenVideoListener != null) {
                        adFullScreenVideoListener.onAdPlaySuccess(mConfig);
                    }
                }
            });
            // Landscape play is chosen only when the activity's current configuration is
            // ORIENTATION_LANDSCAPE; portrait and undefined orientations play with showLandscape
            // false.
            boolean showLandscape = (activity != null) && (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            ad.showFullScreenVideoAd(activity, new KsVideoPlayConfig.Builder()
                    .showLandscape(showLandscape)
                    .build());
        }
    }

    @Override
    public void destroy(String sceneId) {

    }

    /**
     * Fetches an ad without showing it. Only an enabled first ad sets hasPreLoadVideoAD to true,
     * and every failure path clears it, so the flag is false after any failed preload. Problems
     * before the request go to onADPreError (-1 for context or config, -2 for an exception); SDK
     * errors and empty results go to onADPerLoadFailure.
     */
    @Override
    public void preLoadFullScreenVideo(final ADPreLoadListener listener) {
        ADLogHelper.i("预加载快手全屏视频, ADID:" + mConfig.adId);
        final Activity preActivity = getValidActivity();
        if (preActivity == null) {
            ADLogHelper.e("预加载快手全屏激励视频被终止,当前上下文已被销毁");
            hasPreLoadVideoAD = false;
            if (listener != null) {
                listener.onADPreError(-1, "快手全屏视频广告上下文已被销毁");
            }
            return;
        }
        if (!TextUtils.isEmpty(mConfig.appId)
                && !TextUtils.isEmpty(mConfig.adId)
                && !TextUtils.isEmpty(mConfig.platform)) {
            try {
                if (listener != null) {
                    listener.onADPreWillLoad();
                }
                ksAdNative = KSAdManagerHolder.getInstance(preActivity, mConfig.appId);
                KsScene   scene = new KsScene.Builder(Long.parseLong(mConfig.adId)).build();
                ksAdNative.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        ADLogHelper.e("预加载快手全屏视频出错：code:" + code + ", msg:" + msg);
                        hasPreLoadVideoAD = false;
                        if (listener != null) {
                            listener.onADPerLoadFailure(code, msg);
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {
                        if (adList == null || adList.size() <= 0) {
                            ADLogHelper.e("预加载快手全屏视频广告失败：快手全屏视频为空");
                            hasPreLoadVideoAD = false;
                            if (listener != null) {
                                listener.onADPerLoadFailure(-2, "快手全屏视频为空");
                            }
                        } else {
                            // ksFullScreenVideoAd is replaced before the enable check, so a
                            // disabled result still overwrites an earlier ad while the flag is
                            // cleared.
                            ksFullScreenVideoAd = adList.get(0);
                            if (ksFullScreenVideoAd == null || !ksFullScreenVideoAd.isAdEnable()) {
                                ADLogHelper.e("预加载快手全屏视频广告失败：快手全屏视频为空");
                                hasPreLoadVideoAD = false;
                                if (listener != null) {
                                    listener.onADPerLoadFailure(-2, "快手全屏视频为空");
                                }
                            } else {
                                ADLogHelper.i("预加载快手全屏视频成功, ADID:" + mConfig.adId);
                                // Only this branch sets the flag, which lets the next
                                // loadFullScreenVideo show this ad without a new request.
                                hasPreLoadVideoAD = true;
                                if (listener != null) {
                                    listener.onADPerLoadSuccess();
                                }
                            }
                        }
                    }

                    @Override
                    public void onRequestResult(int adNumber) {
                    }
                });
            } catch (Exception e) {
                ADLogHelper.e("预加载快手全屏视频初始化失败: " + e.getLocalizedMessage());
                hasPreLoadVideoAD = false;
                if (listener != null) {
                    listener.onADPreError(-2, e.getLocalizedMessage());
                }
            }
        } else {
            ADLogHelper.e("预加载快手全屏视频失败：快手全屏视频APP_ID/广告位ID配置错误");
            hasPreLoadVideoAD = false;
            if (listener != null) {
                listener.onADPreError(-1, "快手全屏视频广告APP_ID/广告位ID配置错误");
            }
        }
    }

}
