/*
 * Passes native express requests to the ADNativeExpressModel that getModel supplies for a config.
 * Only loading hands getModel the container the ad is rendered into. Preloading passes null, since
 * no view is drawn until the load call. hasPreLoadAD asks findModel and reads the model's
 * hasPreLoadAD flag, answering false when no model exists yet.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeExpressModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADNativeExpressWrapper extends ADBaseWrapper<ADNativeExpressModel> {

    public ADNativeExpressWrapper() {
        // The NATIVE_EXPRESS key is the only setting this wrapper gives its base class.
        super(ADModelsConfig.NATIVE_EXPRESS);
    }

    /**
     * Renders a native express ad into the container: the preloaded one, else one fetched now.
     */
    public void loadNativeExpress(Activity activity, ViewGroup container, ADConfig config, ADNativeExpressListener listener) {
        // The container goes to getModel together with the Activity, so the model fetched for this
        // call is tied to that view.
        ADNativeExpressModel model = getModel(activity, container, config);
        if (model != null) {
            model.loadNativeExpress(listener);
        } else if (listener != null) {
            // A missing model is reported as -1 with NO_MODEL. Nothing is called when the listener
            // is null.
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }

    /**
     * Loads an ad for the next load call; the listener also hears the preloads that start after
     * each close.
     */
    public void preLoadNativeExpress(Activity activity, ADConfig config, ADPreLoadListener listener) {
        // The container is null here because a preload only fetches the ad; the container is
        // supplied later through loadNativeExpress.
        ADNativeExpressModel model = getModel(activity, null, config);
        if (model != null) {
            // Stored before the preload starts so the preloads after each close report to the same
            // listener. Each preload call replaces it.
            model.mPreLoadADListener = listener;
            model.preLoadNativeExpress(listener);
        } else if (listener != null) {
            listener.onADPreError(-1, NO_MODEL);
        }
    }

    public boolean hasPreLoadAD(ADConfig config) {
        ADNativeExpressModel model = findModel(config);
        return model != null && model.hasPreLoadAD;
    }
}
