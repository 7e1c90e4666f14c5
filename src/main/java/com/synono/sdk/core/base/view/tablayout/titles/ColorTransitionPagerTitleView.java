/*
 * A TextView tab title that stores a normal and a selected colour and text size. It applies the
 * pair that matches its selection whenever one of these values or the selection changes.
 */
package com.synono.sdk.core.base.view.tablayout.titles;

import android.content.Context;
import android.widget.TextView;

import com.synono.sdk.core.base.view.tablayout.abs.IPagerTitleView;

/**
 * A tab title whose colour and text size (sp) follow its selection.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    /**
     * Starts false, so the normal values show until the first onPageSelectedChanged.
     */
    private boolean mSelected;
    private int mNormalColor;
    private int mSelectedColor;
    private float mNormalTextSize;
    private float mSelectedTextSize;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    public void setNormalColor(int color) {
        mNormalColor = color;
        apply();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        apply();
    }

    public void setNormalTextSize(float size) {
        mNormalTextSize = size;
        apply();
    }

    public void setSelectedTextSize(float size) {
        mSelectedTextSize = size;
        apply();
    }

    @Override
    public void onPageSelectedChanged(boolean selected) {
        mSelected = selected;
        apply();
    }

    private void apply() {
        int color = mSelected ? mSelectedColor : mNormalColor;
        float size = mSelected ? mSelectedTextSize : mNormalTextSize;
        // 0 counts as unset, so a colour of 0 is never applied and the TextView keeps its previous
        // colour.
        if (color != 0) {
            setTextColor(color);
        }
        // A size of 0 or below counts as unset and keeps the current size; setTextSize(float)
        // reads the value as sp.
        if (size > 0) {
            setTextSize(size);
        }
    }
}
