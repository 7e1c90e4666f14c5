package com.qq.e.comm.plugin.stat;

/**
 * STAND-IN for the GDT SDK's stat of a duration; it serves the dispatch code, whose bodies are
 * hidden, so it does not run here.
 */
public class DurationEvent extends StatEvent {

    private StatParams mParams;
    private long mDuration;

    public DurationEvent(int id) {
        super(id);
    }

    public void setParams(StatParams params) {
        mParams = params;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    @Override
    public String toString() {
        return mId + " " + mDuration + " ms " + mParams;
    }
}
