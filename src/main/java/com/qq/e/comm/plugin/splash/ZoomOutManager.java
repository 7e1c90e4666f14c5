/*
 * Runs the small zoom-out window that a splash video moves into, guided by an int state. The
 * constructor sets 2, markShown 3, onAnimationFinish 4, markPlayed 5 and markDismissed 6.
 * onAnimationFinish adds a close button and, while the video plays, a short progress line, except
 * in states 5 and 6. When play ends, onPlayFinish covers the video with the ad image and, in state
 * 4, a detail overlay; the close button calls the listener.
 */
package com.qq.e.comm.plugin.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.image.XImageLoader;
import com.qq.e.comm.plugin.splash.cover.SplashViewBuilder;
import com.qq.e.comm.plugin.stat.StatContext;
import com.qq.e.comm.plugin.util.LogUtil;
import com.qq.e.comm.plugin.util.ScreenUtil;
import com.qq.e.comm.plugin.video.view.TextureVideoView;
import com.qq.e.comm.plugin.widget.ProgressLineView;

/**
 * 闪屏广告 ZoomOut
 */
public class ZoomOutManager {
    private Context context;
    private ViewGroup container;
    private TextureVideoView videoView;
    private StatContext reporter;
    private ZoomOutListener listener;
    private ImageView closeButton;
    private TextView detailButton;
    /**
     * Volatile makes each state write visible to every thread that reads it.
     */
    private volatile int state = 1;

    public ZoomOutManager(ViewGroup container,
            TextureVideoView videoView,
            StatContext reporter, ZoomOutListener listener) {
        this.context = container.getContext();
        this.container = container;
        this.videoView = videoView;
        this.state = 2;
        this.reporter = reporter;
        this.listener = listener;
    }

    /**
     * Runs from the container's message queue after onAnimationFinish. The close button is 30% of
     * the container width when the container is shown, else 30 dp, with the 18 dp icon centred by
     * equal padding. At density 2, a 300 px container gives 90 px and padding (90 - 36) / 2 = 27
     * px.
     */
    private void addZoomOutViews() {
        this.closeButton = SplashViewBuilder.createLogoView(context);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        LogUtil.d("zoomOutAddView splashAdView width:" + container.getWidth());
        SplashStat.reportZoomOutSize(reporter, container.getWidth(), container.getHeight());
        int logoSize;
        if (container.isShown()) {
            logoSize = Math.round(0.3f * container.getWidth());
        } else {
            logoSize = ScreenUtil.dpToPx(context, 30);
        }
        int logoIconSize = ScreenUtil.dpToPx(context, 18);
        int logoPadding = (logoSize - logoIconSize) / 2;
        // A button smaller than the icon would give negative padding, so it is clamped to zero.
        if (logoPadding < 0) {
            logoPadding = 0;
        }
        FrameLayout.LayoutParams logoLP = new FrameLayout.LayoutParams(logoSize, logoSize);
        closeButton.setPadding(logoPadding, logoPadding, logoPadding, logoPadding);
        logoLP.gravity = Gravity.END | Gravity.TOP;
        container.addView(closeButton, logoLP);
        // The progress line is added only if the video is playing at this moment.
        if (videoView.isPlaying()) {
            // 播放进度条
            final int maxProgress = 100;
            final ProgressLineView progressBar = new ProgressLineView(context);
            progressBar.setMax(maxProgress);
            int height = ScreenUtil.dpToPx(context, 2);
            FrameLayout.LayoutParams progressBarLP = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, height);
            progressBarLP.gravity = Gravity.BOTTOM;
            container.addView(progressBar, progressBarLP);
            // Ticks every 500 ms on the thread's looper. Messages 1 to 3 update the bar (position
            // 4500 of 9000 gives 50), and the fourth fades it out and sends no more. If playback
            // stops, the bar is hidden and ticking ends; a zero duration stops it at once.
            new Handler() {
                int expireCount = 3;
                int totalDuration = videoView.getDuration();

                @Override
                public void handleMessage(Message msg) {
                    if (totalDuration != 0 && progressBar != null && progressBar.getVisibility()
                            == View.VISIBLE && msg.what == 1) {
                        if (expireCount > 0) {
                            if (videoView.isPlaying()) {
                                int percent = videoView.getCurrentPosition()
                                        * maxProgress / totalDuration;
                                progressBar.setProgress(percent);
                                expireCount--;
                                sendEmptyMessageDelayed(msg.what, 500);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }
                        } else if (expireCount == 0) {
                            progressBar.animate().alpha(0).setDuration(200);
                        }
                    }
                }
            }.sendEmptyMessage(1);
        }
    }

    /**
     * Full-size translucent text overlay that fades in over 200 ms; the close button is brought to
     * the front so it stays clickable above it.
     */
    private void addDetailButton() {
        detailButton = new TextView(context);
        detailButton.setText("了解详情");
        detailButton.setEllipsize(TextUtils.TruncateAt.END);
        detailButton.setMaxLines(1);
        detailButton.setTextColor(Color.WHITE);
        detailButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ViewGroup.LayoutParams eventLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        detailButton.setGravity(Gravity.CENTER);
        detailButton.setBackgroundColor(0x80000000);
        detailButton.setAlpha(0);
        container.addView(detailButton, eventLP);
        detailButton.animate().alpha(1).setDuration(200);
        if (closeButton != null) {
            closeButton.bringToFront();
        }
    }

    /**
     * An image covers the video in any state, but the detail overlay is added only in state 4 and
     * only once.
     */
    public void onPlayFinish(String imgUrl) {// 播放到最后一帧图片展示
        ImageView imageView = new ImageView(context);
        container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        XImageLoader.getInstance().load(imgUrl, imageView);
        LogUtil.d("zoomOutPlayFinish zoomOutState:" + state);
        if (state == 4 && detailButton == null) {
            LogUtil.d("zoomOutPlayFinish add");
            addDetailButton();
        }
    }

    boolean isReady() {
        return state == 4;
    }

    void markPlayed() {
        this.state = 5;
    }

    void markShown() {
        this.state = 3;
        this.videoView.bringToFront();
    }

    void markDismissed() {
        this.state = 6;
    }

    /**
     * A click or dismissal (states 5 and 6) blocks the zoom-out views. state becomes 4 before the
     * posted task runs, and if the video has already ended the detail overlay is added here, since
     * onPlayFinish may have run before state 4.
     */
    public void onAnimationFinish() {
        if (state == 5 || state == 6) {
            return;
        }
        container.post(new Runnable() {

            @Override
            public void run() {
                addZoomOutViews();
            }
        });
        LogUtil.d("zoomOutAnimationFinish");
        state = 4;
        if (videoView.getPlayState() == TextureVideoView.PlayState.END && detailButton == null) {
            addDetailButton();
        }
    }

    /**
     * Copies the current frame at the view's size and applies the view's transform matrix to it;
     * returns null when no frame is available.
     */
    public Bitmap captureBitmap() {
        Bitmap result = null;
        Bitmap bmp = videoView.getBitmap(videoView.getWidth(),
                videoView.getHeight());
        if (null != bmp) {
            android.graphics.Matrix matrix = videoView.getTransform(null);
            result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, true);
        }
        return result;
    }

    /**
     * onClose is called when the close button is clicked.
     */
    public interface ZoomOutListener {
        void onClose();
    }
}
