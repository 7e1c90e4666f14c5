/*
 * Drives one splash ad display. attach stores the ad data and listener, and prepare decides once
 * whether the creative is shown as video or image by moving adData.videoMode off null. run, always
 * on the main thread, then builds a SplashContainer in the ad region holding either a
 * TextureVideoView or a SplashImageView. Image ads bind clicks, the overlay component and exposure
 * at once, while video ads bind only when VideoPlayListener sees the first play start. Clicks,
 * video progress and zoom-out steps are passed to the StateHolder, startZoomOut hands the video
 * view to a ZoomOutManager, and reset drops the per-ad state so the presenter can be attached
 * again.
 */
package com.qq.e.comm.plugin.splash;

import android.graphics.Bitmap;
import android.graphics.Movie;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.plugin.action.ActionManager;
import com.qq.e.comm.plugin.action.handler.ActionHandler;
import com.qq.e.comm.plugin.error.AdErrorInfo;
import com.qq.e.comm.plugin.model.PreloadAdInfo;
import com.qq.e.comm.plugin.splash.base.SplashEvents;
import com.qq.e.comm.plugin.splash.base.SplashPresenter;
import com.qq.e.comm.plugin.splash.cache.SplashCacheManager;
import com.qq.e.comm.plugin.splash.cover.SplashAdComponent;
import com.qq.e.comm.plugin.splash.cover.SplashViewBuilder;
import com.qq.e.comm.plugin.touch.TouchTracker;
import com.qq.e.comm.plugin.util.ImageFileUtil;
import com.qq.e.comm.plugin.util.MainThreadUtil;
import com.qq.e.comm.plugin.util.ReportUtil;
import com.qq.e.comm.plugin.video.view.TextureVideoView;
import com.qq.e.comm.util.GDTLogger;

import java.io.File;

/**
 * Implements Runnable so that run() itself can be posted to the main thread by prepare and retry;
 * the same instance also serves as listener for the overlay component, the view helper and the
 * zoom-out window.
 */
class SplashAdPresenter implements SplashPresenter<SplashAdData>,
        SplashAdComponent.SplashAdListener, SplashViewHelper.Callback, ZoomOutManager.ZoomOutListener, Runnable {
    private final SplashPresenter.StateHolder stateHolder;
    private SplashContainer container;
    private SplashAdData adData;
    private ZoomOutManager zoomOut;
    private SplashImageView splashView;
    private TextureVideoView videoView;
    private SplashAdComponent splashAdView;
    /**
     * Created once by postShow and reused; reset clears its target so a late posted run does
     * nothing.
     */
    private DelayedShowTask delayedShowTask;
    /**
     * True after the zoom-out video has been auto-replayed once; attach resets it, and
     * onPlayComplete allows only one replay.
     */
    private boolean replayed;
    private SplashVideoReporter reporter;
    /**
     * Stage value handed to the video reporter: attach sets 1, onPlayStop sets 2 and the zoom-out
     * replay sets 3.
     */
    private int playStage;
    /**
     * Set by startPlay; ClearVideoViewTask receives it as keepVisible, so the video view handed to
     * SplashPlayable is not released.
     */
    private boolean skipped;
    /**
     * Every child added with these shared params fills its parent.
     */
    private static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    SplashAdPresenter() {
        stateHolder = new SplashPresenter.StateHolder();
    }

    /**
     * Returns null unless a container, ad info and a non-empty cache path are all given. The view
     * is added full size, fades in and starts playing at once, and only after play is the CROP
     * mode replaced by CENTER_CROP when the ad info does not ask for crop scaling.
     */
    private TextureVideoView createVideoView(final ViewGroup container,
            PreloadAdInfo preloadAdInfo, final String cachePath) {
        TextureVideoView videoView = null;
        if (container != null && preloadAdInfo != null && !TextUtils.isEmpty(cachePath)) {
            videoView = new TextureVideoView(container.getContext().getApplicationContext());
            videoView.setScaleMode(TextureVideoView.ScaleMode.CROP);
            videoView.initView();
            // The view id becomes the click code, because bindContainer's click listener passes
            // view.getId() to reportAction.
            videoView.setId(5);
            container.addView(videoView, matchParams);
            AlphaAnimation aa = new AlphaAnimation(0f, 1f);
            aa.setDuration(SplashAdUtil.getFadeInDuration());
            aa.setFillAfter(true);
            videoView.startAnimation(aa);
            videoView.setAdInfo(preloadAdInfo);
            videoView.setPlayListener(new VideoPlayListener());
            videoView.setVideoOption(preloadAdInfo.getVideoOption());
            videoView.setVideoPath(cachePath);
            videoView.play();

            if (!preloadAdInfo.isCropScale()) {
                videoView.setScaleMode(TextureVideoView.ScaleMode.CENTER_CROP);
            }

        }
        return videoView;
    }

    /**
     * Returns null unless the cache file exists. Existing children and the video view are removed
     * first, so the image fully replaces a failed or abandoned video.
     */
    private SplashImageView createImageView(ViewGroup container, File cacheFile) {
        SplashImageView splashMaskView = null;
        if (container != null && cacheFile != null && cacheFile.exists()) {
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            removeVideoView();
            splashMaskView = new SplashImageView(container.getContext());
            // As with the video view, this id is the code that reportAction receives when the
            // image is clicked.
            splashMaskView.setId(1);
            container.addView(splashMaskView, matchParams);
            Movie movie = ImageFileUtil.decodeMovie(cacheFile);
            // A file that decodes as a Movie is played as one; otherwise it is decoded as a plain
            // bitmap sized for this view.
            if (movie != null) {
                splashMaskView.setMovie(movie);
            } else {
                splashMaskView.setImageBitmap(
                        ImageFileUtil.decodeBitmap(cacheFile, splashMaskView));
            }
            //scaleType设置为FIT_XY，可以让图片拉伸填充空间
            splashMaskView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return splashMaskView;
    }

    /**
     * Passes a click or video event with the given code on to the state holder.
     */
    private void reportAction(int code, boolean isVideoCompleteReport) {
        // A zero code, a reset presenter or an undecided display mode produce no click event.
        if (code == 0 || adData == null) {
            return;
        }
        Boolean autoPlay = adData.videoMode.get();
        if (autoPlay == null) {
            return;
        }
        SplashEvents.ClickInfo extraInfo = new SplashEvents.ClickInfo();
        extraInfo.code = code;
        extraInfo.videoComplete = isVideoCompleteReport ? 1 : 0;
        // Any click marks the zoom-out as played, so later onAnimationFinish calls add no views;
        // zoomOutReady records whether the zoom-out animation had finished before the click.
        if (zoomOut != null) {
            extraInfo.zoomOutReady = zoomOut.isReady();
            zoomOut.markPlayed();
        }
        // Only video ads also notify the video reporter, with the current stage, replay and skip
        // flags.
        if (autoPlay) {
            if (reporter != null) {
                reporter.report(3, playStage, replayed, skipped);
            }
        }

        stateHolder.notifyClick(extraInfo);

    }

    /**
     * Connects the shown creative to user input and exposure. It creates the touch tracker, stamps
     * bindTime, puts the click listener on the video view if there is one and otherwise on the
     * image view, adds the overlay on top and notifies exposure.
     */
    private void bindContainer(SplashContainer container) {
        SplashAdData adData = this.adData;
        if (container == null || isInvalid() || adData.videoMode.get() == null) {
            return;
        }

        adData.touchTracker = new TouchTracker(adData.context,
                true);

        adData.bindTime = System.currentTimeMillis();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportAction(view.getId(), false);
            }
        };

        if (videoView != null) {
            videoView.setOnClickListener(onClickListener);
        } else if (splashView != null) {
            splashView.setOnClickListener(onClickListener);
        }
        SplashAdComponent splashAdComponent =
                SplashViewBuilder.createSplashAdView(adData, this);
        // Added after the media view, so the overlay draws above it.
        container.addView(splashAdComponent.getView(), matchParams);
        splashAdView = splashAdComponent;
        // The container keeps the video view so its visibility handler can pause and resume
        // playback.
        container.videoView = videoView;
        adData.splashContainer = container;

        this.stateHolder.notifyExposure();
    }

    /**
     * Clearing data turns off the old container's touch tracking and visibility-driven playback,
     * since both check data for null.
     */
    private void releaseContainer() {
        if (container != null) {
            container.data = null;
            container.videoView = null;
            container = null;
        }
    }

    /**
     * Runs the cleanup on the main thread, directly when already there and by posting otherwise;
     * the field is cleared at once, even when the task is only posted.
     */
    private void removeVideoView() {
        final TextureVideoView vv = videoView;
        if (vv != null) {
            Runnable task = new ClearVideoViewTask(vv, skipped);
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                task.run();
            } else {
                MainThreadUtil.post(task);
            }
            videoView = null;
        }
    }

    /**
     * Called when full-screen play truly ends: the zoom-out window shows the ad image, and the ad
     * listener gets an ADEvent of type 9.
     */
    private void reportVideoEnd() {
        SplashAdData adData = this.adData;
        if (isInvalid()) {
            return;
        }

        if (zoomOut != null && adData.getAdInfo() != null) {
            zoomOut.onPlayFinish(adData.getAdInfo().getImageUrl());
        }
        if (adData.adListener != null) {
            adData.adListener.onADEvent(new ADEvent(9));
        }
    }

    /**
     * Ignored while no ad is attached or the display mode is undecided, as are the other state
     * notifications below.
     */
    @Override
    public void onVideoStart() {
        if (adData == null || adData.videoMode.get() == null) {
            return;
        }
        stateHolder.notifyVideoStart();
    }

    @Override
    public void onVideoStateChanged(boolean started, int error) {
        SplashAdData adData = this.adData;
        if (adData == null || adData.videoMode.get() == null) {
            return;
        }

        if (started) {
            stateHolder.notifyPresent();
        } else {
            stateHolder.notifyError(new AdErrorInfo(error));
        }

    }

    /**
     * Sent as click code 9 with videoComplete 0; onVideoComplete sends the same code with
     * videoComplete 1.
     */
    @Override
    public void onVideoPause() {
        if (splashAdView != null) {
            reportAction(9, false);
        }
    }

    @Override
    public void onVideoResume() {
        if (adData == null || adData.videoMode.get() == null) {
            return;
        }
        stateHolder.notifyVideoResume();
    }

    @Override
    public void onVideoComplete() {
        if (splashAdView != null) {
            reportAction(9, true);
        }

    }

    @Override
    public void onClick(int code) {
        reportAction(code, false);
    }

    /**
     * The task keeps the overlay component that existed when it was first created; later calls
     * only update the delay.
     */
    void postShow(long delayTime) {
        if (delayedShowTask == null) {
            delayedShowTask = new DelayedShowTask();
            delayedShowTask.target = splashAdView;
        }
        delayedShowTask.delay = delayTime;
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            delayedShowTask.run();
        } else {
            MainThreadUtil.post(delayedShowTask);
        }
    }

    /**
     * Must precede prepare: without both adData and a listener, isInvalid is true and prepare,
     * run, retry, startPlay and startZoomOut return early.
     */
    public void attach(SplashAdData adData, SplashPresenter.Listener listener) {
        this.adData = adData;
        stateHolder.listener = listener;
        playStage = 1;
        replayed = false;
        skipped = false;
    }

    /**
     * Hands the current video view to a SplashPlayable and empties the container. skipped is set
     * first so a later removeVideoView leaves that view playing, and the zoom-out is marked
     * dismissed so a pending animation finish adds nothing.
     */
    public void startPlay(String countDown) {
        if (isInvalid()) {
            return;
        }
        skipped = true;
        SplashPlayable splashPlayable = new SplashPlayable(adData.context, adData.getAdInfo(),
                videoView, adData.loadParams);
        if (zoomOut != null) {
            zoomOut.markDismissed();
        }
        splashPlayable.start(countDown);

        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * Drops all per-ad state; the StateHolder object itself is kept and reused by the next attach.
     */
    public void reset() {
        removeVideoView();
        releaseContainer();
        if (delayedShowTask != null) {
            delayedShowTask.target = null;
            delayedShowTask = null;
        }

        adData = null;
        stateHolder.listener = null;
        zoomOut = null;
        splashView = null;
        splashAdView = null;
    }

    public boolean isInvalid() {
        return adData == null || stateHolder.listener == null;
    }

    /**
     * Chooses video only when a cache path exists and either the preloaded ad has creative type 1
     * with its file on disk, or the non-preloaded ad has video enabled.
     */
    public void prepare() {
        if (isInvalid()) {
            return;
        }
        String cachePath = stateHolder.getVideoPath();
        boolean isVideo = false;
        if (!TextUtils.isEmpty(cachePath)) {
            if (adData.isPreload()) {
                isVideo = 1 == adData.getAdInfo().getCreativeType() && new File(cachePath).exists();
            } else {
                isVideo = adData.getAdInfo().isVideoEnabled();
            }
        }

        // compareAndSet from null makes the choice once: a second prepare, or one after retry has
        // already chosen image, builds nothing.
        if (adData.videoMode.compareAndSet(null, isVideo)) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                run();
            } else {
                MainThreadUtil.post(this);
            }
        }
    }

    /**
     * Pauses only a playing view and resumeVideo plays only a paused one, so an ended player is
     * not restarted.
     */
    public void pauseVideo() {
        if (videoView != null && videoView.getPlayState()
                == TextureVideoView.PlayState.PLAY) {
            videoView.pause();
        }
    }

    public void resumeVideo() {
        if (videoView != null && videoView.getPlayState()
                == TextureVideoView.PlayState.PAUSE) {
            videoView.play();
        }
    }

    /**
     * Invoked by the zoom-out close button: the video pauses, the container empties and the
     * listener is told.
     */
    @Override
    public void onClose() {
        GDTLogger.d("zoomOut close");
        pauseVideo();
        if (container != null) {
            container.removeAllViews();
        }
        stateHolder.notifyZoomOutClose();
    }

    /**
     * Needs a bound video ad, since splashAdView is set only in bindContainer. The overlay is
     * removed so only the video remains, then a ZoomOutManager takes over the container in its
     * shown state.
     */
    public void startZoomOut() {
        if (isInvalid() || container == null || splashAdView == null || videoView == null) {
            return;
        }
        GDTLogger.d("zoomOut开屏进入闪挂模式");
        container.removeView(splashAdView.getView());

        zoomOut = new ZoomOutManager(container, videoView,
                adData.getStatContext(), this);
        zoomOut.markShown();
    }

    /**
     * Lets the manager add its close button and progress line, unless the ad was clicked or
     * dismissed meanwhile.
     */
    public void finishZoomOut() {
        if (zoomOut != null) {
            zoomOut.onAnimationFinish();
        }
    }

    /**
     * Returns null before startZoomOut or when no video frame can be captured.
     */
    public Bitmap getZoomOutBitmap() {
        if (zoomOut != null) {
            return zoomOut.captureBitmap();
        }
        return null;
    }

    public void retry() {
        SplashAdData adData = this.adData;
        if (isInvalid()) {
            return;
        }

        // 切换为图片展示，仅在未决定或原为视频时执行
        if (adData.videoMode.compareAndSet(null, false)
                || adData.videoMode.compareAndSet(true, false)) {
            // Reached only when the mode actually changed to false; if it was already false both
            // compareAndSet calls fail and the views are not rebuilt.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                run();
            } else {
                MainThreadUtil.post(this);
            }
        }
    }

    /**
     * Builds the views for the decided mode. An unready ad region reports error 4004 and stops.
     * Each run drops the previous container and clears the region, so running again after retry
     * replaces the video with the image.
     */
    @Override
    public void run() {
        SplashAdData adData = this.adData;
        if (isInvalid()) {
            return;
        }

        Boolean autoPlay = adData.videoMode.get();
        if (autoPlay == null) {
            return;
        }

        ViewGroup sadRegion = adData.adContainer;
        if (!SplashViewHelper.isContainerReady(sadRegion)) {
            stateHolder.notifyError(new AdErrorInfo(4004));
            return;
        }

        SplashViewHelper.applyConfig(adData.splashConfig);

        SplashCacheManager.onSplashShow();
        releaseContainer();
        if (sadRegion.getChildCount() > 0) {
            sadRegion.removeAllViews();
        }
        container = new SplashContainer(adData);
        PreloadAdInfo preloadAdInfo = adData.getAdInfo();

        // 视频开屏：播放开始后再绑定容器
        if (autoPlay) {
            videoView = createVideoView(container, preloadAdInfo, stateHolder.getVideoPath());
        }
        // 图片开屏：立即绑定容器
        else {
            splashView = createImageView(container, stateHolder.getImageFile());
            bindContainer(container);
        }

        if (container != null) {
            sadRegion.addView(container, matchParams);
            // The skip view and, when present, the extra view report back to this presenter.
            SplashViewHelper.bindViews(sadRegion, adData.skipView, this, adData.getStatContext());
            if (adData.hasExtraView) {
                SplashViewHelper.bindExtraView(adData.extraView, this);
            }
        }
    }

    /**
     * One listener per video view; startTime records when that view was created and is passed to
     * the start report.
     */
    private class VideoPlayListener implements TextureVideoView.PlayListener {
        final long startTime = System.currentTimeMillis();

        /**
         * True once the presenter was reset, the container or video view dropped, or the mode is
         * no longer video (for example after retry), so callbacks from an old player do nothing.
         */
        private boolean isStale() {
            SplashAdData adData = SplashAdPresenter.this.adData;
            return isInvalid() || container == null || videoView == null
                    || adData.videoMode.get() == null || !adData.videoMode.get();
        }

        @Override
        public void onPlayError(int error, Exception e) {
            SplashAdData adData = SplashAdPresenter.this.adData;
            if (isStale()) {
                return;
            }
            if (!adData.isPreload() && reporter != null) {
                reporter.report(2, playStage, replayed, skipped);
            }
            // A play error falls back to the image creative.
            retry();

        }

        @Override
        public void onPlayLoading() {
        }

        @Override
        public void onPlayReady() {
        }

        @Override
        public void onPlayStart() {
            SplashAdData adData = SplashAdPresenter.this.adData;
            // A start caused by the zoom-out replay (zoom-out enabled and replayed already true)
            // is neither bound nor reported again.
            if (!isStale() && (!adData.isZoomOutEnabled() || !replayed)) {
                bindContainer(container);
                // The reporter exists only from the first start, so pause, stop or error callbacks
                // before it send no report.
                reporter = new SplashVideoReporter(adData, videoView);
                stateHolder.notifyPresent();

                ReportUtil.ping(adData.getAdInfo().getVideoReport());
                SplashStat.reportVideoStart(adData, startTime);
            } else {
                GDTLogger.d("开屏视频zoomOut重新播放");
            }
        }

        @Override
        public void onPlayComplete() {
            SplashAdData adData = SplashAdPresenter.this.adData;
            if (isStale()) {
                return;
            }
            if (!adData.isPreload() && reporter != null) {
                reporter.report(0, playStage, replayed, skipped);
            }
            // Replays once when the video is under 15 000 ms, not yet replayed and the zoom-out
            // animation has finished. A 10 000 ms video with the zoom-out ready plays again at
            // stage 3, and its second completion reaches reportVideoEnd; a 20 000 ms one goes
            // there at once.
            if (videoView != null && adData.isZoomOutEnabled()) {
                if (videoView.getDuration()
                        < 15 * 1000 && !replayed && zoomOut != null && zoomOut.isReady()) {
                    GDTLogger.d("开屏视频zoomOut重播，视频时长" + videoView.getDuration());
                    // zoomOut 自动重新播放一次
                    replayed = true;
                    playStage = 3;
                    videoView.play();
                } else {
                    // 真正全屏播完
                    reportVideoEnd();
                }
            }
        }

        @Override
        public void onPlayPause() {
            SplashAdData adData = SplashAdPresenter.this.adData;
            if (isStale()) {
                return;
            }
            if (!adData.isPreload() && reporter != null) {
                reporter.report(0, playStage, replayed, skipped);
            }
        }

        @Override
        public void onPlayStop() {
            SplashAdData adData = SplashAdPresenter.this.adData;
            if (isStale()) {
                return;
            }
            if (adData.isPreload() || reporter == null) {
                return;
            }
            reporter.report(0, playStage, replayed, skipped);
            // Reports after a stop use stage 2.
            playStage = 2;
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onPlayRelease() {
        }

        @Override
        public void onBufferStart() {
        }
    }

    /**
     * Frame holding the creative and the overlay; releaseContainer clears data and videoView,
     * which turns off both overrides below.
     */
    private static class SplashContainer extends FrameLayout {
        SplashAdData data;
        TextureVideoView videoView;

        public SplashContainer(SplashAdData data) {
            super(data.context);
            this.data = data;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (data != null) {
                GDTLogger.d("SplashAdView dispatchTouchEvent");
                // Each touch goes to the action handler registered for this view and to the touch
                // tracker, then is dispatched normally, so children still receive it.
                ActionHandler actionEventsHandler = ActionManager.getInstance().getHandler(this);
                if (actionEventsHandler != null) {
                    actionEventsHandler.onTouchEvent(ev, false);
                }
                if (data.touchTracker != null) {
                    data.touchTracker.track(ev);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            if (data != null && videoView != null && data.videoMode.get() != null
                    && data.videoMode.get()) {
                GDTLogger.d("开屏容器可见性发生改变:" + visibility);
                boolean playing = videoView.isPlaying();
                if (visibility == VISIBLE) {
                    // An ended video is not restarted when the container becomes visible again.
                    if (!playing && videoView.getPlayState() != TextureVideoView.PlayState.END) {
                        GDTLogger.d("播放容器可见，播放视频");
                        videoView.play();
                    }
                } else {
                    if (playing) {
                        GDTLogger.d("播放容器不可见，暂停视频");
                        videoView.pause();
                    }
                }
            }
        }
    }

    /**
     * Runnable that holds its target and delay so it can be posted; a null target makes run do
     * nothing.
     */
    private static class DelayedShowTask implements Runnable {
        long delay;
        SplashAdComponent target;

        @Override
        public void run() {
            SplashAdComponent target = this.target;
            if (target != null) {
                target.show(this.delay);
            }
        }
    }

    /**
     * Always clears the fade-in animation; the player is paused, detached from its listener and
     * released only when keepVisible is false.
     */
    private static class ClearVideoViewTask implements Runnable {
        private final TextureVideoView videoView;
        private final boolean keepVisible;

        public ClearVideoViewTask(TextureVideoView videoView,
                boolean keepVisible) {
            this.videoView = videoView;
            this.keepVisible = keepVisible;
        }

        @Override
        public void run() {
            videoView.clearAnimation();
            if (!keepVisible) {
                videoView.pause();
                videoView.setPlayListener(null);
                videoView.release();
            }
        }
    }
}
