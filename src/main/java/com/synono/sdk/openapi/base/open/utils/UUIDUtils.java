/*
 * Gives a random per-install id that is created on first use and then read back from the SDK's
 * preferences.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class UUIDUtils {

    private static final String KEY_UUID = "jy_sdk_uuid";

    /**
     * The device's id for this install: generated once, then kept in SPUtils.
     */
    public static synchronized String getUUID(Context context) {
        SPUtils sp = SPUtils.getInstance(context);
        String uuid = sp.getString(KEY_UUID, "");
        // With no usable context at all, the read gives "" and the write does nothing, so every
        // such call returns a fresh random id; the synchronized method keeps two threads from each
        // creating their own id on first use.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.putString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
