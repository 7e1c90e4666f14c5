/*
 * Implements OAIDBaseProxy by forwarding every call to the OAIDManager singleton. All users of the
 * plugin therefore share one OAID state, and they see real values only once the callbacks started
 * by initOAID have filled it in.
 */
package com.synono.sdk.oaid.proxy.plugin;

import android.content.Context;

import com.synono.sdk.oaid.manager.OAIDManager;
import com.synono.sdk.openapi.base.open.proxy.OAIDBaseProxy;

public class OAIDPlugin implements OAIDBaseProxy {

    @Override
    public void initOAID(Context context) {
        OAIDManager.getInstance().initOAID(context);
    }

    @Override
    public String getOAID() {
        return OAIDManager.getInstance().getOaid();
    }

    @Override
    public boolean isSupportOaid() {
        return OAIDManager.getInstance().isSupportOaid();
    }

    @Override
    public int getErrorCode() {
        return OAIDManager.getInstance().getErrorCode();
    }
}
