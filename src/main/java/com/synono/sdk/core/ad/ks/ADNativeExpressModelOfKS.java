/*
 * Fetches a feed ad from the kwad SDK and places its rendered template view into the configured
 * container, reporting each stage to an ADNativeExpressListener. preLoadNativeExpress requests an
 * ad in advance, keeps the first result in ksFeedAd and sets hasPreLoadAD. A later
 * loadNativeExpress uses that stored ad once and clears the flag, or else requests a fresh ad and
 * renders it as soon as it arrives. Both paths first check the activity and the config, then get a
 * load manager from KSAdManagerHolder for the app id. renderAD wires the ad's click, show and
 * dislike callbacks, and a dislike starts a new preload.
 */
package com.synono.sdk.core.ad.ks;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeExpressModel;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

public class ADNativeExpressModelOfKS extends ADNativeExpressModel {
    /**
     * Load manager from the most recent load or preload; it is replaced on each request.
     */
    public KsLoadManager ksAdNative;
    /**
     * Ad last received by either path; loading reuses it only while hasPreLoadAD is true.
     */
    public KsFeedAd ksFeedAd;
    /**
     * Limits click reporting to one onAdClicked per loadNativeExpress call.
     */
    public boolean hasClicked = false;

    @Override
    public void loadNativeExpress(final ADNativeExpressListener adNativeExpressListener) {
        ADLogHelper.i("加载快手原生模板广告" + ", ADID:" + mConfig.adId);
        final Activity activity = getValidActivity();
        final ViewGroup viewGroup = getValidViewGroup();
        if (activity == null || viewGroup == null) {
            ADLogHelper.e("拉取快手原生模板广告被终止,当前上下文已被销毁");
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdFailed(mConfig, -1, "拉取快手原生模板广告被终止,当前上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId)
                || TextUtils.isEmpty(mConfig.adId)
                || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("加载快手原生模板广告失败：快手原生模板广告APP_ID/广告位ID配置错误");
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdFailed(mConfig, -1, "快手原生模板广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        // Reset here, after validation, so the first click on the ad about to load is reported
        // again.
        hasClicked = false;


        try {
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdWillLoad(mConfig);
            }

            // Both conditions are needed: the flag alone could be left set while no ad object
            // exists.
            if (hasPreLoadAD && ksFeedAd != null) {
                ADLogHelper.d("使用预加载快手原生模板广告");
                // Cleared before rendering so the next load requests a fresh ad, although ksFeedAd
                // still holds this one.
                hasPreLoadAD = false;
                renderAD(ksFeedAd, viewGroup, activity, adNativeExpressListener);
                return;
            }

            ksAdNative = KSAdManagerHolder.getInstance(activity, mConfig.appId);

            // A slot id that is not numeric, such as "abc", makes parseLong throw; the catch below
            // turns that into onAdFailed with code -2.
            KsScene scene = new KsScene.Builder(Long.parseLong(mConfig.adId)).build();
            ksAdNative.loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    ADLogHelper.e("加载快手原生模板广告出错, 加载下一条：" + "code:" + i + ", msg:" + s);
                    if (adNativeExpressListener != null) {
                        adNativeExpressListener.onAdFailed(mConfig, i, s);
                    }
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> list) {
                    // An empty or null list reports onAdLoadFailed, a different callback from the
                    // onAdFailed used for SDK errors and exceptions.
                    if (list != null && list.size() > 0) {
                        ADLogHelper.i("加载快手原生模板广告成功, ADID:" + mConfig.adId);
                        if (adNativeExpressListener != null) {
                            adNativeExpressListener.onAdLoadSuccess(mConfig);
                        }

                        // Only the first ad in the list is kept and rendered. It replaces a
                        // preloaded ad that came in meanwhile, so the flag goes with it.
                        ksFeedAd = list.get(0);
                        hasPreLoadAD = false;
                        renderAD(ksFeedAd, viewGroup, activity, adNativeExpressListener);
                    } else {
                        ADLogHelper.e("加载快手原生模板广告失败：广告为空");
                        if (adNativeExpressListener != null) {
                            adNativeExpressListener.onAdLoadFailed(mConfig, -1, "加载快手原生模板广告失败，平台返回为空");
                        }
                    }
                }
            });

        } catch (Exception e) {
            //捕获任何异常防止程序崩溃
            ADLogHelper.e("快手原生模板广告初始化失败: " + e.getLocalizedMessage());
            // Code -2 marks an exception thrown while starting the request; -1 marks failed
            // validation.
            if (adNativeExpressListener != null) {
                adNativeExpressListener.onAdFailed(mConfig, -2, e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void preLoadNativeExpress(final ADPreLoadListener adPreLoadListener) {
        ADLogHelper.i("预加载快手原生模板广告" + ", ADID:" + mConfig.adId);
        // Only the activity is checked, since preloading renders nothing and needs no container.
        Activity activity = getValidActivity();
        if (activity == null) {
            ADLogHelper.e("预加载快手原生模板广告被终止,当前上下文已被销毁");
            // Every preload failure path clears the flag, so a later load never renders an ad that
            // was left over from before.
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "当前上下文已被销毁");
            }
            return;
        }
        if (TextUtils.isEmpty(mConfig.appId)
                || TextUtils.isEmpty(mConfig.adId)
                || TextUtils.isEmpty(mConfig.platform)) {
            ADLogHelper.e("预加载快手原生模板广告失败：快手原生模板广告APP_ID/广告位ID配置错误");
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-1, "快手原生模板广告APP_ID/广告位ID配置错误");
            }
            return;
        }

        try {
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreWillLoad();
            }

            ksAdNative = KSAdManagerHolder.getInstance(activity, mConfig.appId);

            KsScene scene = new KsScene.Builder(Long.parseLong(mConfig.adId)).build();
            ksAdNative.loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    ADLogHelper.e("预加载快手原生模板广告出错：" + "code:" + i + ", msg:" + s);
                    // An SDK error also drops the flag, so the next load falls back to a network
                    // request.
                    hasPreLoadAD = false;
                    if (adPreLoadListener != null) {
                        adPreLoadListener.onADPerLoadFailure(i, s);
                    }
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> list) {
                    // As in loading, only the first ad of a non-empty list is kept.
                    if (list != null && list.size() > 0) {
                        ADLogHelper.i("预加载快手原生模板广告成功, ADID:" + mConfig.adId);
                        // The ad is stored and the flag set before notifying, so a listener that
                        // reacts by loading finds the new ad.
                        ksFeedAd = list.get(0);
                        hasPreLoadAD = true;
                        if (adPreLoadListener != null) {
                            adPreLoadListener.onADPerLoadSuccess();
                        }
                    } else {
                        ADLogHelper.e("预加载快手原生模板广告失败：加载的广告为空");
                        hasPreLoadAD = false;
                        if (adPreLoadListener != null) {
                            adPreLoadListener.onADPerLoadFailure(-1, "加载的广告为空");
                        }
                    }
                }
            });

        } catch (Exception e) {
            //捕获任何异常防止程序崩溃
            ADLogHelper.e("预加载快手原生模板广告初始化失败: " + e.getLocalizedMessage());
            hasPreLoadAD = false;
            if (adPreLoadListener != null) {
                adPreLoadListener.onADPreError(-2, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Takes the ad, the container and the activity as arguments and skips all work for a null ad,
     * so nothing is attached and no callbacks are set.
     */
    private void renderAD(KsFeedAd ksFeedAd, ViewGroup viewGroup, final Activity activity, final ADNativeExpressListener adNativeExpressListener) {
        if (ksFeedAd == null) {
            return;
        }
        View view = ksFeedAd.getFeedView(activity);
        // A view that already has a parent is left where it is, because Android throws if a view
        // is added to a second parent; the container is emptied first so that only this ad is
        // shown.
        if (viewGroup != null && view != null && view.getParent() == null) {
            viewGroup.removeAllViews();
            // The width comes from the config and the height wraps the ad's content.
            viewGroup.addView(view, new FrameLayout.LayoutParams(mConfig.getADWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                ADLogHelper.i("快手原生模板广告广告被点击");
                // Once hasClicked is true, further clicks on this ad are only logged until the
                // next load resets it.
                if (adNativeExpressListener != null && !hasClicked) {
                    ADLogHelper.d("快手原生模板广告广告被点击，记录本次点击行为");
                    hasClicked = true;
                    adNativeExpressListener.onAdClicked(mConfig);
                }
            }

            @Override
            public void onAdShow() {
                ADLogHelper.i("快手原生模板广告展示成功" + "，ADID: " + mConfig.adId);
                if (adNativeExpressListener != null) {
                    adNativeExpressListener.onAdShowSuccess(mConfig);
                }
            }

            @Override
            public void onDislikeClicked() {
                ADLogHelper.d("快手原生模板广告关闭");
                // Closing the ad starts a preload with the inherited mPreLoadADListener, so the
                // following load can use the new ad.
                preLoadNativeExpress(mPreLoadADListener);
            }
        });
    }

    @Override
    public void destroy(String destroyType) {

    }
}
