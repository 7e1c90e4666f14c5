/*
 * Holds one shared ADManager that owns one object per ad type (config, banner, full-screen video,
 * reward video, splash, native express, native and interaction express) and hands them out through
 * getters. Callers reach it through get(). The private constructor stops other classes from making
 * more managers. Each wrapper field is final and is created together with the manager, so every
 * getter returns the same object each time it is called.
 */
package com.synono.sdk.core.ad;

import com.synono.sdk.core.ad.wrapper.ADBannerWrapper;
import com.synono.sdk.core.ad.wrapper.ADConfigWrapper;
import com.synono.sdk.core.ad.wrapper.ADFullScreenVideoWrapper;
import com.synono.sdk.core.ad.wrapper.ADInteractionExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADNativeExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADNativeWrapper;
import com.synono.sdk.core.ad.wrapper.ADRewardVideoWrapper;
import com.synono.sdk.core.ad.wrapper.ADSplashWrapper;

public class ADManager {

    public final ADConfigWrapper mADConfigWrapper = new ADConfigWrapper();
    public final ADBannerWrapper mADBannerWrapper = new ADBannerWrapper();
    public final ADFullScreenVideoWrapper mADFullScreenVideoWrapper = new ADFullScreenVideoWrapper();
    public final ADRewardVideoWrapper mADRewardVideoWrapper = new ADRewardVideoWrapper();
    public final ADSplashWrapper mSplashWrapper = new ADSplashWrapper();
    public final ADNativeExpressWrapper mNativeExpressWrapper = new ADNativeExpressWrapper();
    public final ADNativeWrapper mNativeWrapper = new ADNativeWrapper();
    public final ADInteractionExpressWrapper mInteractionExpressWrapper = new ADInteractionExpressWrapper();


    private ADManager() { }

    public static class Holder {
        /**
         * The manager is built when Holder is first initialized, which happens on the first get()
         * call or the first direct use of Holder.instance. The JVM runs a class's initialization
         * only once, even when several threads reach it at the same moment.
         */
        public static ADManager instance = new ADManager();
    }

    public static ADManager get() {
        return Holder.instance;
    }

    public ADBannerWrapper getBannerWrapper() {
        return mADBannerWrapper;
    }

    public ADConfigWrapper getConfigWrapper() {
        return mADConfigWrapper;
    }

    public ADFullScreenVideoWrapper getFullScreenVideoWrapper() {
        return mADFullScreenVideoWrapper;
    }

    public ADInteractionExpressWrapper getInteractionExpressWrapper() {
        return mInteractionExpressWrapper;
    }

    public ADNativeExpressWrapper getNativeExpressWrapper() {
        return mNativeExpressWrapper;
    }

    public ADNativeWrapper getNativeWrapper() {
        return mNativeWrapper;
    }

    public ADRewardVideoWrapper getRewardVideoWrapper() {
        return mADRewardVideoWrapper;
    }

    public ADSplashWrapper getSplashWrapper() {
        return mSplashWrapper;
    }
}
