package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.synono.sdk.stub.StubAdView;

/**
 * STAND-IN for the GDT ad SDK's native express ad view: render() draws a placeholder 120 dp
 * high, exposed once it is on screen; "×" closes it and takes it off its parent.
 */
public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRendered;
    private boolean mExposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * An image ad (2 would be a video).
     */
    public AdData getBoundData() {
        return () -> 1;
    }

    /**
     * Kept only: an image ad plays no video.
     */
    public void setMediaListener(NativeExpressMediaListener listener) {
    }

    public void render() {
        mHandler.post(() -> {
            removeAllViews();
            addView(new StubAdView(getContext(), "×", v -> mListener.onADClicked(this), v -> {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                mListener.onADClosed(this);
            }), new LayoutParams(LayoutParams.MATCH_PARENT, StubAdView.dp(getContext(), 120)));
            mRendered = true;
            mListener.onRenderSuccess(this);
            exposeIfShown();
        });
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
        mRendered = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.post(this::exposeIfShown);
    }

    private void exposeIfShown() {
        if (mRendered && !mExposed && isAttachedToWindow()) {
            mExposed = true;
            mListener.onADExposure(this);
        }
    }
}
