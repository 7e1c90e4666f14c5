package com.qq.e.comm.plugin.stat;

/**
 * STAND-IN for the GDT SDK's stat event; it serves the dispatch code, whose bodies are hidden, so
 * it does not run here.
 */
public class StatEvent {

    final int mId;
    StatExtra mExtra;
    int mFlags;

    public StatEvent(int id) {
        mId = id;
    }

    public void setExtra(StatExtra extra) {
        mExtra = extra;
    }

    public void setFlags(int flags) {
        mFlags = flags;
    }

    @Override
    public String toString() {
        return mId + " flags " + mFlags + " " + mExtra;
    }
}
