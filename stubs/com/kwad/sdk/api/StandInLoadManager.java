package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.synono.sdk.stub.StubAdView;
import com.synono.sdk.stub.StubVideo;

import java.util.Collections;
import java.util.function.BiConsumer;

/**
 * STAND-IN for the Kuaishou (KS) ad SDK's ad requests and ads. Each answer comes on the main
 * thread: "no ad" (40003) for a position id of 0 or less, else one placeholder ad (StubAdView; a
 * click on it is a click on the ad). A video plays 15 s (StubVideo): its end reports completion
 * and, for a reward video, the reward; "×" before the end is a skip, then the page is dismissed. A
 * feed ad's view shows once it is on screen, and its "×" is a dislike.
 */
class StandInLoadManager implements KsLoadManager {

    static final int NO_AD = 40003;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The position id alone decides here, with no request to an ad server as the real SDK makes,
     * so any positive id always gets an ad.
     */
    private void answer(KsScene scene, BiConsumer<Integer, String> onError, Runnable onAd) {
        mHandler.post(() -> {
            if (scene.mPosId <= 0) {
                onError.accept(NO_AD, "没有广告");
            } else {
                onAd.run();
            }
        });
    }

    @Override
    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        answer(scene, listener::onError, () -> {
            listener.onRequestResult(1);
            listener.onRewardVideoAdLoad(Collections.singletonList(new Video()));
        });
    }

    @Override
    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        answer(scene, listener::onError, () -> {
            listener.onRequestResult(1);
            listener.onFullScreenVideoAdLoad(Collections.singletonList(new Video()));
        });
    }

    @Override
    public void loadFeedAd(KsScene scene, FeedAdListener listener) {
        answer(scene, listener::onError, () -> listener.onFeedAdLoad(Collections.singletonList(new Feed())));
    }

    /**
     * A reward video or a full-screen video; each reports to the listener its kind sets.
     */
    private static class Video implements KsRewardVideoAd, KsFullScreenVideoAd, StubVideo.Events {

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
        public boolean isAdEnable() {
            return true;
        }

        @Override
        public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
            StubVideo.play(activity, this);
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
            StubVideo.play(activity, this);
        }

        @Override
        public void onShow() {
            if (mReward != null) {
                mReward.onVideoPlayStart();
            }
            if (mFull != null) {
                mFull.onVideoPlayStart();
            }
        }

        @Override
        public void onClick() {
            if (mReward != null) {
                mReward.onAdClicked();
            }
            if (mFull != null) {
                mFull.onAdClicked();
            }
        }

        @Override
        public void onEnd() {
            if (mReward != null) {
                mReward.onVideoPlayEnd();
                mReward.onRewardVerify();
            }
            if (mFull != null) {
                mFull.onVideoPlayEnd();
            }
        }

        @Override
        public void onClose(long leftMs) {
            if (mReward != null) {
                if (leftMs > 0) {
                    mReward.onVideoSkipToEnd(leftMs);
                }
                mReward.onPageDismiss();
            }
            if (mFull != null) {
                if (leftMs > 0) {
                    mFull.onSkippedVideo();
                }
                mFull.onPageDismiss();
            }
        }
    }

    private class Feed implements KsFeedAd {

        private AdInteractionListener mListener;
        private FrameLayout mView;
        private boolean mShown;

        @Override
        public View getFeedView(Context context) {
            if (mView == null) {
                mView = new FrameLayout(context) {
                    @Override
                    protected void onAttachedToWindow() {
                        super.onAttachedToWindow();
                        mHandler.post(() -> {
                            if (!mShown && mListener != null) {
                                mShown = true;
                                mListener.onAdShow();
                            }
                        });
                    }
                };
                mView.addView(new StubAdView(context, "×", v -> mListener.onAdClicked(), v -> mListener.onDislikeClicked()),
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, StubAdView.dp(context, 120)));
            }
            return mView;
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            mListener = listener;
        }
    }
}
