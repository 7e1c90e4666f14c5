/*
 * Has no preload call or flag; subclasses take the container and Activity from ADBaseModel.
 */
package com.synono.sdk.core.ad.model;

import com.synono.sdk.core.ad.listener.ADSplashListener;

/**
 * A network's splash ad, fetched and shown into the container in one call.
 */
public abstract class ADSplashModel extends ADBaseModel {

    public abstract void loadSplash(ADSplashListener listener);
}
