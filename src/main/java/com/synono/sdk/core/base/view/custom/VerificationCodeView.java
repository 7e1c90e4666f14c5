/*
 * Draws a four-digit image code as a View: updateCode picks new digits and invalidates, and onDraw
 * paints a light background, four random dark lines and the digits in equal cells.
 * getVerificationCode gives the digits now shown, so the caller compares the user's input against
 * it.
 */
package com.synono.sdk.core.base.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws a random 4-digit image code over a few noise lines; a tap draws a new one.
 */
public class VerificationCodeView extends View {

    private static final int CODE_LENGTH = 4;

    /**
     * One Random is shared by the digits, the line ends and the colours.
     */
    private final Random mRandom = new Random();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mCode;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> updateCode());
        // A code is made in the constructor, so getVerificationCode and onDraw never see null.
        updateCode();
    }

    public String getVerificationCode() {
        return mCode;
    }

    public void updateCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(mRandom.nextInt(10));
        }
        mCode = code.toString();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.parseColor("#EEEEEE"));
        mPaint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            mPaint.setColor(randomColor());
            // nextInt(w + 1) lets the ends reach the right and bottom edges and stays valid when
            // the size is still 0.
            canvas.drawLine(mRandom.nextInt(w + 1), mRandom.nextInt(h + 1), mRandom.nextInt(w + 1), mRandom.nextInt(h + 1), mPaint);
        }
        // For w = 200 each cell is 50px, and a digit starts 12.5px into its cell, at 12.5, 62.5,
        // 112.5 and 162.5.
        float cell = w / (float) CODE_LENGTH;
        mPaint.setTextSize(h * 0.6f);
        mPaint.setFakeBoldText(true);
        for (int i = 0; i < CODE_LENGTH; i++) {
            mPaint.setColor(randomColor());
            float x = cell * i + cell * 0.25f;
            // For h = 60 the baseline is 42 plus 0 to 9 minus 5, so 37 to 46. Math.max keeps
            // nextInt from getting 0 when h is under 6.
            float y = h * 0.7f + mRandom.nextInt(Math.max(1, h / 6)) - h / 12f;
            canvas.drawText(String.valueOf(mCode.charAt(i)), x, y, mPaint);
        }
    }

    // Dark colours, so the digits stay readable on the light background.
    private int randomColor() {
        // Each channel is 0 to 149.
        return Color.rgb(mRandom.nextInt(150), mRandom.nextInt(150), mRandom.nextInt(150));
    }
}
