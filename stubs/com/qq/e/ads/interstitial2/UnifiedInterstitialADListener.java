package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * STAND-IN for the GDT ad SDK's interstitial callbacks.
 */
public interface UnifiedInterstitialADListener {

    void onADReceive();

    void onNoAD(AdError adError);

    void onRenderSuccess();

    void onRenderFail();

    void onVideoCached();

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onADLeftApplication();
}
