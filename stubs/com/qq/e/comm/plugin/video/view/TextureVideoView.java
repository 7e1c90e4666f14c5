package com.qq.e.comm.plugin.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.plugin.model.PreloadAdInfo;
import com.qq.e.comm.plugin.util.MainThreadUtil;

/**
 * STAND-IN for the GDT SDK's video view: plays a file with the platform's MediaPlayer onto its
 * surface and reports the player's steps to its PlayListener. It shows the video as the player
 * sizes it (no scale mode) and takes no options.
 */
public class TextureVideoView extends TextureView {

    public enum ScaleMode {
        CROP, CENTER_CROP
    }

    public enum PlayState {
        IDLE, PLAY, PAUSE, END
    }

    public interface PlayListener {
        void onPlayError(int error, Exception e);

        void onPlayLoading();

        void onPlayReady();

        void onPlayStart();

        void onPlayComplete();

        void onPlayPause();

        void onPlayStop();

        void onBufferEnd();

        void onPlayRelease();

        void onBufferStart();
    }

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private String mPath;
    private PlayListener mListener;
    private PlayState mState = PlayState.IDLE;

    public TextureVideoView(Context context) {
        super(context);
    }

    public void setScaleMode(ScaleMode mode) {
    }

    public void initView() {
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (mPlayer != null) {
                    mPlayer.setSurface(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    public void setAdInfo(PreloadAdInfo adInfo) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setPlayListener(PlayListener listener) {
        mListener = listener;
    }

    public void setVideoPath(String path) {
        mPath = path;
    }

    /**
     * Opens the file on the first call and starts once it is prepared; a later call resumes or,
     * after the end, plays it again. A file that can't be opened reports a play error.
     */
    public void play() {
        if (mPrepared) {
            boolean resumed = mState == PlayState.PAUSE;
            mPlayer.start();
            mState = PlayState.PLAY;
            if (!resumed && mListener != null) {
                mListener.onPlayStart();
            }
            return;
        }
        if (mPlayer != null) {
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mPath);
        } catch (Exception e) {
            MainThreadUtil.post(() -> {
                if (mListener != null) {
                    mListener.onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, e);
                }
            });
            return;
        }
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mListener != null) {
                mListener.onPlayReady();
            }
            play();
        });
        mPlayer.setOnCompletionListener(mp -> {
            mState = PlayState.END;
            if (mListener != null) {
                mListener.onPlayComplete();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            if (mListener != null) {
                mListener.onPlayError(what, null);
            }
            return true;
        });
        if (isAvailable()) {
            mPlayer.setSurface(new Surface(getSurfaceTexture()));
        }
        if (mListener != null) {
            mListener.onPlayLoading();
        }
        mPlayer.prepareAsync();
    }

    public void pause() {
        if (mState == PlayState.PLAY) {
            mPlayer.pause();
            mState = PlayState.PAUSE;
            if (mListener != null) {
                mListener.onPlayPause();
            }
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
            mState = PlayState.IDLE;
            if (mListener != null) {
                mListener.onPlayRelease();
            }
        }
    }

    public PlayState getPlayState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == PlayState.PLAY;
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }
}
