package com.qq.e.comm.plugin.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.comm.plugin.video.view.TextureVideoView;
import com.qq.e.comm.plugin.widget.ProgressLineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.qq.e.comm.plugin.splash.SplashController.EVENT_DISMISSED;
import static com.qq.e.comm.plugin.splash.SplashController.EVENT_EXPOSURE;
import static com.qq.e.comm.plugin.splash.SplashController.EVENT_PRESENT;
import static com.qq.e.comm.plugin.splash.SplashController.EVENT_TICK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GDT plugin's splash with a video creative, from its public entry: the fall-back to the image
 * and the zoom-out through the presenter's own methods.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashControllerTest {

    private static final String VIDEO = "/gdt/splash.mp4";

    /**
     * The ad listener's event types, the countdown's ticks left out.
     */
    private final List<Integer> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private File image;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        image = new File(activity.getCacheDir(), "creative.png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private SplashController show(long timeLeft) {
        return SplashController.show(activity, container, image, VIDEO, timeLeft, e -> {
            if (e.getType() != EVENT_TICK) {
                events.add(e.getType());
            }
        });
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aVideoThatCannotPlayFallsBackToTheImage() {
        show(5000);
        assertTrue(container.findViewById(5) instanceof TextureVideoView);
        ShadowLooper.idleMainLooper();
        assertNull(container.findViewById(5));
        assertTrue(container.findViewById(1) instanceof SplashImageView);
        assertNotNull(container.findViewWithTag("skipButton"));
        assertEquals(asList(EVENT_PRESENT, EVENT_EXPOSURE), events);
    }

    @Test
    public void zoomOutShrinksToTheVideoReplaysAShortOneShowsItsEndAndCloses() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SplashController splash = show(20000);
        splash.mData.zoomOutEnabled = true;
        ShadowLooper.idleMainLooper();
        ViewGroup box = (ViewGroup) container.getChildAt(0);
        assertNotNull(box.findViewWithTag("container"));

        splash.mPresenter.startZoomOut();
        assertNull(box.findViewWithTag("container"));
        splash.mPresenter.finishZoomOut();
        ShadowLooper.idleMainLooper();
        View close = box.getChildAt(1);
        assertTrue(close instanceof ImageView);
        assertTrue(box.getChildAt(2) instanceof ProgressLineView);
        // No video frame is drawn under Robolectric, so there is nothing to capture.
        assertNull(splash.mPresenter.getZoomOutBitmap());

        // Shorter than 15 s: it plays once more, then its end shows the image with the detail button.
        idle(2000);
        assertEquals(asList(EVENT_EXPOSURE, EVENT_PRESENT), events);
        idle(2000);
        ArrayList<View> detail = new ArrayList<>();
        box.findViewsWithText(detail, "了解详情", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, detail.size());
        assertEquals(asList(EVENT_EXPOSURE, EVENT_PRESENT, 9), events);

        close.performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(asList(EVENT_EXPOSURE, EVENT_PRESENT, 9, EVENT_DISMISSED), events);
    }
}
