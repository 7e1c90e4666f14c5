/*
 * Keeps the one SDKGlobalListener that other SDK code reads through getInnerSDKGlobalListener. The
 * helper is created lazily by getInstance. The listener lives in a volatile field, so a listener
 * set on any thread is seen by readers on others, and it stays null until something sets it.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;

public class SDKGlobalListenerHelper {

    public volatile static SDKGlobalListenerHelper helper;

    private volatile SDKGlobalListener mInnerSDKGlobalListener;

    public static SDKGlobalListenerHelper getInstance() {
        if (helper == null) {
            synchronized (SDKGlobalListenerHelper.class) {
                // Checked again under the class lock, so only the first of several racing callers
                // creates the helper.
                if (helper == null) {
                    helper = new SDKGlobalListenerHelper();
                }
            }
        }
        return helper;
    }

    public SDKGlobalListener getInnerSDKGlobalListener() {
        return mInnerSDKGlobalListener;
    }

    public void setInnerSDKGlobalListener(SDKGlobalListener listener) {
        mInnerSDKGlobalListener = listener;
    }
}
