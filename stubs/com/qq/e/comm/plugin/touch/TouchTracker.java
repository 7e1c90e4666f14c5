package com.qq.e.comm.plugin.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * STAND-IN for the GDT SDK's recorder of the touches on an ad, kept for its reports; no report is
 * sent here, so nothing is kept.
 */
public class TouchTracker {

    public TouchTracker(Context context, boolean enabled) {
    }

    public void track(MotionEvent event) {
    }
}
