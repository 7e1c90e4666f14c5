/*
 * Two static factories: one wraps the ad data and click listener in a SplashCoverView as the
 * cover, the other builds a fresh ImageView holding an oval GradientDrawable as the ad's mark.
 */
package com.qq.e.comm.plugin.splash.cover;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.qq.e.comm.plugin.splash.SplashAdData;

public class SplashViewBuilder {

    public static SplashAdComponent createSplashAdView(SplashAdData data, SplashAdComponent.SplashAdListener listener) {
        return new SplashCoverView(data, listener);
    }

    /**
     * The ad's mark: a plain dark dot.
     */
    public static ImageView createLogoView(Context context) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // ARGB: alpha 0xCC, 204 of 255, leaves the dot slightly see-through.
        dot.setColor(0xCC333333);
        ImageView logo = new ImageView(context);
        logo.setImageDrawable(dot);
        return logo;
    }
}
