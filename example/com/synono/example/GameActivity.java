/*
 * Hosts the SDK the way a game would. onCreate builds a vertical column of tagged button rows, a
 * fixed-height ad frame, a banner frame and a log TextView, sets it as content, and only then
 * starts the SDK and registers its global, binding and real-name listeners. Each button calls one
 * JYSDK or ADManager method with listeners built by printer(), teller() or anonymous classes, all
 * of which end in say(). ad() uses mPresses to choose a position id for each press. Every
 * lifecycle override calls super and then forwards to JYSDK, except onBackPressed, which leaves
 * the decision to the SDK.
 */
package com.synono.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.core.ad.ADManager;
import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.listener.ADBannerListener;
import com.synono.sdk.core.ad.listener.ADFullScreenVideoListener;
import com.synono.sdk.core.ad.listener.ADInteractionExpressListener;
import com.synono.sdk.core.ad.listener.ADNativeExpressListener;
import com.synono.sdk.core.ad.listener.ADNativeListener;
import com.synono.sdk.core.ad.listener.ADRewardVideoListener;
import com.synono.sdk.core.ad.listener.ADSplashListener;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.listener.RealNameAuthListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The game: the host's part. It forwards its lifecycle to JYSDK, starts the SDK in onCreate and
 * has one button per call a game makes. Every SDK callback is printed and shown on screen.
 */
public class GameActivity extends Activity {

    /**
     * Press counts keyed by button tag. Only ad() updates it, so buttons that load no ad never
     * appear here.
     */
    private final Map<Object, Integer> mPresses = new HashMap<>();
    /**
     * Assigned in onCreate before init() is called, so say() from init's callback finds it set.
     */
    private TextView mLog;
    /**
     * Shared by the splash, native express and native feed loads, so each new load of any of them
     * shows in the same 100 px frame.
     */
    private FrameLayout mAdContainer;
    /**
     * Wraps its content height, so it takes no space until something is added to it.
     */
    private FrameLayout mBannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The tag passed to addButton is the step name that ExampleMain uses to press this button.
        addButton(root, "login", "Login", v -> JYSDK.getInstance().login(this, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                say("onLoginSuccess " + userInfo);
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                say("onLoginFailure " + code + " " + msg);
            }

            @Override
            public void onLoginCancel() {
                say("onLoginCancel");
            }
        }));
        addButton(root, "logout", "Logout", v -> JYSDK.getInstance().logout(this, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                say("onLogoutSuccess");
            }

            @Override
            public void onLogoutFailure(int code, String msg) {
                say("onLogoutFailure " + code + " " + msg);
            }
        }));
        addButton(root, "switch", "Switch account", v -> JYSDK.getInstance().switching());
        // A single listener serves both pay buttons, so its log lines do not show which button
        // started the payment.
        PayListener payListener = new PayListener() {
            @Override
            public void onPaySuccess(PayInfo payInfo) {
                say("onPaySuccess " + payInfo);
            }

            @Override
            public void onPayFailure(PayInfo payInfo, int code, String msg) {
                say("onPayFailure " + code + " " + msg + " " + payInfo);
            }

            @Override
            public void onPayCancel(PayInfo payInfo) {
                say("onPayCancel " + payInfo);
            }

            @Override
            public void onPayViewDismiss(PayInfo payInfo) {
                say("onPayViewDismiss " + payInfo);
            }
        };
        // order() builds a fresh order on each press, so each payment gets its own time-based
        // order id.
        addButton(root, "pay", "Pay 6 yuan", v -> JYSDK.getInstance().pay(this, order(), payListener));
        addButton(root, "web_pay", "Pay 6 yuan on the web cashier", v -> JYSDK.getInstance().webPay(this, order(), payListener));
        // WeChat and QQ: shares, a mini program and the WeChat-login tip.
        LinearLayout third = new LinearLayout(this);
        // A blank 120x120 bitmap created once and reused by both share buttons that take a
        // thumbnail.
        Bitmap thumb = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        String url = "https://game.example/share";
        addButton(third, "share_wx", "WX", v -> JYSDK.getInstance().shareWX(this, "JY", thumb, "Come and play", url, teller(ShareListener.class)));
        addButton(third, "share_wx_timeline", "WX TL", v -> JYSDK.getInstance().shareWXTimeLine(this, "JY", thumb, "Come and play", url, teller(ShareListener.class)));
        addButton(third, "share_qq", "QQ", v -> JYSDK.getInstance().shareQQ(this, "JY", "Come and play", url, "https://game.example/icon.png", "JY game", teller(ShareListener.class)));
        addButton(third, "share_qzone", "QZone", v -> JYSDK.getInstance().shareQQZone(this, "JY", "Come and play", url, "https://game.example/icon.png", "JY game", teller(ShareListener.class)));
        addButton(third, "open_mini_program", "Mini", v -> JYSDK.getInstance().openWXMiniProgram(this, "gh_000000000001", "pages/index/index", teller(OpenMiniProgramListener.class)));
        addButton(third, "wx_login_tip", "WX tip", v -> JYSDK.getInstance().showAboutWXLoginTip(this));
        // Zero minimum width and padding, with zero width and equal weight, split the row evenly
        // so all six buttons fit on one line.
        for (int i = 0; i < third.getChildCount(); i++) {
            ((Button) third.getChildAt(i)).setMinWidth(0);
            ((Button) third.getChildAt(i)).setPadding(0, 0, 0, 0);
            third.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(third);
        // The ads (GDT): splash and native express show in mAdContainer, the banner in its own.
        LinearLayout ads = new LinearLayout(this);
        // v is passed to ad() so presses are counted per tag. mAdContainer is read when the button
        // is clicked, after onCreate has assigned it, even though the lambda is built earlier.
        addButton(ads, "ad_splash", "Splash", v -> ADManager.get().getSplashWrapper()
                .loadSplash(this, mAdContainer, ad("gdt", v, "1001"), printer(ADSplashListener.class)));
        addButton(ads, "ad_banner", "Banner", v -> ADManager.get().getBannerWrapper()
                .loadBanner(this, mBannerContainer, ad("gdt", v, "2001"), printer(ADBannerListener.class)));
        addButton(ads, "ad_reward", "Reward", v -> ADManager.get().getRewardVideoWrapper()
                .loadRewardVideo(this, ad("gdt", v, "3001"), printer(ADRewardVideoListener.class)));
        addButton(ads, "ad_interstitial", "Inter", v -> ADManager.get().getInteractionExpressWrapper()
                .loadInteractionExpress(this, ad("gdt", v, "4001"), printer(ADInteractionExpressListener.class)));
        addButton(ads, "ad_native_express", "Express", v -> ADManager.get().getNativeExpressWrapper()
                .loadNativeExpress(this, mAdContainer, ad("gdt", v, "5001"), printer(ADNativeExpressListener.class)));
        // Pangle (TT): the splash, native express and native feed show in mAdContainer too.
        LinearLayout tt = new LinearLayout(this);
        addButton(tt, "tt_splash", "Spl", v -> ADManager.get().getSplashWrapper()
                .loadSplash(this, mAdContainer, ad("tt", v, "1001"), printer(ADSplashListener.class)));
        addButton(tt, "tt_banner", "Ban", v -> ADManager.get().getBannerWrapper()
                .loadBanner(this, mBannerContainer, ad("tt", v, "2001"), printer(ADBannerListener.class)));
        addButton(tt, "tt_reward", "Rew", v -> ADManager.get().getRewardVideoWrapper()
                .loadRewardVideo(this, ad("tt", v, "3001"), printer(ADRewardVideoListener.class)));
        addButton(tt, "tt_full_video", "Full", v -> ADManager.get().getFullScreenVideoWrapper()
                .loadFullScreenVideo(this, ad("tt", v, "4001"), printer(ADFullScreenVideoListener.class)));
        addButton(tt, "tt_interstitial", "Int", v -> ADManager.get().getInteractionExpressWrapper()
                .loadInteractionExpress(this, ad("tt", v, "5001"), printer(ADInteractionExpressListener.class)));
        addButton(tt, "tt_native_express", "Expr", v -> ADManager.get().getNativeExpressWrapper()
                .loadNativeExpress(this, mAdContainer, ad("tt", v, "6001"), printer(ADNativeExpressListener.class)));
        addButton(tt, "tt_native", "Feed", v -> ADManager.get().getNativeWrapper()
                .loadNative(this, mAdContainer, ad("tt", v, "7001"), printer(ADNativeListener.class)));
        // Kuaishou (KS): the native express shows in mAdContainer.
        LinearLayout ks = new LinearLayout(this);
        addButton(ks, "ks_reward", "KS Reward", v -> ADManager.get().getRewardVideoWrapper()
                .loadRewardVideo(this, ad("ksad", v, "8001"), printer(ADRewardVideoListener.class)));
        addButton(ks, "ks_full_video", "KS Full", v -> ADManager.get().getFullScreenVideoWrapper()
                .loadFullScreenVideo(this, ad("ksad", v, "8002"), printer(ADFullScreenVideoListener.class)));
        addButton(ks, "ks_native_express", "KS Expr", v -> ADManager.get().getNativeExpressWrapper()
                .loadNativeExpress(this, mAdContainer, ad("ksad", v, "8003"), printer(ADNativeExpressListener.class)));
        // Applies the same even split to the three ad rows, which are added below the share row in
        // this order.
        for (LinearLayout row : new LinearLayout[]{ads, tt, ks}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                ((Button) row.getChildAt(i)).setMinWidth(0);
                ((Button) row.getChildAt(i)).setPadding(0, 0, 0, 0);
                row.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(row);
        }
        mAdContainer = new FrameLayout(this);
        // The height of 100 is in pixels, as LayoutParams sizes are.
        root.addView(mAdContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        mBannerContainer = new FrameLayout(this);
        root.addView(mBannerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLog = new TextView(this);
        root.addView(mLog);
        // The content is set before any SDK call, so mLog already exists for any say() from init's
        // callback.
        setContentView(root);

        JYSDK.getInstance().onCreate(this, savedInstanceState);
        // The init callback takes no arguments; it logs success and then the OAID values as they
        // read at that moment.
        JYSDK.getInstance().init(this, () -> {
            say("onInitSuccess");
            say("oaid " + JYSDK.getInstance().getOAID() + " supported " + JYSDK.getInstance().isSupportOaid()
                    + " error " + JYSDK.getInstance().getOAIDErrorCode());
        });
        // The results that have no listener of their own: a logout from the account center's menu,
        // the under-age exit.
        JYSDK.getInstance().setSDKGlobalListener((code, userInfo, error) -> say("global " + code + " " + userInfo
                + " " + error.getErrorCode() + " " + error.getErrorMsg()));
        JYSDK.getInstance().setBindingListener(printer(BindingListener.class));
        JYSDK.getInstance().setRealNameAuthListener(printer(RealNameAuthListener.class));
    }

    /**
     * Creates a button whose tag is the step name and whose text is its label, then adds it to the
     * given row. ExampleMain matches the tag before trying ids or text.
     */
    private void addButton(LinearLayout root, String tag, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /**
     * The order id is "game-" followed by the current time in ms, so two presses in the same
     * millisecond would get the same id.
     */
    private static PayOrderData order() {
        PayOrderData order = new PayOrderData();
        order.setOrderId("game-" + System.currentTimeMillis());
        order.setPrice(6);
        order.setProductId("gem_60");
        order.setProductName("60 gems");
        order.setExtra("example");
        order.setNotify_url("https://game.example/notify");
        return order;
    }

    /**
     * The ad config for this press of the button: the n-th press takes the n-th position id of
     * -Dpos.<button tag>=id1,id2,… (an empty item an empty id), a press past the list ownId.
     */
    private ADConfig ad(String platform, View button, String ownId) {
        // merge stores 1 on the first press and adds 1 on each later one; subtracting 1 gives a
        // 0-based index (first press 0, second press 1).
        int press = mPresses.merge(button.getTag(), 1, Integer::sum) - 1;
        String ids = System.getProperty("pos." + button.getTag());
        // A limit of -1 keeps trailing empty items, so pos.ad_banner=a,, gives [a, "", ""] and the
        // second and third presses use an empty id. With no property set, every press uses ownId.
        String[] items = ids == null ? new String[0] : ids.split(",", -1);
        // With pos.ad_reward=x,y, the third press is past the list and gets ownId 3001.
        String positionId = press < items.length ? items[press] : ownId;
        // Only platform and position id vary between ads; the remaining arguments are the same
        // fixed values for every load.
        return ADManager.get().getConfigWrapper().createADConfig(platform, positionId, "main", 0, 0);
    }

    /**
     * A listener that prints each callback with its arguments after the first: an ad's code and
     * message, a binding or real-name failure's message.
     */
    private <T> T printer(Class<T> type) {
        // A dynamic proxy routes every interface method to this handler, which logs the call and
        // returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder line = new StringBuilder(method.getName());
            // args is null for a method with no parameters, which the loop checks before reading
            // its length. Starting at 1 skips the first argument, so a one-argument callback logs
            // only its name.
            for (int i = 1; args != null && i < args.length; i++) {
                line.append(' ').append(args[i]);
            }
            say(line.toString());
            return null;
        }));
    }

    /**
     * A listener that prints each callback with all its arguments.
     */
    private <T> T teller(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Arrays.toString prints every argument, so a callback given a and b logs its
                    // name followed by [a, b].
                    say(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
    }

    /**
     * Prints with a [game] prefix and appends the same line to the on-screen log. Because it
     * touches a view, it has to run on the main thread.
     */
    void say(String line) {
        System.out.println("[game] " + line);
        mLog.append(line + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JYSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JYSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JYSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JYSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JYSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JYSDK.getInstance().onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JYSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JYSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ExampleMain calls this directly to answer a permission request, and from here the result
        // reaches the SDK.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JYSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JYSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JYSDK.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JYSDK.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JYSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        // finish() runs only when the SDK reports that back was not handled; super.onBackPressed
        // is never called. If the callback never runs, back does nothing.
        JYSDK.getInstance().onBackPressed(this, handled -> {
            say("handleBackPressed " + handled);
            if (!handled) {
                finish();
            }
        });
    }
}
