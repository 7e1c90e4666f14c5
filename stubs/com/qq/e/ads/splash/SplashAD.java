package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.plugin.splash.SplashController;
import com.qq.e.comm.util.AdError;
import com.synono.sdk.stub.StubAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the GDT ad SDK's splash ad: a load answers with a placeholder creative (a small
 * solid orange PNG), and, for a position id ending in 9, a video creative too (a file path that the
 * media player is given), and, as GDT's public classes do, the showing is handed to the GDT
 * plugin's splash code (SplashController), whose events reach the listener. It shows for 5 s.
 */
public class SplashAD {

    private static final long SHOW_MS = 5000;

    private final Activity mActivity;
    private final String mPosId;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * fetchDelay is ignored in this stub, unlike GDT's SplashAD, which takes it as the time limit
     * for fetching the ad.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        mActivity = activity;
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        mHandler.post(() -> {
            File creative = new File(mActivity.getCacheDir(), "gdt_splash_placeholder.png");
            if (!StubAdView.hasAd(mPosId) || !writePlaceholder(creative)) {
                mListener.onNoAD(AdError.noAD());
                return;
            }
            mListener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            String video = mPosId.endsWith("9") ? new File(mActivity.getCacheDir(), "gdt_splash.mp4").getPath() : null;
            SplashController.show(mActivity, container, creative, video, SHOW_MS, this::onADEvent);
        });
    }

    private static boolean writePlaceholder(File file) {
        Bitmap block = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        block.eraseColor(0xFFE65100);
        try (OutputStream out = new FileOutputStream(file)) {
            return block.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private void onADEvent(ADEvent event) {
        switch (event.getType()) {
            case SplashController.EVENT_NO_AD:
                mListener.onNoAD(new AdError((Integer) event.getParas()[0], "开屏广告展示失败"));
                break;
            case SplashController.EVENT_PRESENT:
                mListener.onADPresent();
                break;
            case SplashController.EVENT_EXPOSURE:
                mListener.onADExposure();
                break;
            case SplashController.EVENT_TICK:
                mListener.onADTick((Long) event.getParas()[0]);
                break;
            case SplashController.EVENT_CLICKED:
                mListener.onADClicked();
                break;
            case SplashController.EVENT_DISMISSED:
                mListener.onADDismissed();
                break;
            default:
                break;
        }
    }
}
