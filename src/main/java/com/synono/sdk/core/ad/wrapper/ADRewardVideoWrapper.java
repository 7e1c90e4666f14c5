/*
 * Passes reward video requests to the ADRewardVideoModel that getModel supplies for a config,
 * always without a container. A preload stores its listener on the model and starts fetching, so a
 * later load can show the ready ad. hasPreLoadAD reads the video flag through findModel and
 * answers false when no model exists.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADRewardVideoModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADRewardVideoWrapper extends ADBaseWrapper<ADRewardVideoModel> {

    public ADRewardVideoWrapper() {
        // The REWARD_VIDEO key is this wrapper's only setting in the base class.
        super(ADModelsConfig.REWARD_VIDEO);
    }

    /**
     * Shows a reward video: the preloaded one, else one fetched now.
     */
    public void loadRewardVideo(Activity activity, ADConfig config, ADRewardVideoListener listener) {
        ADRewardVideoModel model = getModel(activity, null, config);
        if (model != null) {
            model.loadRewardVideo(listener);
        } else if (listener != null) {
            // Without a model no video can play, so the caller hears -1 with NO_MODEL. A null
            // listener makes this silent.
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }

    /**
     * Loads an ad for the next load call; the listener also hears the preloads that start after
     * each close.
     */
    public void preLoadRewardVideo(Activity activity, ADConfig config, ADPreLoadListener listener) {
        ADRewardVideoModel model = getModel(activity, null, config);
        if (model != null) {
            // Set before preloading so the preloads after each close reach it. Only the last
            // caller's listener is kept.
            model.mPreLoadADListener = listener;
            model.preLoadRewardVideo(listener);
        } else if (listener != null) {
            listener.onADPreError(-1, NO_MODEL);
        }
    }

    public boolean hasPreLoadAD(ADConfig config) {
        ADRewardVideoModel model = findModel(config);
        // Like the full-screen video wrapper, this reads hasPreLoadVideoAD, not hasPreLoadAD.
        return model != null && model.hasPreLoadVideoAD;
    }
}
