package com.qq.e.comm.plugin.stat;

/**
 * STAND-IN for the GDT SDK's extra values of a stat event; it serves the dispatch code, whose
 * bodies are hidden, so it does not run here.
 */
public class StatExtra {

    private final StatParams mParams;
    private int mX;
    private int mY;

    public StatExtra(StatParams params) {
        mParams = params;
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    @Override
    public String toString() {
        return mParams + " at " + mX + "," + mY;
    }
}
