package com.qq.e.comm.plugin.error;

/**
 * STAND-IN for the GDT SDK's error of an ad, by code.
 */
public class AdErrorInfo {

    private final int mErrorCode;

    public AdErrorInfo(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
