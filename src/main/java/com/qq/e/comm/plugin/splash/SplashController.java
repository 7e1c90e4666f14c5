/*
 * Links one SplashAdData to a SplashAdPresenter and turns the presenter's callbacks into listener
 * events and a once-a-second countdown on the main looper. show() builds both objects and calls
 * attach and then prepare. From then on the presenter calls back here for the creative's paths and
 * for present, exposure, click, error and zoom-out close. tick() reschedules itself through
 * mHandler. dismiss() cancels every pending tick, resets the presenter and empties the container,
 * and it returns at once while isInvalid() is true.
 */
package com.qq.e.comm.plugin.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.plugin.error.AdErrorInfo;
import com.qq.e.comm.plugin.model.PreloadAdInfo;
import com.qq.e.comm.plugin.splash.base.SplashEvents;
import com.qq.e.comm.plugin.splash.base.SplashPresenter;

import java.io.File;

/**
 * The splash's public entry, which GDT's SplashAD hands the showing to: it builds the SplashAdData
 * and runs a SplashAdPresenter (attach, then prepare, which runs it). From the first exposure it
 * counts the time left down each second on the cover; at 0 or on skip the splash leaves the
 * container. What happens goes to the ad listener as ADEvents of the types below (9, the end of
 * the zoom-out video, the presenter sends itself).
 */
public class SplashController implements SplashPresenter.Listener {

    public static final int EVENT_NO_AD = 1;
    public static final int EVENT_PRESENT = 2;
    public static final int EVENT_EXPOSURE = 3;
    public static final int EVENT_TICK = 4;
    public static final int EVENT_CLICKED = 5;
    public static final int EVENT_DISMISSED = 6;

    private static final long TICK_MS = 1000;

    final SplashAdPresenter mPresenter = new SplashAdPresenter();
    final SplashAdData mData;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final File mImage;
    private final String mVideoPath;
    /**
     * Set on the first exposure, so later exposures do not start a second countdown.
     */
    private boolean mCounting;

    private SplashController(SplashAdData data, File image, String videoPath) {
        mData = data;
        mImage = image;
        mVideoPath = videoPath;
    }

    /**
     * Shows the creative, the image file or, when videoPath is given, that video (falling back to
     * the image), in the container for timeLeft ms. Call on the main thread.
     */
    public static SplashController show(Context context, ViewGroup container, File image, String videoPath,
            long timeLeft, ADListener listener) {
        // The ad info records the image path and whether a video path was given.
        PreloadAdInfo adInfo = new PreloadAdInfo(image.getPath(), videoPath != null);
        SplashController controller = new SplashController(
                new SplashAdData(context, container, adInfo, timeLeft, listener), image, videoPath);
        controller.mPresenter.attach(controller.mData, controller);
        controller.mPresenter.prepare();
        return controller;
    }

    @Override
    public String getVideoPath() {
        return mVideoPath;
    }

    @Override
    public File getImageFile() {
        return mImage;
    }

    @Override
    public void onPresent() {
        send(EVENT_PRESENT);
    }

    @Override
    public void onExposure() {
        // An image is present once it is bound; a video reports its start itself.
        if (!mData.videoMode.get()) {
            send(EVENT_PRESENT);
        }
        send(EVENT_EXPOSURE);
        if (!mCounting) {
            mCounting = true;
            tick(mData.getTimeLeft());
        }
    }

    @Override
    public void onClick(SplashEvents.ClickInfo info) {
        // Code 2 is handled as a skip and dismisses the splash; every other code is sent as a
        // click.
        if (info.code == 2) {
            dismiss();
        } else {
            send(EVENT_CLICKED);
        }
    }

    @Override
    public void onError(AdErrorInfo error) {
        send(EVENT_NO_AD, error.getErrorCode());
    }

    @Override
    public void onZoomOutClose() {
        dismiss();
    }

    /**
     * Traced with 2500 ms, it sends ticks of 2500, 1500, 500 and then 0, and dismisses on the 0
     * tick. The max() clamps 500 - 1000 to 0, so the last tick before dismiss is always 0.
     */
    private void tick(long left) {
        mPresenter.postShow(left);
        send(EVENT_TICK, left);
        if (left <= 0) {
            dismiss();
        } else {
            mHandler.postDelayed(() -> tick(Math.max(0, left - TICK_MS)), TICK_MS);
        }
    }

    private void dismiss() {
        if (mPresenter.isInvalid()) {
            return;
        }
        // Pending ticks are removed before the reset, so no tick runs on a splash that has been
        // dismissed. The handler belongs to this controller alone.
        mHandler.removeCallbacksAndMessages(null);
        mPresenter.reset();
        mData.adContainer.removeAllViews();
        send(EVENT_DISMISSED);
    }

    /**
     * Called with only a type, it sends an ADEvent with an empty parameter array; with a null
     * listener, the event is dropped.
     */
    private void send(int type, Object... paras) {
        if (mData.adListener != null) {
            mData.adListener.onADEvent(new ADEvent(type, paras));
        }
    }
}
