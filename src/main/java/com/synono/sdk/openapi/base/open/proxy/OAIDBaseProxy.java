/*
 * Contract for supplying the OAID, whether the device supports it, and an error code.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.content.Context;

/**
 * The device's OAID.
 */
public interface OAIDBaseProxy {

    void initOAID(Context context);

    String getOAID();

    boolean isSupportOaid();

    int getErrorCode();
}
