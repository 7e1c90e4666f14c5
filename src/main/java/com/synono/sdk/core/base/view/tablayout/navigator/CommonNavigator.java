/*
 * Lays out the adapter's title views in a horizontal LinearLayout and stacks the adapter's
 * indicator view over it in the same frame. onPageSelected tells each title whether it is selected
 * and hands the selected title view to the indicator. Every layout pass invalidates the indicator,
 * so it redraws from the titles' new bounds. setAdjustMode must be called before setAdapter,
 * because the layout params are chosen only while the titles are being added.
 */
package com.synono.sdk.core.base.view.tablayout.navigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.synono.sdk.core.base.view.tablayout.abs.CommonNavigatorAdapter;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerIndicator;
import com.synono.sdk.core.base.view.tablayout.abs.IPagerTitleView;

/**
 * A row of tab titles from the adapter with the adapter's indicator drawn over it.
 */
public class CommonNavigator extends FrameLayout {

    /**
     * Created once in the constructor and added again on each setAdapter call.
     */
    private final LinearLayout mTitleContainer;
    private boolean mAdjustMode;
    private IPagerIndicator mIndicator;

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * true: the titles share the width equally; false: each title is as wide as its text.
     */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Clears both the frame and the title row, so a second setAdapter call rebuilds everything
        // instead of stacking duplicates.
        removeAllViews();
        mTitleContainer.removeAllViews();
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each title view must be a View; otherwise the cast below throws ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Zero width with weight 1 splits the row equally; for example, three tabs in a 900px
            // row get 300px each.
            LinearLayout.LayoutParams lp = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView((View) adapter.getTitleView(getContext(), i), lp);
        }
        mIndicator = adapter.getIndicator(getContext());
        if (mIndicator != null) {
            // Added after the title row, so it is drawn on top of the titles.
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageSelected(int index) {
        // Only the child at position index is told true; an index outside the range leaves no
        // title selected.
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            ((IPagerTitleView) mTitleContainer.getChildAt(i)).onPageSelectedChanged(i == index);
        }
        if (mIndicator != null) {
            // getChildAt returns null for an out-of-range index, and LinePagerIndicator's onDraw
            // then draws nothing.
            mIndicator.onPageSelected(index, mTitleContainer.getChildAt(index));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A title's size changes with its selection, so the indicator must follow.
        if (mIndicator != null) {
            ((View) mIndicator).invalidate();
        }
    }
}
