/*
 * Static glue between the host's views and a Callback: the container check rejects only null,
 * applyConfig does nothing, and the bind methods set click listeners that forward a fixed or
 * id-based code to callback.onClick, which Callback inherits from SplashAdListener.
 */
package com.qq.e.comm.plugin.splash;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.plugin.splash.cover.SplashAdComponent;
import com.qq.e.comm.plugin.stat.StatContext;

import org.json.JSONObject;

class SplashViewHelper {

    /**
     * The splash's callbacks: cover clicks and the video's steps.
     */
    interface Callback extends SplashAdComponent.SplashAdListener {

        void onVideoStart();

        void onVideoStateChanged(boolean started, int error);

        void onVideoPause();

        void onVideoResume();

        void onVideoComplete();
    }

    static boolean isContainerReady(ViewGroup container) {
        return container != null;
    }

    /**
     * The splash settings a server may send; none are sent here, so there is nothing to apply.
     */
    static void applyConfig(JSONObject config) {
    }

    /**
     * The host's own skip view, when it gives one, skips the splash (code 2).
     */
    static void bindViews(ViewGroup region, View skipView, Callback callback, StatContext stat) {
        if (skipView != null) {
            // setOnClickListener replaces any listener the view had; callback must be non-null, as
            // the lambda calls it unchecked.
            skipView.setOnClickListener(v -> callback.onClick(2));
        }
    }

    /**
     * A click on the host's extra view reports the view's id as its code, as the creative's own
     * views do.
     */
    static void bindExtraView(View extraView, Callback callback) {
        if (extraView != null) {
            // A view without an id reports View.NO_ID, which is -1.
            extraView.setOnClickListener(v -> callback.onClick(v.getId()));
        }
    }
}
