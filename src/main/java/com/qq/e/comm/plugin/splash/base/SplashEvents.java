/*
 * Holds the splash's event types; ClickInfo is a plain mutable record whose fields read 0 and
 * false until they are set.
 */
package com.qq.e.comm.plugin.splash.base;

public class SplashEvents {

    /**
     * A click on the splash: its code (1 image, 5 video or vertical container, 2 skip, 8 video
     * widget, 9 video end), whether the video had completed, and whether a zoom-out was ready.
     */
    public static class ClickInfo {
        public int code;
        public int videoComplete;
        public boolean zoomOutReady;
    }
}
