package com.synono.sdk.stub;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * STAND-IN part shared by the TT and KS stand-ins (for the players of the real networks' video
 * ads): the placeholder plays full screen for 15 s and then reports its end; "×" closes it at any
 * time, telling how much of the video was left.
 */
public class StubVideo {

    public static final long VIDEO_MS = 15000;

    public interface Events {
        void onShow();

        void onClick();

        void onEnd();

        void onClose(long leftMs);
    }

    public static void play(Activity activity, Events events) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            long end = SystemClock.uptimeMillis() + VIDEO_MS;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(new StubAdView(activity, "×", v -> events.onClick(), v -> {
                handler.removeCallbacksAndMessages(null);
                dialog.dismiss();
                events.onClose(Math.max(0, end - SystemClock.uptimeMillis()));
            }));
            dialog.show();
            events.onShow();
            handler.postDelayed(events::onEnd, VIDEO_MS);
        });
    }
}
