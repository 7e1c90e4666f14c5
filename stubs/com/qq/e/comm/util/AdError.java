package com.qq.e.comm.util;

/**
 * STAND-IN for the GDT ad SDK's error of a request.
 */
public class AdError {

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    /**
     * The answer when the network has no ad for the position.
     */
    public static AdError noAD() {
        return new AdError(5004, "没有匹配的广告");
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
