/*
 * The callbacks a game passes for a reward video: load, play with its success, failure, skip and
 * completion, the reward check, click and close, and the download steps, each with the position's
 * ADConfig.
 */
package com.synono.sdk.core.ad.listener;

import com.synono.sdk.core.ad.data.ADConfig;

/**
 * The game's callbacks of a reward video; the reward is granted on onAdRewardVerify.
 */
public interface ADRewardVideoListener {

    void onAdWillLoad(ADConfig config);

    void onAdFailed(ADConfig config, int code, String msg);

    void onAdLoadFailed(ADConfig config, int code, String msg);

    void onAdLoadSuccess(ADConfig config);

    void onAdPlaySuccess(ADConfig config);

    void onAdPlayFail(ADConfig config, int code, String msg);

    void onAdPlaySkip(ADConfig config);

    /**
     * Completion is reported apart from onAdRewardVerify, so it is not the grant.
     */
    void onAdPlayComplete(ADConfig config);

    void onAdRewardVerify(ADConfig config);

    void onAdClicked(ADConfig config);

    void onAdClose(ADConfig config);

    void onAdStartDownload(ADConfig config);

    void onAdDownloadFailed(ADConfig config);

    void onAdDownloadFinished(ADConfig config);

    void onAdInstalled(ADConfig config);
}
