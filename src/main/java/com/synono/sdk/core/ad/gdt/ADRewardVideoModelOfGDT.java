/*
 * Loads and shows rewarded video ads through the GDT SDK (GDTAdSdk, RewardVideoAD) and forwards
 * their callbacks to an ADRewardVideoListener. loadRewardVideo either shows an ad already cached
 * by preLoadRewardVideo or fetches a new one and shows it as soon as its video is cached. The two
 * methods share gdtRewardVideoAD, hasPreLoadVideoAD, hasClicked and rewardVideoListener. A preload
 * fills the first two, and the next load uses them up while supplying the listener that the
 * preloaded ad reports to. Closing any shown ad starts another preload, so each show is followed
 * by a fresh preload attempt.
 */
package com.synono.sdk.core.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.model.ADRewardVideoModel;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class ADRewardVideoModelOfGDT extends ADRewardVideoModel {

    /**
     * Each load replaces this instance, and each preload once its video is cached, including the
     * preload started when an ad closes.
     */
    public RewardVideoAD gdtRewardVideoAD;

    /**
     * Keeps onAdClicked to at most one call per load: loadRewardVideo resets it, and the first
     * click callback from either a fetched or a preloaded ad sets it.
     */
    public boolean hasClicked = false;
    /**
     * Listener of the most recent loadRewardVideo call. A preloaded ad's callbacks read it when
     * they fire, not when the preload started, so a cached ad reports to whichever load showed it.
     */
    public  ADRewardVideoListener rewardVideoListener;

    /**
     * 加载广点通激励视频
     *
     * @param adRewardVideoListener 广告是否展示完毕回调（奖励发放都由这个参数控制）
     */
    @Override
    public void loadRewardVideo(final ADRewardVideoListener adRewardVideoListener) {
        ADLogHelper.i("加载广点通激励视频, ADID:" + mConfig.adId);
        // Both guard failures report code -1 and return before any shared state changes, leaving
        // hasClicked, rewardVideoListener and any preloaded ad as they were.
        final Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("拉取广点通激励视频被终止,当前上下文已被销毁");
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -1, "拉取广点通激励视频被终止,当前上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("广告APP_ID/广告位ID配置错误");
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -1, "广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        hasClicked = false;

        try {
            // Must be stored before the showAD call below, because the preloaded ad delivers play,
            // reward, click, complete, close and error events through this field.
            rewardVideoListener = adRewardVideoListener;
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdWillLoad(mConfig);
            }
            // A cached ad is used once: the flag is cleared before showing, so a second load
            // without a new preload fetches a fresh ad. onAdLoadSuccess is not sent on this path,
            // since the preload already reported success to its own listener.
            if (hasPreLoadVideoAD && gdtRewardVideoAD != null) {
                ADLogHelper.d("使用预加载广点通激励视频广告");
                hasPreLoadVideoAD = false;
                gdtRewardVideoAD.showAD();
                return;
            }

            GDTAdSdk.init(activity, mConfig.appId);
            // The listener shows its own ad: the field may be replaced before this one is cached.
            final RewardVideoAD[] fetched = new RewardVideoAD[1];
            gdtRewardVideoAD = fetched[0] = new RewardVideoAD(activity, mConfig.adId, new RewardVideoADListener() {

                @Override
                public void onADLoad() {
                    ADLogHelper.i("广点通激励视频加载完成");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdLoadSuccess(mConfig);
                    }
                }

                @Override
                public void onVideoCached() {
                    ADLogHelper.i("广点通激励视频缓存成功");
                    // Shows the ad as soon as its video is cached, so no separate show call is
                    // needed; onAdLoadSuccess has already come from onADLoad.
                    fetched[0].showAD();
                }

                @Override
                public void onADShow() {
                    ADLogHelper.i("广点通激励视频显示成功");
                }

                @Override
                public void onADExpose() {
                    ADLogHelper.i("广点通激励视频播放成功");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlaySuccess(mConfig);
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    ADLogHelper.i("广点通激励视频发放激励");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdRewardVerify(mConfig);
                    }
                }

                @Override
                public void onADClick() {
                    ADLogHelper.i("广点通激励视频被点击");
                    if (adRewardVideoListener != null && !hasClicked) {
                        ADLogHelper.d("广点通激励视频被点击，记录本次点击行为");
                        hasClicked = true;
                        adRewardVideoListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onVideoComplete() {
                    ADLogHelper.i("广点通激励视频播放完成");
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdPlayComplete(mConfig);
                    }
                }

                @Override
                public void onADClose() {
                    ADLogHelper.i("广点通激励视频点击关闭");
                    // After close is reported, a preload with the shared mPreLoadADListener
                    // refills the cache for the next loadRewardVideo. Its failures go to that
                    // listener, not to this ad's listener.
                    if (adRewardVideoListener != null) {
                        adRewardVideoListener.onAdClose(mConfig);
                    }
                    // 预加载下一条广告
                    preLoadRewardVideo(mPreLoadADListener);
                }

                @Override
                public void onError(AdError adError) {
                    ADLogHelper.e("广点通激励视频播放出错:" + adError.getErrorMsg());
                    if (adRewardVideoListener != null) {
                        // -2 marks errors the SDK raises during loading or playback, as against -1
                        // for the guards. The SDK's own error code is dropped here, while the
                        // preload path passes it on.
                        adRewardVideoListener.onAdFailed(mConfig, -2, "广点通激励视频播放出错:" + adError.getErrorMsg());
                    }
                }
            });
            // Starts the asynchronous fetch; all results arrive only through the listener above.
            gdtRewardVideoAD.loadAD();
        } catch (Exception e) {
            ADLogHelper.e("广点通激励视频初始化失败: " + e.getLocalizedMessage());
            if (adRewardVideoListener != null) {
                adRewardVideoListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 预加载广点通激励视频广告
     */
    @Override
    public void preLoadRewardVideo(final ADPreLoadListener adPerLoadListener) {
        // hasPreLoadVideoAD is cleared on every failure before the request starts; a failed
        // request leaves an earlier cached ad ready. Only onVideoCached sets it.
        ADLogHelper.i("预加载广点通激励视频, ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("预加载广点通激励视频被终止,当前上下文已被销毁");
            hasPreLoadVideoAD = false;
            if (adPerLoadListener != null) {
                adPerLoadListener.onADPreError(-1, "当前上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载广点通激励视频广告失败：广告APP_ID/广告位ID配置错误");
            hasPreLoadVideoAD = false;
            if (adPerLoadListener != null) {
                adPerLoadListener.onADPreError(-1, "广告APP_ID/广告位ID配置错误");
            }
            return;
        }

        try {
            // onADPreWillLoad is sent only after both guards pass; guard failures go to
            // onADPreError instead.
            if (adPerLoadListener != null) {
                adPerLoadListener.onADPreWillLoad();
            }

            GDTAdSdk.init(activity, mConfig.appId);
            // The field takes this ad only once it is cached, so the flag always describes it.
            final RewardVideoAD[] preloaded = new RewardVideoAD[1];
            preloaded[0] = new RewardVideoAD(activity, mConfig.adId, new RewardVideoADListener() {

                // Errors before the video is cached end this preload; later ones are the showing's.
                private boolean cached;

                @Override
                public void onADLoad() {
                    ADLogHelper.i("预加载广点通激励视频加载完成");
                }

                @Override
                public void onVideoCached() {
                    ADLogHelper.i("预加载广点通激励视频缓存成功");
                    // Setting cached switches onError below from reporting a preload failure to
                    // reporting a playback failure.
                    cached = true;
                    // Replacing the field drops any earlier cached ad; the next loadRewardVideo
                    // shows this one through showAD.
                    gdtRewardVideoAD = preloaded[0];
                    hasPreLoadVideoAD = true;
                    if (adPerLoadListener != null) {
                        adPerLoadListener.onADPerLoadSuccess();
                    }
                }

                @Override
                public void onADShow() {
                    ADLogHelper.i("广点通激励视频显示成功");
                }

                @Override
                public void onADExpose() {
                    ADLogHelper.i("广点通激励视频播放成功");
                    // These playback callbacks fire only after a later loadRewardVideo shows this
                    // ad, so they read the current rewardVideoListener field rather than a
                    // listener captured when the preload began.
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onAdPlaySuccess(mConfig);
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    ADLogHelper.i("广点通激励视频发放激励");
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onAdRewardVerify(mConfig);
                    }
                }

                @Override
                public void onADClick() {
                    ADLogHelper.i("广点通激励视频被点击");
                    if (rewardVideoListener != null && !hasClicked) {
                        ADLogHelper.d("广点通激励视频被点击，记录本次点击行为");
                        hasClicked = true;
                        rewardVideoListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onVideoComplete() {
                    ADLogHelper.i("广点通激励视频播放完成");
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onAdPlayComplete(mConfig);
                    }
                }

                @Override
                public void onADClose() {
                    // Closing a preloaded ad also starts the next preload, continuing the chain
                    // with mPreLoadADListener rather than this call's adPerLoadListener.
                    ADLogHelper.i("广点通激励视频点击关闭");
                    if (rewardVideoListener != null) {
                        rewardVideoListener.onAdClose(mConfig);
                    }
                    // 预加载下一条广告
                    preLoadRewardVideo(mPreLoadADListener);
                }

                @Override
                public void onError(AdError adError) {
                    ADLogHelper.e("广点通激励视频播放出错:" + adError.getErrorMsg());
                    // Example: an error before onVideoCached goes to onADPerLoadFailure with the
                    // SDK's code and message; the same error after caching goes to
                    // rewardVideoListener.onAdFailed with -2.
                    if (!cached) {
                        if (adPerLoadListener != null) {
                            adPerLoadListener.onADPerLoadFailure(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    } else if (rewardVideoListener != null) {
                        rewardVideoListener.onAdFailed(mConfig, -2, "广点通激励视频播放出错:" + adError.getErrorMsg());
                    }
                }
            });
            preloaded[0].loadAD();
        } catch (Exception e) {
            // Exceptions from init, construction or loadAD report -2 through onADPreError.
            ADLogHelper.e("预加载广点通激励视频初始化失败: " + e.getLocalizedMessage());
            hasPreLoadVideoAD = false;
            if (adPerLoadListener != null) {
                adPerLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void destroy(String tag) {
    }
}
