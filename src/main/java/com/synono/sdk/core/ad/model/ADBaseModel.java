/*
 * ADBaseWrapper keeps each model as long as the wrapper lives and refreshes its config, Activity
 * and container on every call, so a model works with the latest caller's values; the weak
 * references keep it from holding on to a finished Activity or its views.
 */
package com.synono.sdk.core.ad.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;

import java.lang.ref.WeakReference;

/**
 * What every network's model of every ad type has: its config, the game's Activity and the
 * container the ad shows in (held weakly), and the listener of the preloads it starts by itself.
 * A wrapper sets them before each call.
 */
public abstract class ADBaseModel {

    public ADConfig mConfig;
    /**
     * Hears the preload that a model starts on its own after an ad closes.
     */
    public ADPreLoadListener mPreLoadADListener;

    /**
     * Start as empty references, so the getters give null before the setters run.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private WeakReference<ViewGroup> mViewGroup = new WeakReference<>(null);

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        mViewGroup = new WeakReference<>(viewGroup);
    }

    /**
     * The Activity, or null once it is gone, finishing or destroyed.
     */
    public Activity getValidActivity() {
        Activity activity = mActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public ViewGroup getValidViewGroup() {
        // Unlike the Activity, the container is not checked: only a collected one gives null.
        return mViewGroup.get();
    }

    public abstract void destroy(String sceneId);
}
