/*
 * Hosts one CommonNavigator that fills the frame and forwards page indices to it.
 * FragmentContainerHelper calls onPageSelected on each attached indicator when the shown page
 * changes.
 */
package com.synono.sdk.core.base.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.synono.sdk.core.base.view.tablayout.navigator.CommonNavigator;

/**
 * The tab bar's frame; it shows its navigator and passes the selected page on to it.
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        // Removes the previous navigator's view, so at most one is ever shown. A null navigator
        // leaves the frame empty and turns onPageSelected into a no-op.
        removeAllViews();
        mNavigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageSelected(int index) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(index);
        }
    }
}
