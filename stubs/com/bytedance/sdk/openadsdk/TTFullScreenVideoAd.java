package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * STAND-IN for the Pangle (TT) ad SDK's full-screen video (StandInAdNative makes it).
 */
public interface TTFullScreenVideoAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
