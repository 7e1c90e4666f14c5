/*
 * Stands in for the GDT native ad model, but preload, destroy and load all have empty bodies, so
 * no request is made and no listener is ever called.
 */
package com.synono.sdk.core.ad.gdt;

import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.model.ADNativeModel;

/**
 * 功能：广点通原生广告
 */
public class ADNativeModelOfGDT extends ADNativeModel {

    @Override
    public void preLoadNative(ADPreLoadListener listener) {
    }

    @Override
    public void destroy(String sceneId) {
    }

    @Override
    public void loadNative(ADNativeListener listener) {
    }

}
