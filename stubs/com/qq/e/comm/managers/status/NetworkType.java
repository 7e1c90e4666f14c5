package com.qq.e.comm.managers.status;

/**
 * STAND-IN for the GDT SDK's network types, with their codes; it serves the dispatch code, whose
 * bodies are hidden, so it does not run here.
 */
public enum NetworkType {
    UNKNOWN(0), WIFI(1), MOBILE(2);

    private final int mConnValue;

    NetworkType(int connValue) {
        mConnValue = connValue;
    }

    public int getConnValue() {
        return mConnValue;
    }
}
