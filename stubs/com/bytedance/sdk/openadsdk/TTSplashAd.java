package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * STAND-IN for the Pangle (TT) ad SDK's splash ad (StandInAdNative makes it).
 */
public interface TTSplashAd {

    void setSplashInteractionListener(AdInteractionListener listener);

    View getSplashView();

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
