package com.qq.e.comm.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * STAND-IN for the GDT SDK's thin progress bar: a white line filled to progress / max.
 */
public class ProgressLineView extends View {

    private final Paint mPaint = new Paint();
    private int mMax = 100;
    private int mProgress;

    public ProgressLineView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * mProgress / (float) mMax, getHeight(), mPaint);
    }
}
