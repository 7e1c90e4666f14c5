/*
 * Carries no ADConfig, so a caller using one listener for several positions cannot tell them apart
 * from the callbacks.
 */
package com.synono.sdk.core.ad.listener;

/**
 * The callbacks of a preload: the ad is fetched now and shown by a later load call.
 */
public interface ADPreLoadListener {

    void onADPreWillLoad();

    /**
     * The preload could not start (no context, bad config, setup error).
     */
    void onADPreError(int code, String msg);

    void onADPerLoadSuccess();

    /**
     * The network answered without an ad.
     */
    void onADPerLoadFailure(int code, String msg);
}
