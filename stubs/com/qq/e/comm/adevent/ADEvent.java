package com.qq.e.comm.adevent;

/**
 * STAND-IN for the GDT ad SDK's event that its plugin code sends to the public ad classes: a type
 * and its values.
 */
public class ADEvent {

    private final int mType;
    private final Object[] mParas;

    public ADEvent(int type, Object... paras) {
        mType = type;
        mParas = paras;
    }

    public int getType() {
        return mType;
    }

    public Object[] getParas() {
        return mParas;
    }
}
