package com.kwad.sdk.api;

import android.app.Activity;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's full-screen video (StandInLoadManager makes it).
 */
public interface KsFullScreenVideoAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    boolean isAdEnable();

    void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config);

    interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }
}
