/*
 * Subclasses answer hasPreLoadAD from their own state and read isAdVisibleMap through isAdVisible;
 * ADBannerWrapper sets a container's entry to true before each loadBanner, so a banner closed
 * earlier can show again.
 */
package com.synono.sdk.core.ad.model;

import android.view.ViewGroup;

import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A network's banner; one model serves several containers, so its state is kept per container.
 */
public abstract class ADBannerModel extends ADBaseModel {

    /**
     * Container to whether a loaded banner waits in it for the next load call.
     */
    public Map<Object, Boolean> hasPreLoadADMap = new HashMap<>();
    /**
     * Container to whether the game wants its banner seen: a close sets false, a load call true.
     */
    public Map<Object, Boolean> isAdVisibleMap = new HashMap<>();

    /**
     * True unless the banner of this container was closed since the game last asked to load one.
     */
    public boolean isAdVisible(ViewGroup viewGroup) {
        // A container with no entry counts as visible: get gives null, Boolean.FALSE.equals(null)
        // is false, and the result is true.
        return !Boolean.FALSE.equals(isAdVisibleMap.get(viewGroup));
    }

    public abstract boolean hasPreLoadAD(ViewGroup viewGroup);

    public abstract void loadBanner(String sceneId, ADBannerListener listener);

    public abstract void preLoadBanner(String sceneId, ADPreLoadListener listener);
}
