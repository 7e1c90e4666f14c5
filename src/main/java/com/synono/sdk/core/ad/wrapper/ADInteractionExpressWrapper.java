/*
 * Passes interstitial (interaction express) requests from the game to the
 * ADInteractionExpressModel that getModel gives for a config. Load and preload both request the
 * model without a container, and each reports -1 with NO_MODEL to its listener when no model comes
 * back. hasPreLoadAD reads the model's flag through findModel, which does not create a model, so a
 * config never passed to load or preload answers false.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADInteractionExpressModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

public class ADInteractionExpressWrapper extends ADBaseWrapper<ADInteractionExpressModel> {

    public ADInteractionExpressWrapper() {
        // The INTERACTION_EXPRESS key ties this wrapper to its model kind in the base class.
        super(ADModelsConfig.INTERACTION_EXPRESS);
    }

    /**
     * Shows an interstitial ad: the preloaded one, else one fetched now.
     */
    public void loadInteractionExpress(Activity activity, ADConfig config, ADInteractionExpressListener listener) {
        ADInteractionExpressModel model = getModel(activity, null, config);
        if (model != null) {
            model.loadInteractionExpress(listener);
        } else if (listener != null) {
            // With no model there is no ad to show, so the listener gets onAdFailed at once. The
            // config is echoed back so the caller can tell which position failed.
            listener.onAdFailed(config, -1, NO_MODEL);
        }
    }

    /**
     * Loads an ad for the next load call; the listener also hears the preloads that start after
     * each close.
     */
    public void preLoadInteractionExpress(Activity activity, ADConfig config, ADPreLoadListener listener) {
        ADInteractionExpressModel model = getModel(activity, null, config);
        if (model != null) {
            // The listener is set on the model first so the preloads the model starts after each
            // close report to it. A new preload call overwrites the old listener.
            model.mPreLoadADListener = listener;
            // The model's method here is named preLoadInteractionExpressAD, unlike the other
            // wrappers' preload calls.
            model.preLoadInteractionExpressAD(listener);
        } else if (listener != null) {
            listener.onADPreError(-1, NO_MODEL);
        }
    }

    public boolean hasPreLoadAD(ADConfig config) {
        ADInteractionExpressModel model = findModel(config);
        return model != null && model.hasPreLoadAD;
    }
}
