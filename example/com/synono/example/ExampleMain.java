package com.synono.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Runs the game under Robolectric (the README's start command): starts the stand-in server,
 * launches GameActivity with the SDK's Application, presses the buttons named in the system
 * property "buttons" (comma-separated tags) in order, and writes a PNG of every window shown after
 * each step to target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp")
public class ExampleMain {

    private int mShot;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty(BaseHttp.SERVER_SETTING, server.url());
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            shoot(game, "start");
            for (String tag : System.getProperty("buttons", "").split(",")) {
                if (tag.trim().isEmpty()) {
                    continue;
                }
                View button = game.getWindow().getDecorView().findViewWithTag(tag.trim());
                if (button == null) {
                    System.out.println("[example] no button " + tag);
                    continue;
                }
                System.out.println("[example] press " + tag);
                button.performClick();
                settle();
                shoot(game, tag.trim());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Lets the work a press starts on background threads (ad requests, images) come back to the
     * main thread; the clock stands still, so timed ads stay where they are.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private void shoot(GameActivity game, String step) throws Exception {
        save(game.getWindow().getDecorView(), step + "-activity");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).isShowing()) {
                save(dialogs.get(i).getWindow().getDecorView(), step + "-dialog" + i);
            }
        }
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/example", String.format("%02d-%s.png", ++mShot, name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] wrote " + file);
    }
}
