package com.qq.e.comm.plugin.action;

import android.view.View;

import com.qq.e.comm.plugin.action.handler.ActionHandler;

/**
 * STAND-IN for the GDT SDK's registry of touch action handlers by view. Nothing registers one
 * here, so no view has a handler.
 */
public class ActionManager {

    private static volatile ActionManager sInstance;

    public static ActionManager getInstance() {
        if (sInstance == null) {
            synchronized (ActionManager.class) {
                if (sInstance == null) {
                    sInstance = new ActionManager();
                }
            }
        }
        return sInstance;
    }

    public ActionHandler getHandler(View view) {
        return null;
    }
}
