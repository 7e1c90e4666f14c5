/*
 * Subclasses fetch ahead through preLoadRewardVideo and show through loadRewardVideo; the public
 * hasPreLoadVideoAD flag starts false.
 */
package com.synono.sdk.core.ad.model;

import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;

/**
 * A network's reward video.
 */
public abstract class ADRewardVideoModel extends ADBaseModel {

    /**
     * True while a preloaded video is ready for the next load call.
     */
    public boolean hasPreLoadVideoAD = false;

    public abstract void loadRewardVideo(ADRewardVideoListener listener);

    public abstract void preLoadRewardVideo(ADPreLoadListener listener);
}
