package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.synono.sdk.stub.StubAdView;

/**
 * STAND-IN for the GDT ad SDK's banner: a 320x50 dp placeholder, exposed once it is loaded and on
 * screen; "×" closes it (the host decides what then happens to the view).
 */
public class UnifiedBannerView extends FrameLayout {

    private final String mPosId;
    private final UnifiedBannerADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLoaded;
    private boolean mExposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mPosId = posId;
        mListener = listener;
    }

    /**
     * The real banner requests a creative from its ad server; this stub fetches nothing, and
     * StubAdView.hasAd on the position id alone decides.
     */
    public void loadAD() {
        mHandler.post(() -> {
            if (!StubAdView.hasAd(mPosId)) {
                mListener.onNoAD(AdError.noAD());
                return;
            }
            removeAllViews();
            addView(new StubAdView(getContext(), "×", v -> mListener.onADClicked(), v -> mListener.onADClosed()),
                    new LayoutParams(StubAdView.dp(getContext(), 320), StubAdView.dp(getContext(), 50)));
            mLoaded = true;
            mExposed = false;
            mListener.onADReceive();
            exposeIfShown();
        });
    }

    /**
     * The real banner rotates its creatives at this interval; the placeholder has only one.
     */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        mLoaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.post(this::exposeIfShown);
    }

    private void exposeIfShown() {
        if (mLoaded && !mExposed && isAttachedToWindow()) {
            mExposed = true;
            mListener.onADExposure();
        }
    }
}
