/*
 * Each call finds or creates the position's model, points it at the caller's Activity and
 * container, and passes the scene and listener on; with no model the listener hears code -1 with
 * NO_MODEL instead.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADBannerModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADBannerWrapper extends ADBaseWrapper<ADBannerModel> {

    public ADBannerWrapper() {
        super(ADModelsConfig.BANNER);
    }

    /**
     * Shows a banner in the container: the one preloaded there, else a new one.
     */
    public void loadBanner(Activity activity, ViewGroup container, ADConfig config, ADBannerListener listener) {
        ADBannerModel model = getModel(activity, container, config);
        if (model != null) {
            // The game asks to see a banner here again, also after one was closed.
            if (container != null) {
                model.isAdVisibleMap.put(container, true);
            }
            // The visibility entry is put before this call, so the model reads the container as
            // visible.
            model.loadBanner(config.sceneId, listener);
        } else if (listener != null) {
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }

    /**
     * Loads a banner for the container without showing it.
     */
    public void preLoadBanner(Activity activity, ViewGroup container, ADConfig config, ADPreLoadListener listener) {
        ADBannerModel model = getModel(activity, container, config);
        if (model != null) {
            // Kept on the model as well, so the preloads it starts by itself later report to this
            // listener.
            model.mPreLoadADListener = listener;
            model.preLoadBanner(config.sceneId, listener);
        } else if (listener != null) {
            listener.onADPreError(-1, NO_MODEL);
        }
    }

    public boolean hasPreLoadAD(ViewGroup container, ADConfig config) {
        // findModel creates nothing and leaves the model's Activity and container as the last call
        // set them; false before any load or preload for this config.
        ADBannerModel model = findModel(config);
        return model != null && model.hasPreLoadAD(container);
    }
}
