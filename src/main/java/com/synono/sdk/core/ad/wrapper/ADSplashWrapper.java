/*
 * Passes a splash request, with the container the ad is shown in, to the ADSplashModel that
 * getModel supplies. There is no preload or hasPreLoadAD here: a splash is always fetched at the
 * moment it is loaded.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADSplashListener;
import com.synono.sdk.core.ad.model.ADSplashModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADSplashWrapper extends ADBaseWrapper<ADSplashModel> {

    public ADSplashWrapper() {
        // The SPLASH key ties this wrapper to its model kind in the base class.
        super(ADModelsConfig.SPLASH);
    }

    /**
     * Fetches a splash ad and shows it in the container.
     */
    public void loadSplash(Activity activity, ViewGroup container, ADConfig config, ADSplashListener listener) {
        ADSplashModel model = getModel(activity, container, config);
        if (model != null) {
            model.loadSplash(listener);
        } else if (listener != null) {
            // With no model the splash fails at once with -1 and NO_MODEL. The caller should move
            // on from the splash screen on this callback too.
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }
}
