/*
 * Only load stages: after onAdLoadSuccess the game gets no show, click or close callback through
 * this interface.
 */
package com.synono.sdk.core.ad.listener;

import com.synono.sdk.core.ad.data.ADConfig;

/**
 * The game's callbacks of a self-rendered (native) ad.
 */
public interface ADNativeListener {

    void onAdWillLoad(ADConfig config);

    void onAdFailed(ADConfig config, int code, String msg);

    void onAdLoadFailed(ADConfig config, int code, String msg);

    void onAdLoadSuccess(ADConfig config);
}
