/*
 * The callbacks a game passes for a full-screen video: load, play with its success, failure, skip
 * and completion, then click and close, each naming the position by its ADConfig.
 */
package com.synono.sdk.core.ad.listener;

import com.synono.sdk.core.ad.data.ADConfig;

/**
 * The game's callbacks of a full-screen video.
 */
public interface ADFullScreenVideoListener {

    void onAdWillLoad(ADConfig config);

    void onAdFailed(ADConfig config, int code, String msg);

    void onAdLoadFailed(ADConfig config, int code, String msg);

    void onAdLoadSuccess(ADConfig config);

    void onAdPlaySuccess(ADConfig config);

    void onAdPlayFail(ADConfig config, int code, String msg);

    void onAdPlaySkip(ADConfig config);

    void onAdPlayComplete(ADConfig config);

    void onAdClicked(ADConfig config);

    void onAdClose(ADConfig config);
}
