package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/**
 * STAND-IN for the Pangle (TT) ad SDK's express (template) ad: banner, interstitial and native
 * express alike (StandInAdNative makes it).
 */
public interface TTNativeExpressAd {

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setSlideIntervalTime(int intervalMs);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    void render();

    void showInteractionExpressAd(Activity activity);

    void destroy();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * An interstitial's listener: it also hears the ad's dismissal.
     */
    interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
