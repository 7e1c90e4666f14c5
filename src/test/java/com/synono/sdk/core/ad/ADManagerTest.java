/*
 * Drives each gdt ad kind (splash, banner, reward video, interstitial, native express, and the
 * full-screen video it lacks) through the wrappers from ADManager.get(), using listeners built by
 * record so that every callback lands as a string in the heard or preHeard list of ADTestBase.
 * Each test calls a wrapper, drains the Robolectric main looper so pending work runs, clicks views
 * found by tag, and then compares the recorded callback order with an expected list. KSADTest also
 * imports the static helpers record, idle, click and latestDialog, so a change to them affects
 * both suites. In the preload cases the order of preload and load calls before each idle decides
 * which listener hears which step.
 */
package com.synono.sdk.core.ad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADPreLoadListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.listener.ADSplashListener;
import com.synono.sdk.core.ad.wrapper.ADBannerWrapper;
import com.synono.sdk.core.ad.wrapper.ADInteractionExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADNativeExpressWrapper;
import com.synono.sdk.core.ad.wrapper.ADRewardVideoWrapper;
import com.synono.sdk.core.ad.wrapper.ADSplashWrapper;
import com.synono.sdk.stub.StubAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GDT ad jobs, each through ADManager's wrappers as a game calls them; the GDT plugin was
 * registered by JYSDK when the Application started.
 */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest extends ADTestBase {

    /**
     * A listener that writes each callback's name, with its int arguments (the error codes).
     */
    public static <T> T record(Class<T> type, List<String> into) {
        // One handler serves every interface method and records the method name, then each Integer
        // argument after a space, so onAdFailed(-1, msg) becomes "onAdFailed -1" and the String
        // message is dropped. Returning null suits void callbacks; a method with a primitive
        // return type would throw NullPointerException through the proxy.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(method.getName());
            // args is null for a method with no parameters, hence the empty array.
            for (Object arg : args == null ? new Object[0] : args) {
                // Only boxed ints are kept, so arguments of other types never appear in the
                // recorded line.
                if (arg instanceof Integer) {
                    line.append(' ').append(arg);
                }
            }
            // into is a plain ArrayList, so the order of entries is only the order of calls as
            // long as they come from one thread at a time.
            into.add(line.toString());
            return null;
        }));
    }

    /**
     * Uses platform "gdt", the position id as given and the scene "scene" plus the id, so
     * gdt("1001") gets scene "scene1001"; the two trailing zeros pass through unchanged.
     */
    private static ADConfig gdt(String adId) {
        return ADManager.get().getConfigWrapper().createADConfig("gdt", adId, "scene" + adId, 0, 0);
    }

    /**
     * Lets the given seconds pass, one at a time, so that what each second posts runs too.
     */
    static void idle(int seconds) {
        // idle(5) advances the main looper's clock five times by one second and runs every task
        // that falls due at each step; zero or a negative count does nothing.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    static void click(View root, String tag) {
        // findViewWithTag searches root and all its descendants; a missing tag gives null, so
        // performClick throws and fails the test. The idle afterwards runs any work the click
        // posted before the caller asserts.
        root.findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View latestDialog() {
        // ShadowDialog holds the most recently created dialog, and the assertion fails if that
        // dialog was never shown or is already dismissed. The decor view is returned so that click
        // can find the ad and close views by tag inside the dialog's window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void splashShowsInTheContainerCountsDownAndCloses_anEmptyIdFails() {
        ADSplashWrapper splash = ADManager.get().getSplashWrapper();
        splash.loadSplash(activity, container, gdt("1001"), record(ADSplashListener.class, heard));
        // Runs pending main-looper work before the container is searched for the cover.
        ShadowLooper.idleMainLooper();
        // The GDT plugin's splash cover: a click anywhere on it is a click on the ad.
        assertNotNull(container.findViewWithTag("container"));
        // Two clicks on the cover produce a single onAdClicked. idle(5) lets the countdown end,
        // which gives onAdTimeOver and then onAdClose, and leaves the container empty.
        click(container, "container");
        click(container, "container");
        idle(5);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess", "onAdClicked", "onAdTimeOver", "onAdClose"), heard);
        assertEquals(0, container.getChildCount());

        heard.clear();
        // An empty position id fails before the looper runs, because no idle comes before the
        // assertion. onAdWillLoad is never reported, only onAdFailed with -1.
        splash.loadSplash(activity, container, gdt(""), record(ADSplashListener.class, heard));
        assertEquals(asList("onAdFailed -1"), heard);
    }

    @Test
    public void splashShowsThePlaceholderThroughTheGdtPluginCountsDownOnItsCoverAndIsSkipped() {
        ADManager.get().getSplashWrapper().loadSplash(activity, container, gdt("1002"), record(ADSplashListener.class, heard));
        ShadowLooper.idleMainLooper();
        // The creative (view id 1) shows the placeholder image; the cover's skip button counts down.
        assertNotNull(((ImageView) container.findViewById(1)).getDrawable());
        TextView skip = (TextView) ((ViewGroup) container.findViewWithTag("skipButton")).getChildAt(0);
        // The countdown number in the label starts at 5 and reads 3 after idle(2), so it drops by
        // one per second.
        assertEquals("跳过 5", skip.getText().toString());
        idle(2);
        assertEquals("跳过 3", skip.getText().toString());
        // Skipping closes at once: the expected list has onAdClose but no onAdTimeOver.
        click(container, "skipButton");
        assertEquals(0, container.getChildCount());
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess", "onAdClose"), heard);
    }

    @Test
    public void bannerLoadsSizedClosesAndIsDestroyed_aPreloadedOneIsReusedByTheLoad() {
        ADBannerWrapper banner = ADManager.get().getBannerWrapper();
        banner.loadBanner(activity, container, gdt("2001"), record(ADBannerListener.class, heard));
        ShadowLooper.idleMainLooper();
        UnifiedBannerView view = (UnifiedBannerView) container.getChildAt(0);
        // The container was set to MATCH_PARENT by 300 in ADTestBase, and the loaded banner
        // resizes it to 320 by 50.
        assertEquals(320, container.getLayoutParams().width);
        assertEquals(50, container.getLayoutParams().height);
        click(container, StubAdView.TAG_AD);
        click(container, StubAdView.TAG_CLOSE);
        // The close click hides the container instead of removing the banner. The later destroy
        // empties the UnifiedBannerView itself.
        assertEquals(View.GONE, container.getVisibility());
        banner.destroy(gdt("2001"));
        assertEquals(0, view.getChildCount());
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess", "onAdClicked", "onAdClose"), heard);

        heard.clear();
        banner.preLoadBanner(activity, container2, gdt("2002"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        // The preloaded banner is held but not attached: container2 stays empty until loadBanner.
        assertTrue(banner.hasPreLoadAD(container2, gdt("2002")));
        assertEquals(0, container2.getChildCount());
        banner.loadBanner(activity, container2, gdt("2002"), record(ADBannerListener.class, heard));
        ShadowLooper.idleMainLooper();
        assertTrue(container2.getChildAt(0) instanceof UnifiedBannerView);
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
        // A load served from the preload reports no onAdLoadSuccess on the ad listener. The
        // preload listener has already heard its own success.
        assertEquals(asList("onAdWillLoad", "onAdShowSuccess"), heard);
    }

    @Test
    public void eachBannerSizesItsOwnContainerWhileOthersAreMade_aReplacedBannerIsDestroyed() {
        ADBannerWrapper banner = ADManager.get().getBannerWrapper();
        // A banner loads while a second one is preloaded for the other container.
        banner.loadBanner(activity, container, gdt("2003"), record(ADBannerListener.class, heard));
        // The two calls share position 2003 but use different containers, which is what
        // hasPreLoadAD's container argument keys on. The width check after the idle shows the
        // first load sized its own container.
        banner.preLoadBanner(activity, container2, gdt("2003"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        assertEquals(320, container.getLayoutParams().width);
        // The preloaded one shows while a third is preloaded for the first container.
        banner.preLoadBanner(activity, container, gdt("2003"), record(ADPreLoadListener.class, preHeard));
        banner.loadBanner(activity, container2, gdt("2003"), record(ADBannerListener.class, heard));
        ShadowLooper.idleMainLooper();
        // container2 reaches 320 by 50 from the banner preloaded for it, even though a new preload
        // for container was started in the same looper pass.
        assertEquals(320, container2.getLayoutParams().width);
        assertEquals(50, container2.getLayoutParams().height);

        // Loaded twice at once: the first banner, replaced before it came, loads no more.
        heard.clear();
        banner.loadBanner(activity, container, gdt("2004"), record(ADBannerListener.class, heard));
        // The second load on the same container comes before the looper runs. The list therefore
        // holds two onAdWillLoad but only one onAdLoadSuccess and one onAdShowSuccess.
        banner.loadBanner(activity, container, gdt("2004"), record(ADBannerListener.class, heard));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess"), heard);
    }

    @Test
    public void rewardVideoPlaysToItsEndRewardsClosesAndPreloadsTheNext() {
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        reward.loadRewardVideo(activity, gdt("3001"), record(ADRewardVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        // Clicking the ad in the dialog gives onAdClicked. Fifteen one-second ticks then bring
        // onAdPlayComplete and onAdRewardVerify before the close click adds onAdClose.
        click(latestDialog(), StubAdView.TAG_AD);
        idle(15);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdPlaySuccess", "onAdClicked", "onAdPlayComplete",
                "onAdRewardVerify", "onAdClose"), heard);
        // No preLoadRewardVideo call was made for 3001, so the cached ad comes from a preload
        // started after the close.
        assertTrue(reward.hasPreLoadAD(gdt("3001")));

        heard.clear();
        reward.preLoadRewardVideo(activity, gdt("3002"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        reward.loadRewardVideo(activity, gdt("3002"), record(ADRewardVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        click(latestDialog(), StubAdView.TAG_CLOSE);
        // A load served from the preload reports onAdPlaySuccess without onAdLoadSuccess. Closing
        // it at once brings no onAdPlayComplete and no reward.
        assertEquals(asList("onAdWillLoad", "onAdPlaySuccess", "onAdClose"), heard);
        // The preload that follows the close reports to the preload's listener too.
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess", "onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
    }

    @Test
    public void rewardPreloadCachedAfterALoadIsTheNextShown_aPreloadWithoutAdTellsItsOwnListener() {
        ADRewardVideoWrapper reward = ADManager.get().getRewardVideoWrapper();
        List<String> next = new ArrayList<>();
        // The load comes before the preload has its video; the next load shows the preloaded one.
        reward.preLoadRewardVideo(activity, gdt("3003"), record(ADPreLoadListener.class, preHeard));
        reward.loadRewardVideo(activity, gdt("3003"), record(ADRewardVideoListener.class, heard));
        ShadowLooper.idleMainLooper();
        // A separate list isolates this second load. It reports no onAdLoadSuccess because it
        // takes the video the earlier preload cached.
        reward.loadRewardVideo(activity, gdt("3003"), record(ADRewardVideoListener.class, next));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdPlaySuccess"), heard);
        assertEquals(asList("onAdWillLoad", "onAdPlaySuccess"), next);

        // A preload without an ad tells its own listener, not the last load's.
        heard.clear();
        preHeard.clear();
        // The load and the preload share one looper pass. The load fails with -2 in heard, while
        // the preload's 5004 goes only to preHeard.
        reward.loadRewardVideo(activity, gdt("abc"), record(ADRewardVideoListener.class, heard));
        reward.preLoadRewardVideo(activity, gdt("abc"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdFailed -2"), heard);
        assertEquals(asList("onADPreWillLoad", "onADPerLoadFailure 5004"), preHeard);
    }

    @Test
    public void interstitialShowsOverTheActivityAndCloses_aPreloadedOneShowsAtOnce() {
        ADInteractionExpressWrapper interstitial = ADManager.get().getInteractionExpressWrapper();
        interstitial.loadInteractionExpress(activity, gdt("4001"), record(ADInteractionExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        // Each click looks up the dialog again. The check after the close reads ShadowDialog
        // directly, because latestDialog would fail on its isShowing assertion.
        click(latestDialog(), StubAdView.TAG_AD);
        click(latestDialog(), StubAdView.TAG_CLOSE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess", "onAdClicked", "onAdClose"), heard);

        heard.clear();
        interstitial.preLoadInteractionExpress(activity, gdt("4002"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.hasPreLoadAD(gdt("4002")));
        interstitial.loadInteractionExpress(activity, gdt("4002"), record(ADInteractionExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        // Called only for its assertion that the preloaded interstitial's dialog is showing.
        latestDialog();
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
        assertEquals(asList("onAdWillLoad", "onAdShowSuccess"), heard);
        // Showing uses up the preload, so nothing stays cached for 4002 afterwards.
        assertFalse(interstitial.hasPreLoadAD(gdt("4002")));
    }

    @Test
    public void interstitialPreloadReceivedAfterALoadIsTheNextShown() {
        ADInteractionExpressWrapper interstitial = ADManager.get().getInteractionExpressWrapper();
        List<String> next = new ArrayList<>();
        // The load comes before the preload has its ad; the next load shows the preloaded one.
        interstitial.preLoadInteractionExpress(activity, gdt("4003"), record(ADPreLoadListener.class, preHeard));
        interstitial.loadInteractionExpress(activity, gdt("4003"), record(ADInteractionExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        // As in the reward case, the first load reports load, render and show. The second takes
        // the preloaded ad and reports only onAdWillLoad and onAdShowSuccess.
        interstitial.loadInteractionExpress(activity, gdt("4003"), record(ADInteractionExpressListener.class, next));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess"), heard);
        assertEquals(asList("onAdWillLoad", "onAdShowSuccess"), next);
    }

    @Test
    public void nativeExpressRendersIntoTheContainerIsClickedAndCloses_aPreloadedOneIsRendered() {
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        express.loadNativeExpress(activity, container, gdt("5001"), record(ADNativeExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        // The ad view itself becomes the container's child, and the close click removes it, which
        // leaves zero children.
        assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
        click(container, StubAdView.TAG_AD);
        click(container, StubAdView.TAG_CLOSE);
        assertEquals(0, container.getChildCount());
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess", "onAdClicked", "onAdClose"), heard);

        heard.clear();
        express.preLoadNativeExpress(activity, gdt("5002"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        // The preload had no container, so the load attaches the preloaded ad to container2. It
        // still reports onAdRenderSuccess, unlike the banner and interstitial reuse.
        express.loadNativeExpress(activity, container2, gdt("5002"), record(ADNativeExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        assertNotNull(container2.findViewWithTag(StubAdView.TAG_AD));
        assertEquals(asList("onADPreWillLoad", "onADPerLoadSuccess"), preHeard);
        assertEquals(asList("onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess"), heard);
    }

    @Test
    public void nativeExpressLoadFromThePreloadSuccessRendersThatAd_aLoadDuringASecondPreloadFetchesAnew() {
        ADNativeExpressWrapper express = ADManager.get().getNativeExpressWrapper();
        // The game shows the ad from its preload listener as soon as it is there.
        express.preLoadNativeExpress(activity, gdt("5003"), new ADPreLoadListener() {
            @Override
            public void onADPreWillLoad() {
            }

            @Override
            public void onADPreError(int code, String msg) {
            }

            @Override
            public void onADPerLoadSuccess() {
                express.loadNativeExpress(activity, container, gdt("5003"), record(ADNativeExpressListener.class, heard));
            }

            @Override
            public void onADPerLoadFailure(int code, String msg) {
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdRenderSuccess", "onAdShowSuccess"), heard);

        // Preloaded again while the first preloaded ad is unused, and loaded before the new one comes.
        heard.clear();
        express.preLoadNativeExpress(activity, gdt("5004"), record(ADPreLoadListener.class, preHeard));
        ShadowLooper.idleMainLooper();
        // The second preload and the load run in one looper pass. The load fetches anew, as
        // onAdLoadSuccess in heard shows, instead of taking the first preloaded ad that is still
        // unused.
        express.preLoadNativeExpress(activity, gdt("5004"), record(ADPreLoadListener.class, preHeard));
        express.loadNativeExpress(activity, container2, gdt("5004"), record(ADNativeExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdRenderSuccess", "onAdShowSuccess"), heard);
    }

    @Test
    public void failuresReachTheGame_noModelEmptyConfigNoAdAndAFinishingActivity() {
        // No model for the platform: an unknown network, and GDT, which has no full-screen video.
        ADManager.get().getRewardVideoWrapper().loadRewardVideo(activity,
                ADManager.get().getConfigWrapper().createADConfig("nobody", "1", "s", 0, 0), record(ADRewardVideoListener.class, heard));
        // The unknown platform, the gdt full-screen video, the null config and the empty-id banner
        // preload each add one -1 failure with no onAdWillLoad. The preload's failure arrives as
        // onADPreError, and it is recorded into heard too.
        ADManager.get().getFullScreenVideoWrapper().loadFullScreenVideo(activity, gdt("6001"), record(ADFullScreenVideoListener.class, heard));
        // Empty config: none at all, and one without a position id.
        ADManager.get().getInteractionExpressWrapper().loadInteractionExpress(activity, null, record(ADInteractionExpressListener.class, heard));
        ADManager.get().getBannerWrapper().preLoadBanner(activity, container, gdt(""), record(ADPreLoadListener.class, heard));
        // The network has no ad for a non-numeric position id.
        ADManager.get().getNativeExpressWrapper().loadNativeExpress(activity, container, gdt("abc"), record(ADNativeExpressListener.class, heard));
        ShadowLooper.idleMainLooper();
        // The game's Activity is finishing.
        activity.finish();
        // After finish() the splash fails with -1 straight away, with no idle in between, and adds
        // nothing to the container.
        ADManager.get().getSplashWrapper().loadSplash(activity, container, gdt("6002"), record(ADSplashListener.class, heard));
        assertEquals(asList("onAdFailed -1", "onAdFailed -1", "onAdFailed -1", "onADPreError -1", "onAdWillLoad",
                "onAdFailed 5004", "onAdFailed -1"), heard);
        assertEquals(0, container.getChildCount());
    }
}
