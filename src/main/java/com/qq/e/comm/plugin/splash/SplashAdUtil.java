/*
 * Gives a fixed fade-in length for the splash code in this package.
 */
package com.qq.e.comm.plugin.splash;

class SplashAdUtil {

    /**
     * How long a video creative fades in, in ms.
     */
    static long getFadeInDuration() {
        return 300;
    }
}
