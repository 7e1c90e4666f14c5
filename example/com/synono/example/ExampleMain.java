/*
 * Drives GameActivity through a scripted run and records each screen as a numbered PNG. run() tees
 * System.out to catch SMS codes, applies the config and package properties, starts the server and
 * points BaseHttp at it, then builds the activity. For each step it locates a view with find(),
 * acts on it, lets time pass with settle() and captures every window with shoot(), which draws
 * each one through save(). The fields carry state across steps: the shot counter, the last SMS
 * code, the dialog given focus and the toast count. The server is stopped and System.out restored
 * in a finally block, even when a step throws.
 */
package com.synono.example;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;
import com.synono.sdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game under Robolectric (the README's start command): starts the stand-in server,
 * launches GameActivity with the SDK's Application, runs the steps named in the system property
 * "buttons" (comma-separated) in order, and writes a PNG of every window shown after each step to
 * target/example/. A step presses the game's button with that tag, else the shown view with that
 * id name, else the shown view showing the text of that string resource, waiting up to 5 s for
 * it to show; "name=text" types the text into that view ("name=sms" types the last SMS code the
 * server sent); "wait" lets 4 s pass, and 1 s passes after each other step, on the main looper's
 * clock too. "allow" and "deny" answer the last permission request as the device's dialog does.
 * The system property "config" (key=value pairs) changes entries of the config's
 * "game" object.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp")
public class ExampleMain {

    /**
     * The first group is the run of digits after the colon, so a line ending in ": 123456" yields
     * 123456. Only lines printed with println(String) are scanned.
     */
    private static final Pattern SMS = Pattern.compile("SMS code for \\d+ .*: (\\d+)");

    /**
     * Running number of written images, put before each file name so the files sort in the order
     * they were taken.
     */
    private int mShot;
    /**
     * volatile so that a code set by println on any thread is seen by the test thread when a later
     * step reads it.
     */
    private volatile String mSms;
    /**
     * The dialog that settle() last gave window focus to, so focus is sent once per change rather
     * than in every 20 ms slice.
     */
    private Dialog mFocused;
    /**
     * Toast count at the end of the previous settle(), used to tell whether a new toast appeared
     * during the current step.
     */
    private int mToasts;

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        // Wraps the real stream with autoflush on, so output still reaches the console while every
        // println(String) line is also scanned.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                Matcher m = SMS.matcher(line);
                // A line that does not match keeps the previous code, so the most recent code
                // printed wins.
                mSms = m.find() ? m.group(1) : mSms;
            }
        });
        // "config": key=value pairs that stand in for edits of the config file's "game" entry.
        for (String pair : System.getProperty("config", "").split(",")) {
            // Items without '=' are skipped, including the single empty item from an unset
            // property. The split limit of 2 keeps later '=' signs in the value, so a=b=c stores
            // key a with value b=c.
            if (pair.contains("=")) {
                SDKConfigHelper.getInstance().sdkConfigMap.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                // Reset after every put, so an AppInfoHelper.helper set before the edit does not
                // outlive it.
                AppInfoHelper.helper = null;
            }
        }
        // "apps": packages of the apps this device has (e.g. com.eg.android.AlipayGphone), each
        // signed by its own key, not by its maker's.
        for (String app : System.getProperty("apps", "").split(",")) {
            // An unset property splits to one empty item, which is skipped.
            if (!app.isEmpty()) {
                PackageInfo info = new PackageInfo();
                info.packageName = app;
                info.signatures = new Signature[]{new Signature("00")};
                // Registers the package with Robolectric's package manager, so package queries
                // made during the run find it.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            }
        }
        // This device's media player plays every file as a 5 s video (Robolectric's plays none).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Started and its URL set before the activity is built, because the activity's onCreate
        // starts the SDK.
        StubServer server = StubServer.start();
        System.setProperty(BaseHttp.SERVER_SETTING, server.url());
        try {
            // setup() takes the activity through create, start, resume and visible, so the SDK's
            // onCreate and init run here.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Runs the posts queued during startup before the first screenshot is taken.
            ShadowLooper.idleMainLooper();
            shoot(game, "start");
            for (String step : System.getProperty("buttons", "").split(",")) {
                // typed[0] is always the name to look up; typed has length 2 only for name=text
                // steps.
                String[] typed = step.trim().split("=", 2);
                boolean wait = "wait".equals(step.trim());
                // Read before this step acts, so allow or deny answers a request made by an
                // earlier step.
                ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
                // With no pending request, allow or deny is not treated as an answer. It is looked
                // up as a view name instead, so it usually waits 5 s and ends as "no button".
                boolean answer = step.trim().matches("allow|deny") && asked != null;
                View view = find(game, typed[0]);
                // A view that comes with the server's answer may show later.
                for (int i = 0; view == null && !wait && !answer && i < 50; i++) {
                    settle(game, 100);
                    view = find(game, typed[0]);
                }
                if (answer) {
                    // The device's permission dialog answers the last request, granting on "allow".
                    System.out.println("[example] " + step.trim() + " " + String.join(",", asked.requestedPermissions));
                    // One result per requested permission, all granted or all denied.
                    int[] results = new int[asked.requestedPermissions.length];
                    Arrays.fill(results, "allow".equals(step.trim()) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                    if ("allow".equals(step.trim())) {
                        // Also grants in the shadow application, so later permission checks agree
                        // with the result delivered.
                        shadowOf(game.getApplication()).grantPermissions(asked.requestedPermissions);
                    }
                    // Delivered through the activity's own override, which forwards it to the SDK.
                    game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                } else if (view == null && !wait) {
                    System.out.println("[example] no button " + step);
                    // A missing view ends the step with no settle and no screenshot.
                    continue;
                } else if (typed.length == 2) {
                    // sms takes the last code seen in the output, which is null until a matching
                    // line has been printed.
                    String text = "sms".equals(typed[1]) ? mSms : typed[1];
                    System.out.println("[example] type " + text + " into " + typed[0]);
                    // An InputEditView is filled through its own setter; any other found view must
                    // be a TextView for the cast below.
                    if (view instanceof InputEditView) {
                        ((InputEditView) view).setEditTextString(text);
                    } else {
                        ((TextView) view).setText(text);
                    }
                } else if (view != null) {
                    System.out.println("[example] press " + step);
                    view.performClick();
                }
                // A wait step lets 4 s pass; every other step that acted lets 1 s pass.
                settle(game, wait ? 4000 : 1000);
                // A leading jy_sdk_ is dropped from the file name, so a step named jy_sdk_foo
                // gives files named foo-activity and so on.
                shoot(game, typed[0].replaceFirst("^jy_sdk_", ""));
            }
        } finally {
            // The finally block stops the server and restores System.out even when a step throws.
            server.stop();
            System.setOut(out);
        }
    }

    /**
     * Lets that long pass, in real time (for the server's answers) and on the main looper's clock
     * (for the delayed posts), giving the window focus to the top dialog when it changes, as
     * Android's window manager does (Robolectric does not).
     */
    private void settle(GameActivity game, long millis) throws InterruptedException {
        // Advances in 20 ms slices; 1000 ms is 50 slices. Each slice sleeps and then advances the
        // looper by the same amount, so real time and looper time keep pace.
        for (long passed = 0; passed < millis; passed += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Dialog top = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The last dialog in the list that is both showing and visible is taken as the top
                // one.
                top = dialog.isShowing() && dialog.getWindow().getDecorView().isShown() ? dialog : top;
            }
            // Focus is sent only on a change, so an already focused dialog gets no repeated focus
            // events.
            if (top != null && top != mFocused) {
                mFocused = top;
                top.getWindow().getDecorView().dispatchWindowFocusChanged(true);
            }
        }
        // Counted across steps: a press may show its toast at once, before this runs.
        if (ShadowToast.shownToastCount() > mToasts) {
            // Only the latest toast's text is printed, even if several were shown during the step.
            System.out.println("[example] toast " + ShadowToast.getTextOfLatestToast());
        }
        mToasts = ShadowToast.shownToastCount();
    }

    /**
     * The shown view with that tag, id name or string resource's text, top window first.
     */
    private static View find(GameActivity game, String name) {
        // The checks below treat an id of 0 and an empty text as no match, so a name that is only
        // a tag is found by the tag test alone.
        int id = ResourcesUtils.getViewID(game, name);
        String text = ResourcesUtils.getStringFromResources(game, name);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end of the list, so the dialog shown last is searched first. The
        // activity window is searched only when no showing dialog holds a match.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), name, id, text) : null;
            if (view != null) {
                return view;
            }
        }
        return find(game.getWindow().getDecorView(), name, id, text);
    }

    /**
     * Depth-first search that returns the first shown view matching by tag, id or exact text. A
     * hidden view's whole subtree is skipped, since isShown() is false for every descendant of a
     * hidden view.
     */
    private static View find(View view, String tag, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Any one of the three tests is enough. The text test is exact and compares the
        // CharSequence after converting it to a String.
        if (tag.equals(view.getTag()) || id != 0 && view.getId() == id
                || !text.isEmpty() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), tag, id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Saves the activity window first and then each distinct showing dialog, as step-activity and
     * step-dialogN, where N is the dialog's first index in the list.
     */
    private void shoot(GameActivity game, String step) throws Exception {
        save(game.getWindow().getDecorView(), step + "-activity");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = 0; i < dialogs.size(); i++) {
            // A dialog shown again (after hide) is listed again.
            if (dialogs.indexOf(dialogs.get(i)) == i && dialogs.get(i).isShowing() && dialogs.get(i).getWindow().getDecorView().isShown()) {
                save(dialogs.get(i).getWindow().getDecorView(), step + "-dialog" + i);
            }
        }
    }

    /**
     * Draws a laid-out view into an ARGB bitmap and writes it as a PNG under target/example,
     * numbered by mShot.
     */
    private void save(View view, String name) throws Exception {
        // A view never laid out has zero size, which Bitmap.createBitmap rejects. Such a view is
        // skipped without taking a number.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // Draws the end state of the drawables' state animations, which the paused clock never runs.
        view.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // %02d pads the number, so the first shot of the start step is 01-start-activity.png.
        File file = new File("target/example", String.format("%02d-%s.png", ++mShot, name));
        // Creates target/example on first use; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] wrote " + file);
    }
}
