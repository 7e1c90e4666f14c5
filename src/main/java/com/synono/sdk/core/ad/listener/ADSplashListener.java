/*
 * The callbacks a game passes for a splash: load, show and click, then skip, time over and close,
 * each with the position's ADConfig.
 */
package com.synono.sdk.core.ad.listener;

import com.synono.sdk.core.ad.data.ADConfig;

/**
 * The game's callbacks of a splash ad.
 */
public interface ADSplashListener {

    void onAdWillLoad(ADConfig config);

    void onAdFailed(ADConfig config, int code, String msg);

    void onAdLoadFailed(ADConfig config, int code, String msg);

    void onAdLoadSuccess(ADConfig config);

    void onAdShowSuccess(ADConfig config);

    void onAdClicked(ADConfig config);

    void onAdSkip(ADConfig config);

    void onAdTimeOver(ADConfig config);

    void onAdClose(ADConfig config);
}
