/*
 * Subclasses implement a direct load with the game's listener and a preload with an
 * ADPreLoadListener; hasPreLoadAD is public and starts false, so it reads false until a subclass
 * sets it.
 */
package com.synono.sdk.core.ad.model;

import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;

/**
 * A network's interstitial ad.
 */
public abstract class ADInteractionExpressModel extends ADBaseModel {

    /**
     * True while a preloaded ad is ready for the next load call.
     */
    public boolean hasPreLoadAD = false;

    public abstract void loadInteractionExpress(ADInteractionExpressListener listener);

    public abstract void preLoadInteractionExpressAD(ADPreLoadListener listener);
}
