package com.qq.e.comm.adevent;

/**
 * STAND-IN for the GDT ad SDK's receiver of its plugin code's events.
 */
public interface ADListener {

    void onADEvent(ADEvent event);
}
