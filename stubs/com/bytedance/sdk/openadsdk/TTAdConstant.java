package com.bytedance.sdk.openadsdk;

/**
 * STAND-IN for the Pangle (TT) ad SDK's constants.
 */
public interface TTAdConstant {

    /**
     * An ad whose click downloads an app.
     */
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
