/*
 * Drives the reward video, full-screen video and native express jobs of the "ksad" platform
 * through ADManager's wrappers, reusing record, click, idle and latestDialog from ADManagerTest
 * and loadOnSuccess from ADTestBase. Most tests preload, drain the main looper, load, and then
 * compare the recorded callback order. preHeard holds two preload pairs because another preload
 * follows each show. Two tests set the static KSAdManagerHolder.sInit to false before and after a
 * load with appId "bad"; because the field is static, its value carries over between tests.
 */
package com.synono.sdk.core.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.ks.KSAdManagerHolder;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.wrapper.ADFullScreenVideoWrapper;
import com.synono.sdk.core.ad.wrapper.ADNativeExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADRewardVideoWrapper;
import com.synono.sdk.stub.StubAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.synono.sdk.core.ad.ADManagerTest.click;
import static com.synono.sdk.core.ad.ADManagerTest.idle;
import static com.synono.sdk.core.ad.ADManagerTest.latestDialog;
import static com.synono.sdk.core.ad.ADManagerTest.record;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The Kuaishou (KS) ad jobs, each preloaded and then loaded through ADManager's wrappers as a game
 * calls them; JYSDK registered the KS plugin (platform "ksad") when the Application started.
 */
@RunWith(RobolectricTestRunner.class)
public class KSADTest {

    /**
     * These fields mirror ADTestBase, which this class does not extend, and hold one container
     * instead of two.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<String> preHeard = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The single container is the whole content view, so its size comes from the Activity
        // window.
        activity.setContentView(container);
    }

    /**
     * Built like gdt() in ADManagerTest, with "ksad" as the platform.
     */
    private static ADConfig ks(String adId) {
        return ADManager.get().getConfigWrapper().createADConfig("ksad", adId, "scene" + adId, 0, 0);
    }

    @Test
    public void rewardVideoPreloadedPlaysToItsEndRewardsCloses_andTheNextIsPreloaded() {
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        reward.preLoadRewardVideo(activity, ks("1001"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        reward.loadRewardVideo(activity, ks("1001"), record(ADRewardVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        click(latestDialog(), StubAdView.TAG_AD);
        idle(15);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        // Served from the preload, so there is no onAdLoadSuccess. The second pair in preHeard is
        // the preload that starts after the close.
        assertEquals(asList("onAdWillLoad", "onAdPlaySuccess", "onAdClicked", "onAdPlayComplete", "onAdRewardVerify",
                "onAdClose"), heard);
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess", "onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
    }

    @Test
    public void fullScreenVideoPreloadedIsSkippedAndCloses_andTheNextIsPreloaded_aFreshOneReportsItsLoad() {
        ADFullScreenVideoWrapper full = ADManager.get().getFullScreenVideoWrapper();
        full.preLoadFullScreenVideo(activity, ks("2001"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        full.loadFullScreenVideo(activity, ks("2001"), record(ADFullScreenVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        click(latestDialog(), StubAdView.TAG_AD);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        // No time passes before the close, which is recorded as onAdPlaySkip and then onAdClose.
        assertEquals(asList("onAdWillLoad", "onAdPlaySuccess", "onAdClicked", "onAdPlaySkip", "onAdClose"), heard);
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess", "onADPreWillLoad", "onADPerLoadSuccess"), preHeard);

        heard.clear();
        // Position 2002 has no preload, so this load reports onAdLoadSuccess.
        full.loadFullScreenVideo(activity, ks("2002"), record(ADFullScreenVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        click(latestDialog(), StubAdView.TAG_CLOSE);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdPlaySuccess", "onAdPlaySkip", "onAdClose"), heard);
    }

    @Test
    public void nativeExpressPreloadedShowsInTheContainerIsClickedAndDisliked_andTheNextIsPreloaded() {
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        express.preLoadNativeExpress(activity, ks("3001"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        express.loadNativeExpress(activity, container, ks("3001"), record(ADNativeExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        assertNotNull(container.findViewWithTag(StubAdView.TAG_AD));
        click(container, StubAdView.TAG_AD);
        click(container, StubAdView.TAG_CLOSE);
        // The close click adds nothing to heard, so the expected list ends at onAdClicked.
        assertEquals(asList("onAdWillLoad", "onAdShowSuccess", "onAdClicked"), heard);
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess", "onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
    }

    @Test
    public void failuresReachTheGame_noAdANonNumericPositionIdAndAFailedStart() {
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        // The network has no ad for position id 0.
        reward.loadRewardVideo(activity, ks("0"), record(ADRewardVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        // A non-numeric position id fails before any request, in a load and in a preload.
        ADManager.get().getFullScreenVideoWrapper().loadFullScreenVideo(activity, ks("abc"), record(ADFullScreenVideoListener.class, heard));
        // This preload records into heard, so its onADPreWillLoad and onADPreError -2 sit between
        // the load failures in the expected list.
        ADManager.get().getNativeExpressWrapper().preLoadNativeExpress(activity, ks("abc"), record(ADPreLoadListener.class, heard));
        // A start with a bad app id leaves the SDK without a load manager.
        KSAdManagerHolder.sInit = false;
        ADConfig badApp = ks("4001");
        badApp.appId = "bad";
        // With appId "bad" and sInit false, this load reports onAdWillLoad and then fails with -2.
        reward.loadRewardVideo(activity, badApp, record(ADRewardVideoListener.class, heard));
        KSAdManagerHolder.sInit = false;
        assertEquals(asList("onAdWillLoad", "onAdFailed 40003", "onAdWillLoad", "onAdFailed -2", "onADPreWillLoad",
                "onADPreError -2", "onAdWillLoad", "onAdFailed -2"), heard);
    }

    @Test
    public void aFirstLoadMadeOffTheMainThreadStartsTheSdkBeforeItsRequest() throws InterruptedException {
        // A start with a bad app id leaves the SDK unstarted; the game's next load comes from its own thread.
        KSAdManagerHolder.sInit = false;
        ADConfig badApp = ks("4001");
        badApp.appId = "bad";
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        // A null listener is passed, and only the later load's callbacks are asserted.
        reward.loadRewardVideo(activity, badApp, null);
        KSAdManagerHolder.sInit = false;
        // The load is called on a thread other than the main one. join waits for the call to
        // return, and the idle that follows runs what it left on the main looper, giving load
        // success and play.
        Thread game = new Thread(() -> reward.loadRewardVideo(activity, ks("1002"), record(ADRewardVideoListener.class, heard)));
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdPlaySuccess"), heard);
    }

    @Test
    public void nativeExpressLoadedFromAPreloadsSuccessShowsThePreloadedAd_aLoadAnsweredAfterAPreloadLeavesNoPreloadBehind() {
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        // loadOnSuccess loads from within the preload's success callback. The resulting show
        // reports only onAdWillLoad and onAdShowSuccess, so it used the preloaded ad.
        express.preLoadNativeExpress(activity, ks("3002"), ADTestBase.loadOnSuccess(() ->
                express.loadNativeExpress(activity, container, ks("3002"), record(ADNativeExpressListener.class, heard))));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdShowSuccess"), heard);

        // Each preload is answered before the load made right after it.
        express.preLoadNativeExpress(activity, ks("3003"), null);
        express.loadNativeExpress(activity, container, ks("3003"), null);
        ADFullScreenVideoWrapper full = ADManager.get().getFullScreenVideoWrapper();
        full.preLoadFullScreenVideo(activity, ks("2003"), null);
        full.loadFullScreenVideo(activity, ks("2003"), null);
        ShadowLooper.idleMainLooper();
        assertFalse(express.hasPreLoadAD(ks("3003")) || full.hasPreLoadAD(ks("2003")));
    }
}
