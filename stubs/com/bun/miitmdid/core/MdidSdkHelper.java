package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;

import java.util.UUID;

/**
 * STAND-IN for the MSA OAID SDK's device service: the device supports OAID and has one id, made
 * on the first call and kept for the install.
 */
public class MdidSdkHelper {

    /**
     * Answers through the listener before it returns; 0 is success.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("stub_msa_oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            // Unlike the real SDK, whose OAID comes from the device, this is a saved random UUID.
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        listener.OnSupport(true, () -> id);
        return 0;
    }
}
