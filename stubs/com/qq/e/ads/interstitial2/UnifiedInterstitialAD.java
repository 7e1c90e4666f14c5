package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import com.qq.e.comm.util.AdError;
import com.synono.sdk.stub.StubAdView;

/**
 * STAND-IN for the GDT ad SDK's interstitial: the placeholder in a 280x240 dp dialog over the
 * Activity; "×" closes it.
 */
public class UnifiedInterstitialAD {

    private final Activity mActivity;
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Dialog mDialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * The real interstitial requests its ad from a server; this stub fetches nothing, and
     * StubAdView.hasAd on the position id alone decides.
     */
    public void loadAD() {
        mHandler.post(() -> {
            if (!StubAdView.hasAd(mPosId)) {
                mListener.onNoAD(AdError.noAD());
                return;
            }
            mListener.onADReceive();
            mListener.onRenderSuccess();
        });
    }

    public void show() {
        mHandler.post(() -> {
            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(false);
            mDialog.setContentView(new StubAdView(mActivity, "×", v -> mListener.onADClicked(), v -> {
                mDialog.dismiss();
                mListener.onADClosed();
            }), new ViewGroup.LayoutParams(StubAdView.dp(mActivity, 280), StubAdView.dp(mActivity, 240)));
            mDialog.show();
            mListener.onADOpened();
            mListener.onADExposure();
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
