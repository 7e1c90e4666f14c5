/*
 * Keeps the state of one splash showing. Context, container and listener are fixed at
 * construction; the public fields are filled and read by other classes while the splash shows; the
 * ad info and duration come from the creator. getTimeLeft() returns the full duration given at
 * construction, not a running count, because mTimeLeft is final.
 */
package com.qq.e.comm.plugin.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.plugin.model.PreloadAdInfo;
import com.qq.e.comm.plugin.stat.StatContext;
import com.qq.e.comm.plugin.touch.TouchTracker;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * One splash showing: where it shows, its creative, its time and the ad listener, and the state the
 * presenter keeps on it. A fetch-and-show is never preloaded.
 */
public class SplashAdData {

    /**
     * Null until prepare() fixes video (true) or image (false).
     */
    public final AtomicReference<Boolean> videoMode = new AtomicReference<>();
    public final AtomicReference<Boolean> verticalType = new AtomicReference<>();
    public final Context context;
    public final ViewGroup adContainer;
    public final ADListener adListener;
    public TouchTracker touchTracker;
    public long bindTime;
    public FrameLayout splashContainer;
    public Object loadParams;
    public JSONObject splashConfig;
    public View skipView;
    public boolean hasExtraView;
    public View extraView;
    public boolean customSkipViewEnabled;
    public View customSkipView;
    /**
     * Package-private and false unless a class in this package sets it; it is read through
     * isZoomOutEnabled().
     */
    boolean zoomOutEnabled;
    private final PreloadAdInfo mAdInfo;
    private final long mTimeLeft;
    /**
     * One StatContext per showing, created with the data and never replaced.
     */
    private final StatContext mStatContext = new StatContext();

    public SplashAdData(Context context, ViewGroup adContainer, PreloadAdInfo adInfo, long timeLeft,
            ADListener adListener) {
        this.context = context;
        this.adContainer = adContainer;
        this.adListener = adListener;
        mAdInfo = adInfo;
        mTimeLeft = timeLeft;
    }

    public PreloadAdInfo getAdInfo() {
        return mAdInfo;
    }

    public boolean isPreload() {
        return false;
    }

    public StatContext getStatContext() {
        return mStatContext;
    }

    public boolean isZoomOutEnabled() {
        return zoomOutEnabled;
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }
}
