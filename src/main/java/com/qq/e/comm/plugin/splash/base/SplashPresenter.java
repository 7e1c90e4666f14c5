/*
 * A presenter takes its data and Listener through attach and starts with prepare; the Listener
 * gives the cached video path and image file and hears showing, exposure, clicks, errors, zoom-out
 * close and video steps. StateHolder forwards each of these to whatever listener it holds at the
 * moment of the call, so one can be swapped or cleared without the presenter checking.
 */
package com.qq.e.comm.plugin.splash.base;

import com.qq.e.comm.plugin.error.AdErrorInfo;

import java.io.File;

/**
 * Shows one splash ad of data type T and reports to its Listener through a StateHolder.
 */
public interface SplashPresenter<T> {

    void attach(T data, Listener listener);

    void prepare();

    /**
     * The showing's owner: gives the cached creative and hears what happens to the ad.
     */
    interface Listener {

        String getVideoPath();

        File getImageFile();

        void onPresent();

        void onExposure();

        void onClick(SplashEvents.ClickInfo info);

        void onError(AdErrorInfo error);

        void onZoomOutClose();

        /**
         * Default no-ops, so a listener overrides only the video steps it needs.
         */
        default void onVideoStart() {
        }

        default void onVideoResume() {
        }
    }

    /**
     * Passes each notification on to the listener while one is set.
     */
    class StateHolder {

        /**
         * Public and settable at any time; while it is null the getters give null and
         * notifications are dropped.
         */
        public Listener listener;

        public String getVideoPath() {
            return listener != null ? listener.getVideoPath() : null;
        }

        public File getImageFile() {
            return listener != null ? listener.getImageFile() : null;
        }

        public void notifyPresent() {
            if (listener != null) {
                listener.onPresent();
            }
        }

        public void notifyExposure() {
            if (listener != null) {
                listener.onExposure();
            }
        }

        public void notifyClick(SplashEvents.ClickInfo info) {
            if (listener != null) {
                listener.onClick(info);
            }
        }

        public void notifyError(AdErrorInfo error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        public void notifyZoomOutClose() {
            if (listener != null) {
                listener.onZoomOutClose();
            }
        }

        public void notifyVideoStart() {
            if (listener != null) {
                listener.onVideoStart();
            }
        }

        public void notifyVideoResume() {
            if (listener != null) {
                listener.onVideoResume();
            }
        }
    }
}
