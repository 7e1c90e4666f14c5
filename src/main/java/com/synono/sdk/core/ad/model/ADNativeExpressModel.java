/*
 * Subclasses fetch ahead through preLoadNativeExpress and show through loadNativeExpress, into the
 * container ADBaseModel holds; the public hasPreLoadAD flag starts false.
 */
package com.synono.sdk.core.ad.model;

import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;

/**
 * A network's native express (template) ad, rendered into the container.
 */
public abstract class ADNativeExpressModel extends ADBaseModel {

    /**
     * True while a preloaded ad is ready for the next load call.
     */
    public boolean hasPreLoadAD = false;

    public abstract void loadNativeExpress(ADNativeExpressListener listener);

    public abstract void preLoadNativeExpress(ADPreLoadListener listener);
}
