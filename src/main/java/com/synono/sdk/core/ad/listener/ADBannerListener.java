/*
 * The callbacks a game passes for a banner, covering load, render, show, click, close and the
 * download steps, each with the ADConfig of the position.
 */
package com.synono.sdk.core.ad.listener;

import com.synono.sdk.core.ad.data.ADConfig;

/**
 * The game's callbacks of a banner ad.
 */
public interface ADBannerListener {

    void onAdWillLoad(ADConfig config);

    /**
     * ADBannerWrapper calls this with code -1 and NO_MODEL when the config has no model.
     */
    void onAdFailed(ADConfig config, int code, String msg);

    void onAdLoadFailed(ADConfig config, int code, String msg);

    void onAdLoadSuccess(ADConfig config);

    void onAdRenderFailed(ADConfig config, int code, String msg);

    void onAdRenderSuccess(ADConfig config);

    void onAdShowSuccess(ADConfig config);

    void onAdClicked(ADConfig config);

    void onAdClose(ADConfig config);

    void onAdStartDownload(ADConfig config);

    void onAdDownloadFailed(ADConfig config);

    void onAdDownloadFinished(ADConfig config);

    void onAdInstalled(ADConfig config);
}
