/*
 * A host places getView over the creative, starts it with show and keeps it current through
 * updateTimeLeft, while clicks on its parts come back through SplashAdListener.onClick as integer
 * codes.
 */
package com.qq.e.comm.plugin.splash.cover;

import android.view.View;

/**
 * The splash's cover over the creative: skip button with the time left, logo, video widget.
 */
public interface SplashAdComponent {

    View getView();

    /**
     * Shows the cover with delay ms left before the splash ends.
     */
    void show(long delay);

    void updateTimeLeft(long timeLeft);

    interface SplashAdListener {

        /**
         * A click on the cover, by its code (see SplashEvents.ClickInfo).
         */
        void onClick(int code);
    }
}
