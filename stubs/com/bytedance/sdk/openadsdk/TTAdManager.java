package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * STAND-IN for the Pangle (TT) ad SDK's manager: it makes the object that requests ads.
 */
public interface TTAdManager {

    TTAdNative createAdNative(Context context);
}
