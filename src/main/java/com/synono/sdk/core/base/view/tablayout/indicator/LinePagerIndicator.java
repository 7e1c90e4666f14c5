/*
 * Draws a rounded bar under the selected tab. onPageSelected records the index and the title view,
 * then invalidates the view. onDraw reads the title's left and right edges, can narrow them to the
 * measured text width, and paints with the colour chosen by index. Nothing is drawn until a title
 * view and at least one colour have been set.
 */
package com.synono.sdk.core.base.view.tablayout.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.base.view.tablayout.abs.IPagerIndicator;

/**
 * A rounded line under the selected tab, lineHeight high and yOffset above the bottom edge.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMode;
    private float mLineHeight;
    private float mRoundRadius;
    private float mYOffset;
    private int[] mColors = new int[0];
    /**
     * Only chooses the colour; the bar's position comes from mTitleView.
     */
    private int mIndex;
    private View mTitleView;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /**
     * 1: the line is as wide as the title's text; otherwise as wide as the title.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setYOffset(float yOffset) {
        mYOffset = yOffset;
    }

    /**
     * Tab i uses colors[i % colors.length].
     */
    public void setColors(int... colors) {
        mColors = colors;
    }

    @Override
    public void onPageSelected(int index, View titleView) {
        mIndex = index;
        mTitleView = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early before any selection, or when the colour array is empty; an empty array
        // would make the modulo below divide by zero.
        if (mTitleView == null || mColors.length == 0) {
            return;
        }
        // This view and the title row both fill the same CommonNavigator frame, so the title's
        // coordinates match this view's.
        float left = mTitleView.getLeft();
        float right = mTitleView.getRight();
        if (mMode == 1 && mTitleView instanceof TextView) {
            TextView title = (TextView) mTitleView;
            float textWidth = title.getPaint().measureText(title.getText().toString());
            // Example: a title spanning 100..300 with 80px of text gives a center of 200, so the
            // bar runs from 160 to 240.
            float center = (left + right) / 2;
            left = center - textWidth / 2;
            right = center + textWidth / 2;
        }
        // Example: a height of 120, yOffset 6 and lineHeight 4 give a rectangle from y 110 to y
        // 114.
        float bottom = getHeight() - mYOffset;
        mRect.set(left, bottom - mLineHeight, right, bottom);
        // Colours cycle; with two colours, tab 3 uses colors[1].
        mPaint.setColor(mColors[mIndex % mColors.length]);
        canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
