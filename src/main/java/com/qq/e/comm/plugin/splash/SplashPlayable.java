/*
 * Keeps only the video view it is handed; start logs the count down it gets and starts that view
 * unless it is already playing, so a second start call changes nothing.
 */
package com.qq.e.comm.plugin.splash;

import android.content.Context;

import com.qq.e.comm.plugin.model.PreloadAdInfo;
import com.qq.e.comm.plugin.video.view.TextureVideoView;
import com.qq.e.comm.util.GDTLogger;

/**
 * Takes the splash video over when the splash hands it on (startPlay): it keeps playing.
 */
class SplashPlayable {

    private final TextureVideoView mVideoView;

    SplashPlayable(Context context, PreloadAdInfo adInfo, TextureVideoView videoView, Object loadParams) {
        mVideoView = videoView;
    }

    void start(String countDown) {
        GDTLogger.d("splash video handed on, count down " + countDown);
        // A null view is skipped.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.play();
        }
    }
}
