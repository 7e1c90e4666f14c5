/*
 * Routes full-screen video requests from the game to the ADFullScreenVideoModel that getModel
 * supplies for a config. Both entry points ask getModel for the model without a container, since
 * this ad type draws no view of its own. hasPreLoadAD only looks the model up with findModel and
 * reads its flag. It does not create one, so it answers false until getModel has produced a model
 * for that config. Calling preload first lets a later load use the ready ad.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADFullScreenVideoModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADFullScreenVideoWrapper extends ADBaseWrapper<ADFullScreenVideoModel> {

    public ADFullScreenVideoWrapper() {
        // The FULL_SCREEN_VIDEO key is the only thing that sets this wrapper apart in the base
        // class.
        super(ADModelsConfig.FULL_SCREEN_VIDEO);
    }

    /**
     * Shows a full-screen video: the preloaded one, else one fetched now.
     */
    public void loadFullScreenVideo(Activity activity, ADConfig config, ADFullScreenVideoListener listener) {
        ADFullScreenVideoModel model = getModel(activity, null, config);
        if (model != null) {
            model.loadFullScreenVideo(listener);
        } else if (listener != null) {
            // When getModel yields nothing, the caller hears code -1 with NO_MODEL, and a null
            // listener makes the failure silent.
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }

    /**
     * Loads an ad for the next load call; the listener also hears the preloads that start after
     * each close.
     */
    public void preLoadFullScreenVideo(Activity activity, ADConfig config, ADPreLoadListener listener) {
        ADFullScreenVideoModel model = getModel(activity, null, config);
        if (model != null) {
            // The listener is stored on the model before the preload starts. Each call replaces
            // the previous one, so only the latest caller hears the preloads that run after a
            // close.
            model.mPreLoadADListener = listener;
            model.preLoadFullScreenVideo(listener);
        } else if (listener != null) {
            listener.onADPreError(-1, NO_MODEL);
        }
    }

    public boolean hasPreLoadAD(ADConfig config) {
        ADFullScreenVideoModel model = findModel(config);
        // Reads hasPreLoadVideoAD, the video flag of this model type, not hasPreLoadAD.
        return model != null && model.hasPreLoadVideoAD;
    }
}
