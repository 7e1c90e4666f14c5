/*
 * Loads, preloads, shows and destroys GDT unified banner ads inside a host container, and reports
 * progress through ADBannerListener or ADPreLoadListener. preLoadBanner builds a banner and starts
 * its load without attaching it. loadBanner either reuses the banner kept for the container, when
 * the preload flag and visibility allow, or builds a fresh banner, attaches it and loads it. State
 * is kept per container in maps keyed by the container: the preload flag, the kept banner, the
 * click mark and the closed mark, most of them written from SDK callbacks. Banners are also keyed
 * by scene ID so that destroy can release them. Close, show and click events from a preloaded
 * banner go to bannerADListener, which a later loadBanner call sets.
 */
package com.synono.sdk.core.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADBannerModel;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广点通Banner广告类
 */
public class ADBannerModelOfGDT extends ADBannerModel {

    /**
     * 最近一次创建的广点通Banner广告对象
     */
    public UnifiedBannerView gdtBannerAd;
    /**
     * 广告容器与其广点通Banner广告对象的对应关系
     */
    public Map<Object, UnifiedBannerView> preGDTBannerAdMap = new ConcurrentHashMap<>();
    /**
     * 广告的广告回调（成功、失败、状态等等）
     */
    public ADBannerListener bannerADListener;
    /**
     * 广告场景ID与其广点通Banner广告对象的对应关系
     */
    public Map<String, UnifiedBannerView> gdtBannerAdMap = new ConcurrentHashMap<>();
    /**
     * 记录每个广告容器中的广告是否已被点击，点击回调只处理一次，曝光后重置。
     */
    public Map<Object, Boolean> hasClickedMap = new ConcurrentHashMap<>();
    /**
     * 记录每个广告容器中的广告是否已被关闭
     */
    public Map<Object, Boolean> isADClosedMap = new ConcurrentHashMap<>();

    /**
     * 广点通移除广告对象
     *
     * @param sceneId 广告场景ID
     */
    @Override
    public void destroy(String sceneId) {
        // Destroys the banner registered under this scene ID and drops that mapping. An unknown ID
        // does nothing. Any entry for the same view in preGDTBannerAdMap is left as is.
        if (gdtBannerAdMap.get(sceneId) != null) {
            ADLogHelper.d("移除广点通Banner广告对象");
            gdtBannerAdMap.get(sceneId).destroy();
            gdtBannerAdMap.remove(sceneId);
        }
    }

    /**
     * 广点通广告是否可以直接展示
     *
     * @return true：可以直接展示; false：不可以展示，需要加载
     */
    @Override
    public boolean hasPreLoadAD(ViewGroup adContainer) {
        // The answer comes from the per-container preload flag. It is true only after onADReceive
        // for that container, and it goes back to false on a load failure, a config or context
        // error, or an exception. A container that was never loaded gives false.
        if (hasPreLoadADMap != null && hasPreLoadADMap.containsKey(adContainer)) {
            return hasPreLoadADMap.get(adContainer);
        }
        return false;
    }

    /**
     * 广点通Banner广告加载
     *
     * @param listener 广告的广告回调（成功、失败、状态等等）
     */
    @Override
    public void loadBanner(String sceneId, ADBannerListener listener) {
        // 打印AD信息
        ADLogHelper.i("加载广点通Banner, ADID:" + mConfig.adId);
        // Both come from the base model. If either one is null, the load ends in the else branch
        // with error code -1 and no banner is built.
        Activity validActivity = getValidActivity();
        final ViewGroup adContainer = getValidViewGroup();
        // Width comes from the config. A height of WRAP_CONTENT lets the banner keep its own
        // height, and the banner is pinned bottom-center.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mConfig.getADWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (null != validActivity && null != adContainer) {
            // The platform field must be set as well, even though only appId and adId are passed
            // to the SDK. On this early return bannerADListener keeps its previous value.
            if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
                // Clearing the flag makes the next loadBanner build a new banner instead of
                // reusing the one kept for this container.
                hasPreLoadADMap.put(adContainer, false);
                // 广告加载失败回调
                if (listener != null) {
                    listener.onAdFailed(mConfig, -1, "广告APP_ID/广告位ID配置错误");
                }
                return;
            }
            try {
                // Stored before any branch, so the callbacks of a banner built by preLoadBanner
                // report close, show and click to this listener from now on.
                bannerADListener = listener;
                // 广告加载回调
                if (listener != null) {
                    listener.onAdWillLoad(mConfig);
                }
                // 是否使用预加载的广点通广告
                if (hasPreLoadADMap.containsKey(adContainer) && hasPreLoadADMap.get(adContainer) && isAdVisible(adContainer)) {
                    // Reuse needs a true preload flag and a true isAdVisible for the container. An
                    // empty container gets its kept banner attached, as happens after
                    // preLoadBanner. A non-empty container is made visible again and, only if its
                    // banner reported a close, that banner is reloaded.
                    ADLogHelper.d("使用预加载广点通Banner广告");
                    // If the container is empty but has no kept banner, the outer if ends and
                    // control falls through to building a new banner.
                    if (adContainer.getChildCount() == 0) {
                        if (preGDTBannerAdMap.containsKey(adContainer) && preGDTBannerAdMap.get(adContainer) != null) {
                            // 添加预加载广告
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.VISIBLE);
                            // The banner is added with the bottom-center layout built above. There
                            // is no loadAD call here, because the true flag means onADReceive
                            // already ran for this banner.
                            adContainer.addView(preGDTBannerAdMap.get(adContainer), layoutParams);
                            return;
                        }
                    } else {
                        ADLogHelper.d("广点通 Banner setVisibility: VISIBLE");
                        adContainer.setVisibility(View.VISIBLE);
                        // A closed banner is reloaded only once. The closed mark is removed here,
                        // and onADReceive removes it again when the new ad arrives.
                        if (isADClosedMap.containsKey(adContainer) && isADClosedMap.get(adContainer)) {
                            isADClosedMap.remove(adContainer);
                            // 预加载广告
                            if (preGDTBannerAdMap.containsKey(adContainer) && preGDTBannerAdMap.get(adContainer) != null) {
                                preGDTBannerAdMap.get(adContainer).loadAD();
                            }
                        }
                        // Returns without building a banner, whether or not a reload was started.
                        // Any results arrive through the kept banner's own callbacks.
                        return;
                    }
                }
                // 点击行为重置
                hasClickedMap.put(adContainer, false);
                // 广告SDK初始化
                GDTAdSdk.init(validActivity, mConfig.appId);
                // 广告对象初始化
                // The listener works on its own banner: gdtBannerAd moves on to the next one made.
                final UnifiedBannerView[] banner = new UnifiedBannerView[1];
                // The anonymous listener captures this call's listener and adContainer. Its events
                // therefore always report to this call's listener, even after later calls change
                // bannerADListener.
                gdtBannerAd = banner[0] = new UnifiedBannerView(validActivity, mConfig.adId,
                        new UnifiedBannerADListener() {

                            // 按广告测量后的尺寸调整容器大小
                            private void fitContainerToBanner(ViewGroup container) {
                                // Measures this listener's own banner without limits in both
                                // directions to get its natural size. A banner measuring 600x94 px
                                // resizes the container to 600x94.
                                banner[0].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                // Reuses the container's current LayoutParams, so the container
                                // must already have params from its parent before the first
                                // exposure.
                                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                                containerParams.width = banner[0].getMeasuredWidth();
                                containerParams.height = banner[0].getMeasuredHeight();
                                container.setLayoutParams(containerParams);
                            }

                            // 广告加载成功
                            @Override
                            public void onADReceive() {
                                ADLogHelper.i("加载广点通Banner成功, ADID:" + mConfig.adId);
                                // The success callback runs before the flag is set. If it calls
                                // hasPreLoadAD, it still sees the old value.
                                if (listener != null) {
                                    // 广告加载成功回调
                                    listener.onAdLoadSuccess(mConfig);
                                }
                                // 预加载记录
                                hasPreLoadADMap.put(adContainer, true);
                                // 清除关闭记录
                                if (isADClosedMap.containsKey(adContainer)) {
                                    isADClosedMap.remove(adContainer);
                                }
                            }

                            @Override
                            public void onNoAD(final AdError adError) {
                                // The failed banner stays attached and kept in both maps. Only the
                                // flag goes false, so the next loadBanner builds a new banner.
                                ADLogHelper.e("加载广点通Banner出错, 加载下一条：" + adError.getErrorMsg());
                                // 加载广告失败处理
                                hasPreLoadADMap.put(adContainer, false);
                                // 广点通Banner加载失败
                                if (listener != null) {
                                    // 回调给开发者
                                    listener.onAdFailed(mConfig, adError.getErrorCode(), adError.getErrorMsg());
                                }
                            }

                            // Overlay and leave-app events are ignored.
                            @Override
                            public void onADOpenOverlay() {
                            }

                            @Override
                            public void onADCloseOverlay() {
                            }

                            @Override
                            public void onADLeftApplication() {
                            }

                            @Override
                            public void onADClosed() {
                                ADLogHelper.d("广点通Banner广告被关闭");
                                // The closed mark is what makes the reuse path in loadBanner call
                                // loadAD on this banner. The container is hidden here and made
                                // visible again only by a later loadBanner.
                                isADClosedMap.put(adContainer, true);
                                isAdVisibleMap.put(adContainer, false);
                                // 关闭广点通Banner
                                if (adContainer != null) {
                                    adContainer.setVisibility(View.GONE);
                                }
                                if (listener != null) {
                                    // 回调给开发者
                                    listener.onAdClose(mConfig);
                                }
                            }

                            @Override
                            public void onADExposure() {
                                // 广告展示成功
                                ADLogHelper.i("广点通Banner曝光成功，ADID: " + mConfig.adId);
                                hasClickedMap.put(adContainer, false);
                                // Show is reported only when isAdVisible is true for the
                                // container. The container is fitted to the banner either way.
                                if (isAdVisible(adContainer)) {
                                    if (listener != null) {
                                        // 广告展示回调
                                        listener.onAdShowSuccess(mConfig);
                                    }
                                }
                                // post defers the resize to the banner's message queue, so the
                                // measuring runs after this callback has returned rather than
                                // inside it.
                                banner[0].post(() -> fitContainerToBanner(adContainer));
                            }

                            @Override
                            public void onADClicked() {
                                ADLogHelper.d("广点通Banner广告被点击");
                                // Only the first click since the last exposure is reported. A
                                // container with no mark counts as not clicked. With no listener
                                // the mark is never set, so clicks are not recorded.
                                if (listener != null && (!hasClickedMap.containsKey(adContainer) || !hasClickedMap.get(adContainer))) {
                                    ADLogHelper.d("穿山甲横屏广告被点击，记录本次点击行为");
                                    // 记录点击，只回调一次
                                    hasClickedMap.put(adContainer, true);
                                    // 回调给开发者
                                    listener.onAdClicked(mConfig);
                                }
                            }
                        });
                // 清空容器后再添加新的广告
                adContainer.removeAllViews();
                // When isAdVisible is false, the banner is still loaded and kept but not attached.
                // Because removeAllViews left the container empty, a later loadBanner on the reuse
                // path attaches it.
                if (isAdVisible(adContainer)) {
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(gdtBannerAd, layoutParams);
                }
                // Sets the SDK's automatic refresh interval to 30 before the load starts, so this
                // view can keep loading new ads after the first one.
                gdtBannerAd.setRefresh(30);
                // 加载广告
                gdtBannerAd.loadAD();
                // Registered under the scene ID for destroy() and under the container for reuse.
                // Because this runs after loadAD, a banner is not registered if loadAD throws.
                // The banner it replaces in this container is destroyed, so it stops refreshing.
                gdtBannerAdMap.put(sceneId, gdtBannerAd);
                UnifiedBannerView replaced = preGDTBannerAdMap.put(adContainer, gdtBannerAd);
                if (replaced != null) {
                    replaced.destroy();
                }
            } catch (Exception exception) {
                // Any exception from building, attaching or loading lands here. Code -2 sets it
                // apart from the -1 used for config and context errors. bannerADListener keeps the
                // listener stored at the start.
                ADLogHelper.e("加载广点通广告Banner初始化失败: " + exception.getLocalizedMessage());
                hasPreLoadADMap.put(adContainer, false);
                if (listener != null) {
                    listener.onAdFailed(mConfig, -2, exception.getLocalizedMessage());
                }
            }
        } else {
            // Reached when the activity or the container is null. The flag is cleared only when
            // there is a container to key it by.
            ADLogHelper.e("拉取广点通Banner广告被终止,当前上下文已被销毁");
            if (adContainer != null) {
                hasPreLoadADMap.put(adContainer, false);
            }
            //获取不到view对象
            if (listener != null) {
                listener.onAdFailed(mConfig, -1, "拉取广点通Banner广告被终止,当前上下文已被销毁");
            }
        }
    }

    /**
     * 广点通广告预加载
     *
     * @param preLoadListener 预加载回调接口
     */
    @Override
    public void preLoadBanner(String sceneId, ADPreLoadListener preLoadListener) {
        // 打印广点通预加载AD信息
        ADLogHelper.i("预加载广点通Banner, ADID:" + mConfig.adId);
        // The same checks as loadBanner apply. Errors before a banner is built go to onADPreError,
        // while SDK load failures and exceptions go to onADPerLoadFailure.
        Activity validActivity = getValidActivity();
        final ViewGroup adContainer = getValidViewGroup();
        if (null != validActivity && null != adContainer) {
            if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
                ADLogHelper.e("预加载广点通Banner广告失败：APP_ID/广告位ID配置错误");
                hasPreLoadADMap.put(adContainer, false);
                // 广告加载失败回调
                if (preLoadListener != null) {
                    preLoadListener.onADPreError(-1, "广告APP_ID/广告位ID配置错误");
                }
                return;
            }
            // Unlike loadBanner, the click mark is not reset and the container is not touched. The
            // banner is only built and loaded, and loadBanner's reuse path attaches it later.
            try {
                // 广告预加载回调
                if (preLoadListener != null) {
                    preLoadListener.onADPreWillLoad();
                }
                // 广点通广告SDK初始化
                GDTAdSdk.init(validActivity, mConfig.appId);
                // 广告对象初始化
                final UnifiedBannerView[] banner = new UnifiedBannerView[1];
                // Load results go to preLoadListener. Close, show and click read bannerADListener
                // at the moment of each event, so they reach whichever listener the latest
                // loadBanner stored, or nobody if none has been stored.
                gdtBannerAd = banner[0] = new UnifiedBannerView(validActivity, mConfig.adId,
                        new UnifiedBannerADListener() {

                            // 按广告测量后的尺寸调整容器大小
                            private void fitContainerToBanner(ViewGroup container) {
                                // Same natural-size fit as in loadBanner, with the same need for
                                // the container to already have LayoutParams.
                                banner[0].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                                containerParams.width = banner[0].getMeasuredWidth();
                                containerParams.height = banner[0].getMeasuredHeight();
                                container.setLayoutParams(containerParams);
                            }

                            // 广告预加载成功
                            @Override
                            public void onADReceive() {
                                ADLogHelper.i("预加载广点通Banner成功, ADID:" + mConfig.adId);
                                // The true flag set just below is what lets loadBanner attach this
                                // banner instead of building a new one.
                                if (preLoadListener != null) {
                                    // 广告预加载成功回调
                                    preLoadListener.onADPerLoadSuccess();
                                }
                                // 预加载记录
                                hasPreLoadADMap.put(adContainer, true);
                                // 清除关闭记录
                                if (isADClosedMap.containsKey(adContainer)) {
                                    isADClosedMap.remove(adContainer);
                                }
                            }

                            @Override
                            public void onNoAD(final AdError adError) {
                                // The banner stays kept in both maps, but the false flag stops
                                // loadBanner from reusing it.
                                ADLogHelper.e("预加载广点通Banner出错：" + adError.getErrorMsg());
                                // 加载广告失败处理
                                hasPreLoadADMap.put(adContainer, false);
                                // 广点通Banner加载失败
                                if (preLoadListener != null) {
                                    // 回调给开发者
                                    preLoadListener.onADPerLoadFailure(adError.getErrorCode(), adError.getErrorMsg());
                                }
                            }

                            @Override
                            public void onADOpenOverlay() {

                            }

                            @Override
                            public void onADCloseOverlay() {

                            }

                            @Override
                            public void onADLeftApplication() {

                            }

                            @Override
                            public void onADClosed() {
                                ADLogHelper.d("广点通Banner广告被关闭");
                                // Same close handling as in loadBanner: the closed mark leads to a
                                // reload on the next reuse, and the container is hidden until
                                // then.
                                isADClosedMap.put(adContainer, true);
                                isAdVisibleMap.put(adContainer, false);
                                // 关闭广点通Banner
                                if (adContainer != null) {
                                    adContainer.setVisibility(View.GONE);
                                }
                                if (bannerADListener != null) {
                                    // 回调给开发者
                                    bannerADListener.onAdClose(mConfig);
                                }
                            }

                            @Override
                            public void onADExposure() {
                                // 广告展示成功
                                ADLogHelper.i("广点通Banner曝光成功，ADID: " + mConfig.adId);
                                hasClickedMap.put(adContainer, false);
                                // A missing bannerADListener also skips the show report, but the
                                // click reset and the container fit still happen.
                                if (isAdVisible(adContainer) && bannerADListener != null) {
                                    // 广告展示回调
                                    bannerADListener.onAdShowSuccess(mConfig);
                                }
                                banner[0].post(() -> fitContainerToBanner(adContainer));
                            }

                            @Override
                            public void onADClicked() {
                                ADLogHelper.d("广点通Banner广告被点击");
                                // Same once-per-exposure click rule as in loadBanner, but keyed on
                                // bannerADListener. Before any loadBanner call, clicks are not
                                // recorded at all.
                                if (bannerADListener != null && (!hasClickedMap.containsKey(adContainer) || !hasClickedMap.get(adContainer))) {
                                    ADLogHelper.d("穿山甲横屏广告被点击，记录本次点击行为");
                                    // 记录点击，只回调一次
                                    hasClickedMap.put(adContainer, true);
                                    // 回调给开发者
                                    bannerADListener.onAdClicked(mConfig);
                                }
                            }
                        });
                // Refresh and load are the same as in loadBanner, but the view is not attached and
                // removeAllViews is not called, so the container's current children stay.
                gdtBannerAd.setRefresh(30);
                // 加载广告
                gdtBannerAd.loadAD();
                // Registered after loadAD, so if loadAD throws, neither map changes and the catch
                // below reports -2.
                gdtBannerAdMap.put(sceneId, gdtBannerAd);
                preGDTBannerAdMap.put(adContainer, gdtBannerAd);
            } catch (Exception exception) {
                ADLogHelper.e("预加载广点通广告Banner初始化失败: " + exception.getLocalizedMessage());
                hasPreLoadADMap.put(adContainer, false);
                if (preLoadListener != null) {
                    preLoadListener.onADPerLoadFailure(-2, exception.getLocalizedMessage());
                }
            }
        } else {
            // Same null activity or container handling as in loadBanner, but reported through
            // onADPreError with code -1.
            ADLogHelper.e("预加载广点通Banner广告被终止,当前上下文已被销毁");
            if (adContainer != null) {
                hasPreLoadADMap.put(adContainer, false);
            }
            //获取不到view对象
            if (preLoadListener != null) {
                preLoadListener.onADPreError(-1, "当前上下文已被销毁");
            }
        }
    }
}
