/*
 * Holds the video view given at construction and, on each report, logs the type, stage and flags
 * with the view's position and duration as they are at that moment.
 */
package com.qq.e.comm.plugin.splash;

import com.qq.e.comm.plugin.video.view.TextureVideoView;
import com.qq.e.comm.util.GDTLogger;

/**
 * Reports the splash video's playback (type 0 progress, 2 error, 3 before a click) with where it
 * was. There is no stat server here, so the report is logged.
 */
class SplashVideoReporter {

    private final TextureVideoView mVideoView;

    SplashVideoReporter(SplashAdData data, TextureVideoView videoView) {
        mVideoView = videoView;
    }

    void report(int type, int playStage, boolean replayed, boolean skipped) {
        // The view is used without a null check, so the constructor must get a non-null one.
        GDTLogger.d("splash video report " + type + " stage " + playStage + " at " + mVideoView.getCurrentPosition()
                + " of " + mVideoView.getDuration() + " ms, replayed " + replayed + ", skipped " + skipped);
    }
}
