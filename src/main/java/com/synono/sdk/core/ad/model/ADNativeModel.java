/*
 * Subclasses fetch ahead through preLoadNative and load through loadNative, whose listener hears
 * only load stages; the public hasPreLoadAD flag starts false.
 */
package com.synono.sdk.core.ad.model;

import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;

/**
 * A network's self-rendered (native) ad, drawn by the SDK into the container.
 */
public abstract class ADNativeModel extends ADBaseModel {

    /**
     * True while a preloaded ad is ready for the next load call.
     */
    public boolean hasPreLoadAD = false;

    public abstract void loadNative(ADNativeListener listener);

    public abstract void preLoadNative(ADPreLoadListener listener);
}
