/*
 * Robolectric test that loads a GDT splash through ADManager into a FrameLayout and records the
 * listener callbacks by name in heard. In the first load the media provider reports a 3000 ms
 * clip, so a video view and a skip button appear. Advancing the main looper 5 s then ends the
 * splash: the container empties, and time-over and close are heard. In the second load the
 * provider returns null, so the splash shows the image view instead, and only the load and show
 * callbacks arrive because no time is advanced.
 */
package com.qq.e.comm.plugin.splash;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.plugin.video.view.TextureVideoView;
import com.synono.sdk.core.ad.ADManager;
import com.synono.sdk.core.ad.listener.ADSplashListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.synono.sdk.core.ad.ADManagerTest.record;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GDT plugin's splash with a video creative (GDT's SplashAD answers one for a position id
 * ending in 9), loaded through ADManager as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashControllerTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * setup() drives the Activity through create, start and resume, so the container can be
     * attached to a live window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);

    private void load(String adId) {
        ADManager.get().getSplashWrapper().loadSplash(activity, container,
                ADManager.get().getConfigWrapper().createADConfig("gdt", adId, "splash", 0, 0), record(ADSplashListener.class, heard));
        // Runs what loadSplash posted to the main looper, so the views and callbacks exist before
        // the assertions look.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVideoPlaysUnderTheCoverUntilTheCountdownEnds_oneThatCannotPlayFallsBackToTheImage() {
        activity.setContentView(container);
        // MediaInfo(3000, 0) gives every data source a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        load("1009");
        // The child with id 5 being a TextureVideoView shows the video path was taken.
        assertTrue(container.findViewById(5) instanceof TextureVideoView);
        assertNotNull(container.findViewWithTag("skipButton"));
        // Advancing 5 s of main-looper time fires the delayed work that ends the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, container.getChildCount());
        // The full sequence, in order: load, show, then time-over before close.
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess", "onAdTimeOver", "onAdClose"), heard);

        // The media player can't open the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        heard.clear();
        load("2009");
        // With no media info there is no video view, and the image view with id 1 takes its place.
        assertNull(container.findViewById(5));
        assertTrue(container.findViewById(1) instanceof SplashImageView);
        assertNotNull(container.findViewWithTag("skipButton"));
        // No looper time passes after this load, so the callbacks stop at show.
        assertEquals(asList("onAdWillLoad", "onAdLoadSuccess", "onAdShowSuccess"), heard);
    }
}
