/*
 * Model for non-template native ads from the same platform whose load, preload and destroy
 * overrides have empty bodies, so calls return without notifying any listener.
 */
package com.synono.sdk.core.ad.ks;

import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeModel;

public class ADNativeModelOfKS extends ADNativeModel {

    @Override
    public void loadNative(ADNativeListener adNativeListener) {

    }

    @Override
    public void preLoadNative(ADPreLoadListener adPreLoadListener) {

    }

    @Override
    public void destroy(String destroyType) {

    }
}
