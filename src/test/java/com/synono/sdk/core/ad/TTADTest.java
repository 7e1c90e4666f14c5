/*
 * Drives each ad kind of the "tt" network through ADManager's wrappers and checks what the game is
 * told, using the ordered callback names collected in heard and preHeard, and what ends up in the
 * containers. A test builds its configs with tt() and starts a load or preload. It then waits with
 * await until a callback or preload flag appears, because answers arrive from background threads.
 * After that it plays the ad by clicking views tagged by StubAdView and advancing the main looper
 * with idle. The lists keep growing within a test unless cleared, so a later size check counts the
 * earlier callbacks too.
 */
package com.synono.sdk.core.ad;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.listener.ADSplashListener;
import com.synono.sdk.core.ad.tt.TTAdManagerHolder;
import com.synono.sdk.core.ad.widget.NativeAdView;
import com.synono.sdk.core.ad.wrapper.ADBannerWrapper;
import com.synono.sdk.core.ad.wrapper.ADFullScreenVideoWrapper;
import com.synono.sdk.core.ad.wrapper.ADInteractionExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADNativeExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADNativeWrapper;
import com.synono.sdk.core.ad.wrapper.ADRewardVideoWrapper;
import com.synono.sdk.core.ad.wrapper.ADSplashWrapper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.stub.StubAdView;
import com.synono.sdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.synono.sdk.core.ad.ADManagerTest.click;
import static com.synono.sdk.core.ad.ADManagerTest.idle;
import static com.synono.sdk.core.ad.ADManagerTest.latestDialog;
import static com.synono.sdk.core.ad.ADManagerTest.record;
import static com.synono.sdk.stub.LoginKit.await;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Pangle (TT) ad jobs, each through ADManager's wrappers as a game calls them; JYSDK registered
 * the TT plugin when the Application started. TT requests run on background threads.
 */
@RunWith(RobolectricTestRunner.class)
public class TTADTest extends ADTestBase {

    /**
     * Builds a config for the "tt" network, whose scene is "scene" plus the id, so tt("2001")
     * gives scene "scene2001".
     */
    private static ADConfig tt(String adId) {
        // Two calls with the same id address the same place. That is why
        // banner.destroy(tt("2001")) finds the banner loaded by an earlier, separate tt("2001").
        return ADManager.get().getConfigWrapper().createADConfig("tt", adId, "scene" + adId, 0, 0);
    }

    @Test
    public void splashShowsCountsDownAndLeaves_aSkipEndsItEarly() {
        ADSplashWrapper splash = ADManager.get().getSplashWrapper();
        splash.loadSplash(activity, container, tt("1001"), record(ADSplashListener.class, heard));
        // The load is answered off the main thread, so the test polls instead of asserting right
        // away.
        await(() -> heard.contains("onAdShowSuccess"));
        // The ad is clicked twice, yet the expected list holds a single onAdClicked.
        click(container, StubAdView.TAG_AD);
        click(container, StubAdView.TAG_AD);
        // idle(5) lets the splash countdown run out, which ends the list in onAdTimeOver and
        // empties the container.
        idle(5);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess", "onAdClicked", "onAdTimeOver"), heard);
        assertEquals(0, container.getChildCount());

        // Cleared so the second run's callbacks are compared on their own.
        heard.clear();
        splash.loadSplash(activity, container, tt("1001"), record(ADSplashListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        // Closing ends the splash with onAdSkip instead of onAdTimeOver, and no idling is needed
        // for the container to empty.
        click(container, StubAdView.TAG_CLOSE);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess", "onAdSkip"), heard);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerRendersSizedIsDislikedAndShownAgainAndDestroyed_aPreloadedOneRendersOnLoad() {
        ADBannerWrapper banner = ADManager.get().getBannerWrapper();
        banner.loadBanner(activity, container, tt("2001"), record(ADBannerListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        // The rendered banner sizes the container's layout params to 320 by 50.
        assertEquals(320, container.getLayoutParams().width);
        assertEquals(50, container.getLayoutParams().height);
        click(container, StubAdView.TAG_AD);
        click(container, StubAdView.TAG_CLOSE);
        // The close hides the container instead of removing its children.
        assertEquals(View.GONE, container.getVisibility());
        banner.loadBanner(activity, container, tt("2001"), record(ADBannerListener.class, heard));
        // The reload makes the container visible again at once, before any await. So only its
        // onAdWillLoad is in the list below.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess", "onAdClicked",
                "onAdWillLoad"), heard);
        // Destroy empties the banner's own view group, which stays as child 0 of the container.
        banner.destroy(tt("2001"));
        assertEquals(0, ((ViewGroup) container.getChildAt(0)).getChildCount());

        heard.clear();
        banner.preLoadBanner(activity, container2, tt("2002"), record(ADPreLoadListener.class, preHeard));
        // A preload keeps the ad without adding any view, as the next assertion shows.
        await(() -> banner.hasPreLoadAD(container2, tt("2002")));
        assertEquals(0, container2.getChildCount());
        banner.loadBanner(activity, container2, tt("2002"), record(ADBannerListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
        // A load served by the preload skips onAdLoadSuccess and goes straight to render.
        assertEquals(asList("onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess"), heard);
    }

    @Test
    public void bannerLoadedForTheSamePlaceInANewContainerReleasesTheOneShownBefore() {
        ADBannerWrapper banner = ADManager.get().getBannerWrapper();
        banner.loadBanner(activity, container, tt("2003"), record(ADBannerListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        ViewGroup before = (ViewGroup) container.getChildAt(0);
        // The game's screen is made again: the same place's banner goes into a new container.
        banner.loadBanner(activity, container2, tt("2003"), record(ADBannerListener.class, heard));
        await(() -> heard.size() == 8);
        // The old banner's group, taken before the second load, has been emptied.
        assertEquals(0, before.getChildCount());
    }

    /**
     * Each load below is started from the preload listener built by loadOnSuccess. With three
     * callbacks per ad, the totals run 3, 6, then 9.
     */
    @Test
    public void aLoadFromAPreloadsSuccessShowsThePreloadedAd() {
        // No second request (no onAdLoadSuccess): each load shows the ad its preload just fetched.
        ADInteractionExpressWrapper interstitial = ADManager.get().getInteractionExpressWrapper();
        interstitial.preLoadInteractionExpress(activity, tt("5003"), loadOnSuccess(() ->
                interstitial.loadInteractionExpress(activity, tt("5003"), record(ADInteractionExpressListener.class, heard))));
        await(() -> heard.size() == 3);
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        express.preLoadNativeExpress(activity, tt("6003"), loadOnSuccess(() ->
                express.loadNativeExpress(activity, container, tt("6003"), record(ADNativeExpressListener.class, heard))));
        await(() -> heard.size() == 6);
        ADBannerWrapper banner = ADManager.get().getBannerWrapper();
        banner.preLoadBanner(activity, container2, tt("2004"), loadOnSuccess(() ->
                banner.loadBanner(activity, container2, tt("2004"), record(ADBannerListener.class, heard))));
        await(() -> heard.size() == 9);
        assertEquals(asList("onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess", "onAdWillLoad", "onAdRenderSuccess",
                "onAdShowSuccess", "onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess"), heard);
    }

    @Test
    public void aLoadAnsweredAfterAPreloadLeavesNoPreloadBehindTheAdItShows() throws InterruptedException {
        ADFullScreenVideoWrapper full = ADManager.get().getFullScreenVideoWrapper();
        // The preload is given no listener; only the load's callbacks are recorded.
        loadWhilePreloading(() -> full.preLoadFullScreenVideo(activity, tt("4002"), null),
                () -> full.loadFullScreenVideo(activity, tt("4002"), record(ADFullScreenVideoListener.class, heard)));
        await(() -> heard.size() == 3);
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        loadWhilePreloading(() -> reward.preLoadRewardVideo(activity, tt("3002"), null),
                () -> reward.loadRewardVideo(activity, tt("3002"), record(ADRewardVideoListener.class, heard)));
        await(() -> heard.size() == 6);
        ADInteractionExpressWrapper interstitial = ADManager.get().getInteractionExpressWrapper();
        loadWhilePreloading(() -> interstitial.preLoadInteractionExpress(activity, tt("5002"), null),
                () -> interstitial.loadInteractionExpress(activity, tt("5002"), record(ADInteractionExpressListener.class, heard)));
        await(() -> heard.size() == 10);
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        loadWhilePreloading(() -> express.preLoadNativeExpress(activity, tt("6002"), null),
                () -> express.loadNativeExpress(activity, container, tt("6002"), record(ADNativeExpressListener.class, heard)));
        await(() -> heard.size() == 14);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdPlaySuccess", "onAdWillLoad", "onAdLoadSuccess",
                "onAdPlaySuccess", "onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess",
                "onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess"), heard);
        // After each load is answered, none of the four places still holds a preloaded ad.
        assertFalse(full.hasPreLoadAD(tt("4002")) || reward.hasPreLoadAD(tt("3002"))
                || interstitial.hasPreLoadAD(tt("5002")) || express.hasPreLoadAD(tt("6002")));
    }

    /**
     * Starts the preload, then the load once the preload's answer is on its way to the main
     * thread, so that the load is answered after it.
     */
    private static void loadWhilePreloading(Runnable preload, Runnable load) throws InterruptedException {
        // Emptying the main queue first means the loop below sees it busy only once the preload's
        // answer has been posted.
        ShadowLooper.idleMainLooper();
        preload.run();
        // Polls for at most 500 rounds of 10 ms, about five seconds. If the answer never comes,
        // the load still runs after that.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        load.run();
    }

    @Test
    public void rewardVideoPlaysToItsEndRewardsAndCloses_thenThePreloadedNextShowsAtOnce() {
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        reward.loadRewardVideo(activity, tt("3001"), record(ADRewardVideoListener.class, heard));
        await(() -> heard.contains("onAdPlaySuccess"));
        // Clicking the video, then advancing 15 in idle, plays it to the end, which brings
        // onAdPlayComplete and onAdRewardVerify before the close.
        click(latestDialog(), StubAdView.TAG_AD);
        idle(15);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        // After the close, a preload for the same place is started, and the next load relies on
        // it.
        await(() -> reward.hasPreLoadAD(tt("3001")));
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdPlaySuccess", "onAdClicked", "onAdPlayComplete",
                "onAdRewardVerify", "onAdClose"), heard);

        heard.clear();
        reward.loadRewardVideo(activity, tt("3001"), record(ADRewardVideoListener.class, heard));
        // With the ad already preloaded, running the main looper once is enough to show it, so no
        // await is needed.
        ShadowLooper.idleMainLooper();
        // Closing before the end reports onAdPlaySkip ahead of onAdClose.
        click(latestDialog(), StubAdView.TAG_CLOSE);
        assertEquals(asList("onAdWillLoad", "onAdPlaySuccess", "onAdPlaySkip", "onAdClose"), heard);
    }

    @Test
    public void fullScreenVideoPreloadedIsShownClickedSkippedAndClosed_andTheNextIsPreloaded() {
        ADFullScreenVideoWrapper full = ADManager.get().getFullScreenVideoWrapper();
        full.preLoadFullScreenVideo(activity, tt("4001"), record(ADPreLoadListener.class, preHeard));
        await(() -> full.hasPreLoadAD(tt("4001")));
        full.loadFullScreenVideo(activity, tt("4001"), record(ADFullScreenVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        click(latestDialog(), StubAdView.TAG_AD);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        // The preload listener also hears the preload made after the close, so preHeard reaches
        // four entries.
        await(() -> preHeard.size() == 4);
        assertEquals(asList("onAdWillLoad", "onAdPlaySuccess", "onAdClicked", "onAdPlaySkip", "onAdClose"), heard);
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess", "onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
    }

    @Test
    public void interstitialShowsOverTheActivityAndCloses_thenThePreloadedNextShowsAtOnce() {
        ADInteractionExpressWrapper interstitial = ADManager.get().getInteractionExpressWrapper();
        interstitial.loadInteractionExpress(activity, tt("5001"), record(ADInteractionExpressListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        click(latestDialog(), StubAdView.TAG_AD);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        // The close dismisses the dialog the interstitial was shown in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(() -> interstitial.hasPreLoadAD(tt("5001")));
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess", "onAdClicked",
                "onAdClose"), heard);

        heard.clear();
        interstitial.loadInteractionExpress(activity, tt("5001"), record(ADInteractionExpressListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        // The second load uses the preload, so onAdLoadSuccess is missing.
        assertEquals(asList("onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess"), heard);
    }

    @Test
    public void nativeExpressRendersIntoTheContainerAndIsDisliked_thenThePreloadedNextRenders() {
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        express.loadNativeExpress(activity, container, tt("6001"), record(ADNativeExpressListener.class, heard));
        await(() -> heard.contains("onAdShowSuccess"));
        click(container, StubAdView.TAG_AD);
        click(container, StubAdView.TAG_CLOSE);
        // Closing a native express ad removes its view from the container.
        assertEquals(0, container.getChildCount());
        await(() -> express.hasPreLoadAD(tt("6001")));

        express.loadNativeExpress(activity, container2, tt("6001"), record(ADNativeExpressListener.class, heard));
        // Five callbacks from the first ad plus three from the preloaded second make eight.
        await(() -> heard.size() == 8);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess", "onAdClicked",
                "onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess"), heard);
        assertTrue(container2.findViewWithTag(StubAdView.TAG_AD).isShown());
    }

    @Test
    public void nativeFeedShowsInANativeAdViewWithItsImage_aLoadFromAPreloadsSuccessShowsThePreloadedOne() throws Exception {
        StubServer server = StubServer.start();
        // BaseHttp.SERVER_SETTING is pointed at the server for this test only. The finally clears
        // it and stops the server even when an await fails.
        System.setProperty(BaseHttp.SERVER_SETTING, server.url());
        try {
            ADNativeWrapper feed = ADManager.get().getNativeWrapper();
            feed.loadNative(activity, container, tt("7001"), record(ADNativeListener.class, heard));
            // The wait ends only when a NativeAdView is in place and its image has been drawn, not
            // just when the view exists.
            await(() -> container.getChildAt(0) instanceof NativeAdView
                    && ((NativeAdView) container.getChildAt(0)).imageView.getDrawable() != null);
            feed.preLoadNative(activity, tt("7002"), loadOnSuccess(() ->
                    feed.loadNative(activity, container2, tt("7002"), record(ADNativeListener.class, heard))));
            await(() -> container2.getChildAt(0) instanceof NativeAdView
                    && ((NativeAdView) container2.getChildAt(0)).imageView.getDrawable() != null);
            // Native feed loads report no render or show callbacks, and the load served by a
            // preload reports no onAdLoadSuccess.
            assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdWillLoad"), heard);
        } finally {
            System.clearProperty(BaseHttp.SERVER_SETTING);
            server.stop();
        }
    }

    @Test
    public void failuresReachTheGame_aFailedStartAndNoAd() {
        // A start with a bad app id fails; the request made after it answers with the start error.
        TTAdManagerHolder.sInit = false;
        ADConfig badApp = tt("8001");
        badApp.appId = "bad";
        ADManager.get().getSplashWrapper().loadSplash(activity, container, badApp, record(ADSplashListener.class, heard));
        // Two callbacks are expected: onAdWillLoad and the failure carrying code 4000.
        await(() -> heard.size() == 2);
        // The next request starts the SDK again; the network has no ad for a non-numeric position id.
        ADManager.get().getRewardVideoWrapper().loadRewardVideo(activity, tt("abc"), record(ADRewardVideoListener.class, heard));
        await(() -> heard.size() == 4);
        assertEquals(asList("onAdWillLoad", "onAdFailed 4000", "onAdWillLoad", "onAdFailed 20001"), heard);
        // Neither failure puts a view into the container.
        assertEquals(0, container.getChildCount());
    }
}
