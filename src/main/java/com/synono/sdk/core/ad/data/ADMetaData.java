/*
 * Subclasses wrap one network's native ad object: the getters give the text and image URLs the SDK
 * lays out, getData gives the raw object, and handleView and handleClick hand the laid-out views
 * back to the network.
 */
package com.synono.sdk.core.ad.data;

import android.view.View;
import android.view.ViewGroup;

/**
 * The content of a self-rendered (native) ad, which the SDK draws in its own views.
 */
public abstract class ADMetaData {

    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getImgUrl();

    public abstract String getLogoUrl();

    public abstract View getAdView();

    public abstract Object getData();

    /**
     * Registers the shown views with the network (exposure).
     */
    public abstract void handleView(ViewGroup viewGroup);

    /**
     * Registers the views that count as a click on the ad.
     */
    public abstract void handleClick(ViewGroup clickView);
}
