/*
 * Runs interstitial ads from the GDT SDK (com.qq.e) for one ad configuration, either fetching and
 * showing at once or preloading one for a later show. loadInteractionExpress checks the activity
 * and config, then either shows an ad that preLoadInteractionExpressAD left in
 * gdtInteractionExpressAD, or builds a new UnifiedInterstitialAD that shows itself once received.
 * SDK callbacks are forwarded to the caller's listener, and each close starts another preload
 * reported to mPreLoadADListener, so shows and background fetches alternate. hasPreLoadAD,
 * hasClicked and interactionExpressListener are shared by both paths, and destroy clears the
 * preloaded state.
 */
package com.synono.sdk.core.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADInteractionExpressModel;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * 广点通 通插/模板 广告业务实现
 */
public class ADInteractionExpressModelOfGDT extends ADInteractionExpressModel {

    /**
     * Shared by the load and preload paths. Each load replaces it, and the preload path leaves a
     * received ad here for the next load call to show.
     */
    public UnifiedInterstitialAD gdtInteractionExpressAD;
    /**
     * Set after the first reported click so that repeated SDK click callbacks reach the listener
     * only once; each load call resets it, so the limit is one click per load call, whichever
     * path's ad is on screen.
     */
    public boolean hasClicked = false;
    /**
     * Listener from the most recent load call. Preloaded ads report clicks, exposure and close
     * here, because the load call that will show them is not known when the preload starts; it
     * stays null until the first load call.
     */
    public ADInteractionExpressListener interactionExpressListener;

    /**
     * 拉取广告
     */
    @Override
    public void loadInteractionExpress(final ADInteractionExpressListener adInteractionExpressListener) {
        ADLogHelper.i("加载广点通插屏广告, ADID:" + mConfig.adId);
        final Activity mActivity = getValidActivity();
        if (mActivity == null) {
            ADLogHelper.e("拉取广点通插屏广告被终止,当前上下文已被销毁");
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdFailed(mConfig, -1, "广点通横屏广告上下文已被销毁");
            }
            return;
        }
        // platform is required too, although only appId and adId are passed to the SDK; an empty
        // value in any of the three fails with code -1 before any SDK call.
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("广点通横屏广告APP_ID/广告位ID配置错误");
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdFailed(mConfig, -1, "广点通横屏广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        // Reset before the preload shortcut as well, so a preloaded ad shown by this call can
        // still report its first click.
        hasClicked = false;
        try {
            // Stored before the shortcut so that callbacks from a preloaded ad shown below go to
            // this caller.
            interactionExpressListener = adInteractionExpressListener;
            if (adInteractionExpressListener != null) {
                adInteractionExpressListener.onAdWillLoad(mConfig);
            }
            // Both checks are needed because destroy clears the flag but keeps the reference. The
            // shortcut calls show directly and returns, so onAdLoadSuccess is never sent for a
            // preloaded ad; clearing the flag first makes the next load fetch anew unless another
            // preload has succeeded by then.
            if (hasPreLoadAD && gdtInteractionExpressAD != null) {
                ADLogHelper.d("使用预加载广点通横屏广告");
                hasPreLoadAD = false;
                gdtInteractionExpressAD.show();
                return;
            }
            // Initialised on every fresh fetch with the configured app id, before the ad object is
            // created.
            GDTAdSdk.init(mActivity, mConfig.appId);
            // The listener shows its own ad: the field may be replaced before this one arrives.
            final UnifiedInterstitialAD[] fetched = new UnifiedInterstitialAD[1];
            gdtInteractionExpressAD = fetched[0] = new UnifiedInterstitialAD(mActivity, mConfig.adId, new UnifiedInterstitialADListener() {

                @Override
                public void onADClicked() {
                    //广告被点击
                    ADLogHelper.i("广点通横屏广告点击");
                    if (adInteractionExpressListener != null && !hasClicked) {
                        ADLogHelper.d("广点通横屏广告点击，记录本次点击行为");
                        hasClicked = true;
                        adInteractionExpressListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onADClosed() {
                    //广告关闭
                    ADLogHelper.i("广点通横屏广告点击关闭");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdClose(mConfig);
                    }
                    // Closing starts the next background fetch so that a later load call can take
                    // the shortcut above; the preload reports to mPreLoadADListener, not to this
                    // caller.
                    preLoadInteractionExpressAD(mPreLoadADListener);
                }

                @Override
                public void onADExposure() {
                    //广告曝光成功
                    ADLogHelper.i("广点通横屏广告曝光成功");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdShowSuccess(mConfig);
                    }
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpened() {
                    //广告展开
                    ADLogHelper.i("广点通横屏广告展开");
                }

                @Override
                public void onADReceive() {
                    // 当广告加载到内存中，会回调该方法。
                    // 此时无素材加载在本地
                    ADLogHelper.i("广点插屏广告加载完成");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdLoadSuccess(mConfig);
                    }
                    // Shows as soon as the ad is in memory; as the SDK note above says, no
                    // material is local yet, and display does not wait for onVideoCached.
                    fetched[0].show();
                }

                @Override
                public void onNoAD(AdError adError) {
                    // 当广告加载失败，会回调该方法
                    ADLogHelper.e("加载广点通插屏广告出错，无广告, 加载下一条：" + adError.getErrorMsg());
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdFailed(mConfig, adError.getErrorCode(), adError.getErrorMsg());
                    }
                }


                @Override
                public void onRenderFail() {

                    ADLogHelper.e("广点通横屏广告渲染失败");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdRenderFailed(mConfig, -1, "广告渲染失败");
                    }
                }

                @Override
                public void onRenderSuccess() {
                    ADLogHelper.i("广点通横屏广告渲染成功");
                    if (adInteractionExpressListener != null) {
                        adInteractionExpressListener.onAdRenderSuccess(mConfig);
                    }
                }

                @Override
                public void onVideoCached() {
                    ADLogHelper.i("广点插屏视频广告缓存完成");
                }

            });

            gdtInteractionExpressAD.loadAD();
        } catch (Exception e) {
            // Any exception while creating or loading is reported with code -2, kept apart from
            // the -1 used for a missing activity or bad config.
            ADLogHelper.e("广点通横屏广告初始化失败: " + e.getLocalizedMessage());
            if (adInteractionExpressListener != null)
                adInteractionExpressListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
        }
    }

    /**
     * 预加载
     */
    @Override
    public void preLoadInteractionExpressAD(final ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载广点通插屏广告, ADID:" + mConfig.adId);
        final Activity mActivity = getValidActivity();
        if (mActivity == null) {
            ADLogHelper.e("预加载广点通插屏广告被终止,当前上下文已被销毁");
            // Every failure path clears hasPreLoadAD, so a later load call never takes the
            // shortcut on the strength of a failed preload.
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "广点通横屏广告上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载广点通横屏广告失败：广点通横屏广告APP_ID/广告位ID配置错误");
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "广点通横屏广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        try {
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreWillLoad();
            }
            GDTAdSdk.init(mActivity, mConfig.appId);
            // Replaces the shared ad object once received, including any ad that an earlier
            // preload received but did not show.
            final UnifiedInterstitialAD[] preloaded = new UnifiedInterstitialAD[1];
            // Unlike the load path, the new object is not stored in the field until onADReceive,
            // so a show or destroy in the meantime acts on the previous ad.
            preloaded[0] = new UnifiedInterstitialAD(mActivity, mConfig.adId, new UnifiedInterstitialADListener() {

                @Override
                public void onADClicked() {
                    //广告被点击
                    ADLogHelper.i("广点通横屏广告点击");
                    // Uses the field rather than a parameter, reaching whichever caller last
                    // called load.
                    if (interactionExpressListener != null && !hasClicked) {
                        ADLogHelper.d("广点通横屏广告点击，记录本次点击行为");
                        hasClicked = true;
                        interactionExpressListener.onAdClicked(mConfig);
                    }
                }

                @Override
                public void onADClosed() {
                    //广告关闭
                    ADLogHelper.i("广点通横屏广告点击关闭");
                    if (interactionExpressListener != null) {
                        interactionExpressListener.onAdClose(mConfig);
                    }
                    // Each close of a preloaded ad chains another preload, so a fetch follows
                    // every shown ad on both paths.
                    preLoadInteractionExpressAD(mPreLoadADListener);
                }

                @Override
                public void onADExposure() {
                    //广告曝光成功
                    ADLogHelper.i("广点通横屏广告曝光成功");
                    if (interactionExpressListener != null) {
                        interactionExpressListener.onAdShowSuccess(mConfig);
                    }
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADOpened() {
                    //广告展开
                    ADLogHelper.i("广点通横屏广告展开");
                }

                @Override
                public void onADReceive() {
                    // 当广告加载到内存中，会回调该方法。
                    // 此时无素材加载在本地
                    ADLogHelper.i("预加载广点插屏广告加载完成");
                    // Only on receipt does the ad replace the shared object and set the flag; it
                    // is not shown here but waits for the next load call.
                    gdtInteractionExpressAD = preloaded[0];
                    hasPreLoadAD = true;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadSuccess();
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    // 当广告加载失败，会回调该方法
                    ADLogHelper.e("预加载加载广点通插屏广告出错：" + adError.getErrorMsg());
                    hasPreLoadAD = false;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                // Render outcomes of a preloaded ad are not forwarded to any listener.
                @Override
                public void onRenderFail() {

                }

                @Override
                public void onRenderSuccess() {

                }

                @Override
                public void onVideoCached() {
                    ADLogHelper.i("预加载广点插屏视频广告缓存完成");
                }

            });

            preloaded[0].loadAD();
        } catch (Exception e) {
            ADLogHelper.e("预加载广点通横屏广告初始化失败: " + e.getLocalizedMessage());
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void destroy(String msg) {
        // Only an ad object that has been created is destroyed. The field keeps its reference
        // afterwards, but no longer counts as preloaded.
        if (gdtInteractionExpressAD != null) {
            ADLogHelper.d("移除广点通横屏广告对象");
            gdtInteractionExpressAD.destroy();
        }
        hasPreLoadAD = false;
    }
}
