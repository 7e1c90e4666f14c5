/*
 * Adapts the Kuaishou reward-video SDK to the ADRewardVideoModel contract. preLoadRewardVideo
 * fetches an ad ahead of time and caches it, while loadRewardVideo either shows that cached ad or
 * fetches a fresh one and shows it. Both paths first check the Activity and the appId, adId and
 * platform config, then get the load manager from KSAdManagerHolder, which initializes the SDK on
 * first use. showRewardVideoAd routes the SDK's playback events to the caller's listener, and
 * closing the page starts another preload so a following load can reuse the cached ad.
 */
package com.synono.sdk.core.ad.ks;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.model.ADRewardVideoModel;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

public class ADRewardVideoModelOfKS extends ADRewardVideoModel {

    /** 快手加载API实例 */
    public KsLoadManager ksAdNative;
    /** 快手激励视频广告 */
    public KsRewardVideoAd ksRewardVideoAd;
    /** 是否已经点击, 防止多次上报 */
    public boolean hasClicked = false;

    /**
     * 播放激励视频广告
     */
    private void showRewardVideoAd(KsRewardVideoAd mRewardVideoAd, final Activity activity, ADRewardVideoListener adRewardVideoListener) {
        // If either argument is null, nothing is shown and no listener callback fires, so the
        // caller gets no signal from this method.
        if (mRewardVideoAd != null && activity != null) {
            mRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    ADLogHelper.i("快手激励视频被点击");
                    // Later clicks within the same load are logged but not forwarded.
                    if (adRewardVideoListener != null && !hasClicked) {
                        ADLogHelper.d("快手激励视频被点击，记录本次点击行为");
                        hasClicked = true;
                        adRewardVideoListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onPageDismiss() {
                    // onAdClose is delivered before the follow-up preload starts, and that preload
                    // reports to the inherited mPreLoadADListener rather than this show's
                    // listener.
                    ADLogHelper.i("快手激励视频点击关闭");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdClose(mConfig);
                    }
                    //关闭后再预加载一次
                    preLoadRewardVideo(mPreLoadADListener);
                }

                @Override
                public void onRewardVerify() {
                    ADLogHelper.i("快手激励视频发放激励");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdRewardVerify(mConfig);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    ADLogHelper.i("快手激励视频播放完成");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlayComplete(mConfig);
                    }
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    ADLogHelper.i("快手激励视频播放出错");
                    if (adRewardVideoListener != null) {
                        // The SDK's two error values are dropped; the listener always gets code -1
                        // with a fixed message.
                        adRewardVideoListener.onAdPlayFail(mConfig, -1, "快手激励视频播放出错");
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    ADLogHelper.i("快手激励视频播放开始");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlaySuccess(mConfig);
                    }
                }

                @Override
                public void onVideoSkipToEnd(long l) {
                    ADLogHelper.i("快手激励视频播放中途退出，广告剩余时间：" + l);
                    if (adRewardVideoListener != null) {
                        // The remaining time is only logged; the listener receives no duration.
                        adRewardVideoListener.onAdPlaySkip(mConfig);
                    }
                }
            });

            // Orientation follows the current Activity: ORIENTATION_LANDSCAPE gives true and
            // landscape playback, while portrait or undefined gives false.
            final boolean showDirection = activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            mRewardVideoAd.showRewardVideoAd(activity, new KsVideoPlayConfig.Builder().showLandscape(showDirection).build());
        }
    }

    /**
     * 获取激励视频广告
     */
    @Override
    public void loadRewardVideo(final ADRewardVideoListener adRewardVideoListener) {
        ADLogHelper.i("加载快手激励视频, ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        // These checks run before hasClicked is reset and before onAdWillLoad, so an early failure
        // reports only onAdFailed with code -1.
        if (activity == null) {
            ADLogHelper.e("拉取快手激励视频被终止,当前上下文已被销毁");
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -1, "快手激励视频上下文已被销毁");
            }
            return;
        }
        // platform must be non-empty as well, although only appId and adId are used below.
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("快手激励视频APP_ID/广告位ID配置错误");
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -1, "快手激励视频APP_ID/广告位ID配置错误");
            }
            return;
        }
        hasClicked = false;
        try {
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdWillLoad(mConfig);
            }
            // The cached ad is used only after a successful preload. The flag is cleared before
            // showing, so the next load fetches a new ad unless another preload succeeds first.
            if (hasPreLoadVideoAD && ksRewardVideoAd != null) {
                ADLogHelper.d("使用预加载快手激励视频广告");
                hasPreLoadVideoAD = false;
                showRewardVideoAd(ksRewardVideoAd, activity, adRewardVideoListener);
            } else {
                // The first call in the process initializes the SDK with this appId, and later
                // calls reuse that setup even if appId differs.
                ksAdNative = KSAdManagerHolder.getInstance(activity, mConfig.appId);
                // adId must parse as a long: "123" builds a scene for 123L, while "abc" throws
                // NumberFormatException, which is caught below and reported as onAdFailed with -2
                // after onAdWillLoad has already fired.
                KsScene scene = new KsScene.Builder(Long.parseLong(mConfig.adId)).build();
                ksAdNative.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        ADLogHelper.e("加载快手甲激励视频出错, 加载下一条：code:" + code + ", msg:" + msg);
                        if (adRewardVideoListener != null) {
                            // SDK errors keep the SDK's own code and message and go to onAdFailed,
                            // while empty or disabled results go to onAdLoadFailed with -2.
                            adRewardVideoListener.onAdFailed(mConfig, code, msg);
                        }
                    }

                    @Override
                    public void onRequestResult(int adNumber) {

                    }

                    @Override
                    public void onRewardVideoAdLoad(List<KsRewardVideoAd> rewardVideoAdList) {
                        ADLogHelper.i("加载快手激励视频成功, ADID:" + mConfig.adId);
                        if (rewardVideoAdList != null && rewardVideoAdList.size() > 0) {
                            // Only the first ad in the list is used.
                            final KsRewardVideoAd RewardVideo = rewardVideoAdList.get(0);
                            // A disabled ad is handled the same way as a missing one.
                            if (RewardVideo == null || !RewardVideo.isAdEnable()) {
                                ADLogHelper.e("快手激励视频加载失败");
                                if (adRewardVideoListener != null) {
                                    adRewardVideoListener.onAdLoadFailed(mConfig, -2, "快手激励视频为空");
                                }
                            } else {
                                ADLogHelper.d("快手激励视频加载成功");
                                // Stored without setting hasPreLoadVideoAD, so the next load does
                                // not reuse this ad as a preload.
                                ksRewardVideoAd = RewardVideo;
                                if (adRewardVideoListener != null) {
                                    adRewardVideoListener.onAdLoadSuccess(mConfig);
                                }
                                // Shown right after onAdLoadSuccess, on the Activity captured at
                                // the start of this load.
                                showRewardVideoAd(ksRewardVideoAd, activity, adRewardVideoListener);
                            }
                        } else {
                            ADLogHelper.e("快手激励视频加载失败");
                            if (adRewardVideoListener != null) {
                                adRewardVideoListener.onAdLoadFailed(mConfig, -2, "快手激励视频为空");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions thrown while the request is set up; failures after the
            // asynchronous request starts arrive through onError instead.
            ADLogHelper.e("快手激励视频初始化失败: " + e.getLocalizedMessage());
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 预加载激励视频广告
     */
    @Override
    public void preLoadRewardVideo(final ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载快手激励视频, ADID:" + mConfig.adId);
        Activity activity = getValidActivity();
        // Unlike in loadRewardVideo, early failures here go to onADPreError and also clear
        // hasPreLoadVideoAD, so an older cached ad stops being offered.
        if (activity == null) {
            ADLogHelper.e("预加载快手激励视频被终止,当前上下文已被销毁");
            hasPreLoadVideoAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "快手激励视频上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载快手激励视频失败：快手激励视频APP_ID/广告位ID配置错误");
            hasPreLoadVideoAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "快手激励视频APP_ID/广告位ID配置错误");
            }
            return;
        }

        try {
            // The manager and scene are built before onADPreWillLoad, so a non-numeric adId
            // reports onADPreError(-2) without onADPreWillLoad ever firing.
            ksAdNative = KSAdManagerHolder.getInstance(activity, mConfig.appId);
            KsScene scene = new KsScene.Builder(Long.parseLong(mConfig.adId)).build();
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreWillLoad();
            }
            ksAdNative.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int code, String msg) {
                    ADLogHelper.e("预加载快手甲激励视频出错：code:" + code + ", msg:" + msg);
                    // Every failure path of the preload clears the flag, so loadRewardVideo does
                    // not pick up an earlier ad after a failed preload.
                    hasPreLoadVideoAD = false;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(code, msg);
                    }
                }

                @Override
                public void onRequestResult(int adNumber) {

                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> rewardVideoAdList) {
                    if (rewardVideoAdList != null && rewardVideoAdList.size() > 0) {
                        final KsRewardVideoAd RewardVideo = rewardVideoAdList.get(0);
                        if (RewardVideo == null || !RewardVideo.isAdEnable()) {
                            ADLogHelper.e("预加载快手激励视频加载失败");
                            hasPreLoadVideoAD = false;
                            if (adPreLoadListener != null) {
                                adPreLoadListener.onADPerLoadFailure(-2, "快手激励视频为空");
                            }
                        } else {
                            ADLogHelper.i("预加载快手激励视频成功, ADID:" + mConfig.adId);
                            // The flag and the field are set together here, and loadRewardVideo
                            // consumes them by clearing the flag.
                            hasPreLoadVideoAD = true;
                            ksRewardVideoAd = RewardVideo;
                            if (adPreLoadListener != null) {
                                adPreLoadListener.onADPerLoadSuccess();
                            }
                        }
                    } else {
                        ADLogHelper.e("预加载快手激励视频加载失败");
                        hasPreLoadVideoAD = false;
                        if (adPreLoadListener != null) {
                            adPreLoadListener.onADPerLoadFailure(-2, "快手激励视频为空");
                        }
                    }
                }
            });
        } catch (Exception e) {
            ADLogHelper.e("预加载快手激励视频初始化失败: " + e.getLocalizedMessage());
            hasPreLoadVideoAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Releases nothing: the cached ad, the preload flag and hasClicked keep their values after
     * this call.
     */
    @Override
    public void destroy(String reason) {

    }

}
