/*
 * Passes self-rendered native ad requests to the ADNativeModel that getModel gives for a config.
 * The container reaches getModel only on load; preload asks with null because it draws nothing.
 * Every path without a model tells its listener -1 with NO_MODEL. hasPreLoadAD looks the model up
 * with findModel and is false when there is none.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADNativeWrapper extends ADBaseWrapper<ADNativeModel> {

    public ADNativeWrapper() {
        // The NATIVE key ties this wrapper to its model kind in the base class.
        super(ADModelsConfig.NATIVE);
    }

    /**
     * Shows a self-rendered ad in the container: the preloaded one, else one fetched now.
     */
    public void loadNative(Activity activity, ViewGroup container, ADConfig config, ADNativeListener listener) {
        // The container passed here is where the model shows the ad.
        ADNativeModel model = getModel(activity, container, config);
        if (model != null) {
            model.loadNative(listener);
        } else if (listener != null) {
            // onAdFailed carries the config back so the caller can match the failure to its
            // position.
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }

    /**
     * Loads an ad for the next load call; the listener also hears the preloads that start after
     * each close.
     */
    public void preLoadNative(Activity activity, ADConfig config, ADPreLoadListener listener) {
        ADNativeModel model = getModel(activity, null, config);
        if (model != null) {
            // The model keeps this listener for the preloads it starts after each close. A second
            // preload call replaces the first listener.
            model.mPreLoadADListener = listener;
            model.preLoadNative(listener);
        } else if (listener != null) {
            listener.onADPreError(-1, NO_MODEL);
        }
    }

    public boolean hasPreLoadAD(ADConfig config) {
        ADNativeModel model = findModel(config);
        return model != null && model.hasPreLoadAD;
    }
}
