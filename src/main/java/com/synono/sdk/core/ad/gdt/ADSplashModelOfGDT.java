/*
 * Fetches a GDT splash ad, shows it in the view group from getValidViewGroup, and forwards the
 * SDK's callbacks to an ADSplashListener. loadSplash checks the context and config, initialises
 * GDTAdSdk, then builds a SplashAD whose fetchAndShowIn loads and displays the ad in one step. No
 * ad object is kept, so the SDK drives all later events.
 */
package com.synono.sdk.core.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.listener.ADSplashListener;
import com.synono.sdk.core.ad.model.ADSplashModel;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class ADSplashModelOfGDT extends ADSplashModel {

    /**
     * 5 * 1000 = 5000, handed to the SplashAD constructor as its fetch timeout in milliseconds.
     */
    public final int AD_TIME_OUT = 5 * 1000;

    /**
     * Limits onAdClicked to one call per loadSplash; reset before each fetch.
     */
    public boolean hasClicked = false;

    @Override
    public void loadSplash(final ADSplashListener adSplashListener) {
        ADLogHelper.i("加载广点通开屏广告, ADID:" + mConfig.adId);

        // Both the container and an activity are required; if either is missing the call fails
        // with -1 before onAdWillLoad is sent.
        final ViewGroup container = getValidViewGroup();
        Activity activity = getValidActivity();
        if (activity == null || container == null) {
            ADLogHelper.e("拉取广点通开屏广告被终止,当前上下文已被销毁");
            if (adSplashListener != null) {
                adSplashListener.onAdFailed(mConfig, -1, "广点通开屏广告当前上下文已被销毁");
            }
            return;
        }
        // Config errors also report -1, with no log line, and skip SDK initialisation.
        if (TextUtils.isEmpty(mConfig.appId) || TextUtils.isEmpty(mConfig.adId) || TextUtils.isEmpty(mConfig.platform)) {
            if (adSplashListener != null) {
                adSplashListener.onAdFailed(mConfig, -1, "广点通开屏广告APP_ID/广告位ID配置错误");
            }
            return;
        }
        hasClicked = false;

        if (adSplashListener != null) {
            adSplashListener.onAdWillLoad(mConfig);
        }
        // Unlike the reward video model there is no try/catch here, so an exception from init, the
        // constructor or fetchAndShowIn reaches the caller instead of onAdFailed.
        GDTAdSdk.init(activity, mConfig.appId);
        new SplashAD(activity, mConfig.adId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // 广告关闭时调用，可能是用户关闭或者展示时间到
                ADLogHelper.d("广告关闭时调用，可能是用户关闭或者展示时间到");
                if (adSplashListener != null) {
                    adSplashListener.onAdClose(mConfig);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                ADLogHelper.e("加载广点通开屏广告出错, 加载下一条：" + adError.getErrorMsg());
                if (adSplashListener != null) {
                    // Unlike the guard failures, this passes the SDK's own error code through.
                    adSplashListener.onAdFailed(mConfig, adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
                ADLogHelper.d("广点通开屏广告被点击");
                if (adSplashListener != null && !hasClicked) {
                    ADLogHelper.d("广点通开屏广告被点击，记录本次点击行为");
                    hasClicked = true;
                    adSplashListener.onAdClicked(mConfig);
                }
            }

            /**
             * 开屏广告成功展示时调用，标记广告曝光成功
             */
            @Override
            public void onADExposure() {
                ADLogHelper.i("广点通开屏广告曝光成功，ADID: " + mConfig.adId);
                if (adSplashListener != null) {
                    adSplashListener.onAdShowSuccess(mConfig);
                }
            }

            // Only a tick of exactly 0 triggers onAdTimeOver; other ticks are ignored, and
            // dismissal still arrives separately through onADDismissed.
            @Override
            public void onADTick(long l) {
                // 倒计时归零时通知展示结束
                if (l == 0) {
                    if (adSplashListener != null) {
                        adSplashListener.onAdTimeOver(mConfig);
                    }
                }
            }

            /**
             * 广告加载成功时调用
             */
            @Override
            public void onADLoaded(long l) {
                // The long argument is not used.
                ADLogHelper.i("加载广点通开屏广告成功, ADID:" + mConfig.adId);
                if (adSplashListener != null) {
                    adSplashListener.onAdLoadSuccess(mConfig);
                }
            }
        }, AD_TIME_OUT).fetchAndShowIn(container);

    }

    @Override
    public void destroy(String tag) {

    }
}
