package com.qq.e.comm.plugin.action.handler;

import android.view.MotionEvent;

/**
 * STAND-IN for the GDT SDK's handler of the touches on an ad view.
 */
public interface ActionHandler {

    void onTouchEvent(MotionEvent event, boolean consumed);
}
