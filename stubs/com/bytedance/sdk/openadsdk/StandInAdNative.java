/*
 * Answers every load from local ads posted to the main looper, with no network request, unlike the
 * real SDK, which fetches ads from Pangle's servers.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.synono.sdk.stub.StubAdView;
import com.synono.sdk.stub.StubVideo;

import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * STAND-IN for the Pangle (TT) ad SDK's ad requests and ads. Each answer comes on the main thread:
 * the start error (4000) while the SDK is not started, "no ad" (20001) for an empty or non-numeric
 * position id, else one placeholder ad (StubAdView; a click on it is a click on the ad). A splash
 * counts down 5 s in its container; an express ad shows once its view is on screen, and its "×"
 * is a dislike (an interstitial's closes its dialog); a video plays 15 s (StubVideo), its end
 * reports completion and, for a reward video, the reward; a feed ad is content: a title, an
 * image served under /ad/ of the stand-in server, no video view.
 */
class StandInAdNative implements TTAdNative {

    static final int NO_AD = 20001;
    static final String FEED_IMAGE_URL = "https://ad.pangle.example/ad/tt_feed.png";
    /**
     * Every placeholder opens a landing page on click (not a download, TTAdConstant's 4).
     */
    private static final int LANDING_PAGE = 3;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    StandInAdNative(Context context) {
        mContext = context;
    }

    private void answer(AdSlot adSlot, BiConsumer<Integer, String> onError, Runnable onAd) {
        mHandler.post(() -> {
            if (!TTAdSdk.isStarted()) {
                onError.accept(TTAdSdk.INIT_ERROR, "SDK未初始化");
            } else if (!StubAdView.hasAd(adSlot.mCodeId)) {
                onError.accept(NO_AD, "没有广告");
            } else {
                onAd.run();
            }
        });
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMs) {
        // timeoutMs is not used here; the real SDK stops waiting for a splash ad after it and
        // reports a timeout.
        answer(adSlot, listener::onError, () -> listener.onSplashAdLoad(new Splash()));
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answer(adSlot, listener::onError, () -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new Express(StubAdView.dp(mContext, 320), StubAdView.dp(mContext, 50)))));
    }

    @Override
    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answer(adSlot, listener::onError, () -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new Express(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))));
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        answer(adSlot, listener::onError, () -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new Express(ViewGroup.LayoutParams.MATCH_PARENT, StubAdView.dp(mContext, 120)))));
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        answer(adSlot, listener::onError, () -> {
            Video ad = new Video();
            listener.onRewardVideoAdLoad(ad);
            // Both cached callbacks come right after the load here, while the real SDK calls them
            // once the video file has downloaded.
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        answer(adSlot, listener::onError, () -> {
            Video ad = new Video();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    @Override
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        answer(adSlot, listener::onError, () -> listener.onFeedAdLoad(Collections.singletonList(new Feed())));
    }

    private class Splash implements TTSplashAd {

        private static final long SHOW_MS = 5000;
        private static final long TICK_MS = 1000;

        private final Handler mTimer = new Handler(Looper.getMainLooper());
        private AdInteractionListener mListener;
        private StubAdView mView;

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            mListener = listener;
        }

        @Override
        public View getSplashView() {
            if (mView == null) {
                mView = new StubAdView(mContext, "", v -> mListener.onAdClicked(v, LANDING_PAGE), v -> leave(false)) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        mTimer.post(() -> {
                            mListener.onAdShow(mView, LANDING_PAGE);
                            tick(SHOW_MS);
                        });
                    }
                };
            }
            return mView;
        }

        private void tick(long left) {
            mView.mClose.setText("Skip " + left / TICK_MS);
            if (left == 0) {
                leave(true);
            } else {
                mTimer.postDelayed(() -> tick(left - TICK_MS), TICK_MS);
            }
        }

        private void leave(boolean timeOver) {
            mTimer.removeCallbacksAndMessages(null);
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            if (timeOver) {
                mListener.onAdTimeOver();
            } else {
                mListener.onAdSkip();
            }
        }
    }

    private class Express implements TTNativeExpressAd {

        private final int mWidth;
        private final int mHeight;
        private final FrameLayout mView;
        private ExpressAdInteractionListener mListener;
        private TTAdDislike.DislikeInteractionCallback mDislike;
        private Dialog mDialog;
        private boolean mRendered;
        private boolean mShown;

        Express(int width, int height) {
            mWidth = width;
            mHeight = height;
            mView = new FrameLayout(mContext) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    mHandler.post(Express.this::showIfOnScreen);
                }
            };
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            mListener = listener;
        }

        /**
         * The real banner rotates its creatives at this interval; the placeholder has only one.
         */
        @Override
        public void setSlideIntervalTime(int intervalMs) {
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            mDislike = callback;
        }

        @Override
        public int getInteractionType() {
            return LANDING_PAGE;
        }

        /**
         * Kept only: the placeholder is no download ad.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void render() {
            mHandler.post(() -> {
                mView.removeAllViews();
                mView.addView(new StubAdView(mContext, "×", v -> mListener.onAdClicked(mView, LANDING_PAGE), v -> close()),
                        new FrameLayout.LayoutParams(mWidth, mHeight));
                mRendered = true;
                mListener.onRenderSuccess(mView, mWidth, mHeight);
                showIfOnScreen();
            });
        }

        /**
         * An interstitial: the rendered ad in a 280x240 dp dialog over the Activity.
         */
        @Override
        public void showInteractionExpressAd(Activity activity) {
            mHandler.post(() -> {
                mDialog = new Dialog(activity);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setCancelable(false);
                mDialog.setContentView(mView, new ViewGroup.LayoutParams(StubAdView.dp(activity, 280), StubAdView.dp(activity, 240)));
                mDialog.show();
            });
        }

        private void showIfOnScreen() {
            if (mRendered && !mShown && mView.isAttachedToWindow()) {
                mShown = true;
                mListener.onAdShow(mView, LANDING_PAGE);
            }
        }

        private void close() {
            if (mDialog != null) {
                mDialog.dismiss();
                if (mListener instanceof AdInteractionListener) {
                    ((AdInteractionListener) mListener).onAdDismiss();
                }
            } else if (mDislike != null) {
                // The dislike comes straight from the "×" with a fixed reason at index 0, while
                // the real SDK first lets the user pick a reason in its dislike dialog.
                mDislike.onSelected(0, "不感兴趣", false);
            }
        }

        @Override
        public void destroy() {
            mView.removeAllViews();
            mRendered = false;
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * A reward video or a full-screen video; each reports to the listener its kind sets.
     */
    private class Video implements TTRewardVideoAd, TTFullScreenVideoAd, StubVideo.Events {

        private RewardAdInteractionListener mReward;
        private FullScreenVideoAdInteractionListener mFull;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            mReward = listener;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            mFull = listener;
        }

        @Override
        public int getInteractionType() {
            return LANDING_PAGE;
        }

        /**
         * Kept only: the placeholder is no download ad.
         */
        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            StubVideo.play(activity, this);
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            StubVideo.play(activity, this);
        }

        @Override
        public void onShow() {
            if (mReward != null) {
                mReward.onAdShow();
            }
            if (mFull != null) {
                mFull.onAdShow();
            }
        }

        @Override
        public void onClick() {
            if (mReward != null) {
                mReward.onAdVideoBarClick();
            }
            if (mFull != null) {
                mFull.onAdVideoBarClick();
            }
        }

        @Override
        public void onEnd() {
            if (mReward != null) {
                mReward.onVideoComplete();
                // A fixed amount of 1 named "reward"; the real SDK passes the reward name and
                // amount set on the ad slot.
                mReward.onRewardVerify(true, 1, "reward", 0, "");
            }
            if (mFull != null) {
                mFull.onVideoComplete();
            }
        }

        @Override
        public void onClose(long leftMs) {
            if (mReward != null) {
                if (leftMs > 0) {
                    mReward.onSkippedVideo();
                }
                mReward.onAdClose();
            }
            if (mFull != null) {
                if (leftMs > 0) {
                    mFull.onSkippedVideo();
                }
                mFull.onAdClose();
            }
        }
    }

    private static class Feed implements TTFeedAd {

        @Override
        public String getTitle() {
            return "示例广告";
        }

        @Override
        public String getDescription() {
            return "一条替身信息流广告";
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(FEED_IMAGE_URL);
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(FEED_IMAGE_URL));
        }

        @Override
        public View getAdView() {
            // null for every feed ad; the real getAdView gives the video view of a video feed ad.
            return null;
        }
    }
}
