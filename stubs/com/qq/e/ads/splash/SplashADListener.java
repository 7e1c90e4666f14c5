package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * STAND-IN for the GDT ad SDK's splash callbacks.
 */
public interface SplashADListener {

    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADExposure();

    /**
     * Each second of the countdown, with the ms left.
     */
    void onADTick(long millisUntilFinished);

    void onADLoaded(long expireTimestamp);
}
