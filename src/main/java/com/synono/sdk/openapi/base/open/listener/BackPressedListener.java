/*
 * Told whether the SDK took a back press.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface BackPressedListener {

    /**
     * @param handled true when the SDK used the back press (the game should then ignore it)
     */
    void handleBackPressed(boolean handled);
}
