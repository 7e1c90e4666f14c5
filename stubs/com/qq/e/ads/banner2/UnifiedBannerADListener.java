package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/**
 * STAND-IN for the GDT ad SDK's banner callbacks.
 */
public interface UnifiedBannerADListener {

    void onADReceive();

    void onNoAD(AdError adError);

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onADOpenOverlay();

    void onADCloseOverlay();

    void onADLeftApplication();
}
