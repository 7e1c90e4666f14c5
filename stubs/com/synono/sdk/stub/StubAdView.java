package com.synono.sdk.stub;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * STAND-IN part shared by the ad network stand-ins (for the views of the real networks' ads): the
 * placeholder every stand-in ad shows, a solid block with the word "AD" (a click on it is a click
 * on the ad) and a close control in its corner.
 */
public class StubAdView extends FrameLayout {

    public static final String TAG_AD = "stub_ad";
    public static final String TAG_CLOSE = "stub_ad_close";

    public final TextView mClose;

    public StubAdView(Context context, String closeText, OnClickListener onClick, OnClickListener onClose) {
        super(context);
        TextView block = new TextView(context);
        block.setTag(TAG_AD);
        block.setText("AD");
        block.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        block.setTypeface(Typeface.DEFAULT_BOLD);
        block.setTextColor(Color.WHITE);
        block.setGravity(Gravity.CENTER);
        block.setBackgroundColor(0xFFE65100);
        block.setOnClickListener(onClick);
        addView(block, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mClose = new TextView(context);
        mClose.setTag(TAG_CLOSE);
        mClose.setText(closeText);
        mClose.setTextColor(Color.WHITE);
        mClose.setBackgroundColor(0xCC000000);
        mClose.setPadding(dp(context, 10), dp(context, 4), dp(context, 10), dp(context, 4));
        mClose.setOnClickListener(onClose);
        addView(mClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The networks here take numeric position ids: an empty or non-numeric one has no ad.
     */
    public static boolean hasAd(String posId) {
        return posId != null && posId.matches("\\d+");
    }
}
