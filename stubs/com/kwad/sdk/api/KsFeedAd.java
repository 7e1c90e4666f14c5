package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's feed (template) ad (StandInLoadManager makes it).
 */
public interface KsFeedAd {

    View getFeedView(Context context);

    void setAdInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
