package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.synono.sdk.stub.StubAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the GDT ad SDK's reward video: the placeholder plays full screen for 15 s; played
 * to its end it reports completion and the reward; "×" closes it at any time.
 */
public class RewardVideoAD {

    /**
     * Every placeholder video lasts this fixed 15 s, whereas the GDT SDK's videos run for their
     * own lengths.
     */
    public static final long VIDEO_MS = 15000;

    private final Activity mActivity;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(() -> {
            // StubAdView.hasAd decides whether the position has an ad; the GDT SDK asks its server
            // instead.
            if (!StubAdView.hasAd(mPosId)) {
                mListener.onError(AdError.noAD());
                return;
            }
            mListener.onADLoad();
            mHandler.post(mListener::onVideoCached);
        });
    }

    public void showAD() {
        mHandler.post(() -> {
            Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setCancelable(false);
            dialog.setContentView(new StubAdView(mActivity, "×", v -> mListener.onADClick(), v -> {
                mHandler.removeCallbacksAndMessages(null);
                dialog.dismiss();
                mListener.onADClose();
            }));
            dialog.show();
            mListener.onADShow();
            mListener.onADExpose();
            mHandler.postDelayed(() -> {
                mListener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", UUID.randomUUID().toString());
                mListener.onReward(reward);
            }, VIDEO_MS);
        });
    }
}
