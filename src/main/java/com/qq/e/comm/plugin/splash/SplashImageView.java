/*
 * Plays a Movie over the whole view, or falls back to ImageView's own drawing when none is set or
 * it has no size; each drawn frame invalidates the view again, so the GIF keeps looping until
 * setMovie(null).
 */
package com.qq.e.comm.plugin.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * The image creative: a bitmap, or an animated GIF (Movie) played in a loop, stretched to the view.
 */
class SplashImageView extends ImageView {

    private Movie mMovie;

    SplashImageView(Context context) {
        super(context);
    }

    void setMovie(Movie movie) {
        mMovie = movie;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        // Uptime modulo duration loops the frame: a 1200 ms Movie at uptime 5000 ms shows 200 ms;
        // a Movie without a duration stays on frame 0.
        mMovie.setTime(mMovie.duration() > 0 ? (int) (SystemClock.uptimeMillis() % mMovie.duration()) : 0);
        canvas.save();
        canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
