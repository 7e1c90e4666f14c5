package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.synono.sdk.stub.StubAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the GDT ad SDK's native express (template) ad request: it answers with the asked
 * number of placeholder ad views.
 */
public class NativeExpressAD {

    private final Activity mActivity;
    private final String mPosId;
    private final NativeExpressADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Activity activity, ADSize adSize, String posId, NativeExpressADListener listener) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    /**
     * Kept only: the placeholder ads are images.
     */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    /**
     * The real request asks an ad server; this stub asks none, so the position id alone decides
     * and the answer holds exactly count placeholder views.
     */
    public void loadAD(int count) {
        mHandler.post(() -> {
            if (!StubAdView.hasAd(mPosId)) {
                mListener.onNoAD(AdError.noAD());
                return;
            }
            List<NativeExpressADView> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeExpressADView(mActivity, mListener));
            }
            mListener.onADLoaded(ads);
        });
    }

    public interface NativeExpressADListener {

        void onADLoaded(List<NativeExpressADView> adList);

        void onNoAD(AdError adError);

        void onRenderSuccess(NativeExpressADView adView);

        void onRenderFail(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADOpenOverlay(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);
    }
}
