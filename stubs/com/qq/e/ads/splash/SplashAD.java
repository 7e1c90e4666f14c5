package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.synono.sdk.stub.StubAdView;

/**
 * STAND-IN for the GDT ad SDK's splash ad: the placeholder fills the container and counts down
 * 5 s; at 0, or on "Skip", it leaves the container and the ad is dismissed.
 */
public class SplashAD {

    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;

    private final Activity mActivity;
    private final String mPosId;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private StubAdView mView;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        mHandler.post(() -> {
            if (!StubAdView.hasAd(mPosId)) {
                mListener.onNoAD(AdError.noAD());
                return;
            }
            mListener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            mView = new StubAdView(mActivity, "", v -> mListener.onADClicked(), v -> dismiss());
            container.removeAllViews();
            container.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mListener.onADPresent();
            mListener.onADExposure();
            tick(SHOW_MS);
        });
    }

    private void tick(long left) {
        mView.mClose.setText("Skip " + left / TICK_MS);
        mListener.onADTick(left);
        if (left == 0) {
            dismiss();
        } else {
            mHandler.postDelayed(() -> tick(left - TICK_MS), TICK_MS);
        }
    }

    private void dismiss() {
        if (mView.getParent() == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        ((ViewGroup) mView.getParent()).removeView(mView);
        mListener.onADDismissed();
    }
}
