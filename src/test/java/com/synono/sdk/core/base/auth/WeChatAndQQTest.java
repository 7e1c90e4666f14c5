/*
 * Plays WeChat and QQ login, account binding, sharing, the mini-program launch and the login tip
 * through JYSDK and the screens driven by LoginKit. Each test checks the listener callbacks, the
 * request sent to the other app and the user left logged in. setUp clears the static clients so
 * each test builds them again, and installWeChat or installQQ must run before the step that needs
 * the app, or the SDK reports it missing. Every round trip reads the SDK's request from the
 * started-activity queue, then feeds the app's answer back, so requests must be consumed in the
 * order they were sent.
 */
package com.synono.sdk.core.base.auth;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.synono.sdk.core.account.view.AboutWXLoginTipDialog;
import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.qq.AuthBuildForQQ;
import com.synono.sdk.core.base.auth.weixin.AuthBuildForWX;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.stub.LoginKit;
import com.synono.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat and QQ jobs from their starts. The WeChat and QQ apps are absent here; a test that
 * needs one makes it visible to the PackageManager and then plays it: it reads the request the
 * SDK sent, and answers as the app does (WeChat through WXEntryActivity with the real OpenSDK's
 * response classes; QQ through the game's onActivityResult).
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatAndQQTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks heard by listeners from tell, in order, each as the method name followed by its
     * arguments.
     */
    private final List<String> told = new ArrayList<>();
    private LoginKit kit;

    @Before
    public void setUp() throws Exception {
        // A new LoginKit per test, stopped in tearDown.
        kit = new LoginKit();
        // The clients are kept for the process; each test is a new one.
        AuthBuildForWX.mApi = null;
        AuthBuildForQQ.mTencent = null;
        Auth.mCurrentBuild = null;
    }

    @After
    public void tearDown() {
        kit.stop();
    }

    /**
     * WeChat as installed, with the provider that takes its mini-program requests.
     */
    private void installWeChat() throws Exception {
        LoginKit.installWeChat(app);
        // Registers the provider under the authority the WeChat OpenSDK queries, so mini-program
        // launches reach WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /**
     * WeChat's provider, which takes mini-program launches; it keeps the last one's arguments.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so the test can read it without holding the provider instance; it holds the
         * selection args of the last launch.
         */
        static String[] launched;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the launch path is recorded, and the null cursor is returned for every query.
            if (uri.getPath().equals("/launchWXMiniprogram")) {
                launched = args;
            }
            return null;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void installQQ() {
        // A launcher entry for the QQ package makes a launcher query for that package resolve, and
        // that is what counts as QQ being installed here.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = Tencent.QQ_PACKAGE;
        launcher.activityInfo.name = "com.tencent.mobileqq.activity.SplashActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Tencent.QQ_PACKAGE), launcher);
    }

    /**
     * The request the SDK last sent to the WeChat app.
     */
    private Bundle weChatRequest() {
        // Takes the next activity started from the application, so each call consumes one request;
        // the OpenSDK Req constructors then parse its extras.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /**
     * WeChat's answer, sent the way WeChat sends it, reaching WXEntryActivity.
     */
    private void weChatAnswers(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response writes its fields, including errCode, into the bundle. The token pair is
        // added as WeChat adds it to the responses it sends.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Sends the answer to this app's own package with the send-response content, which starts
        // an activity.
        MMessageActV2.send(app, args);
        // That started intent is taken off the queue and used to build WXEntryActivity, which
        // hands the answer to the SDK. kit.idle then runs the work it posted so the listeners
        // fire.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        kit.idle();
    }

    /**
     * The code is what the server exchanges; the login test shows code "c1" ending as WeChat open
     * id "wx-open-c1", while an empty code is refused.
     */
    private static SendAuth.Resp auth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return resp;
    }

    /**
     * The QQ app's answer to the request it was started with, forwarded by the game.
     */
    private Intent qqAnswers(int resultCode, String response) {
        // Takes the request the game started for a result and answers with the same requestCode.
        // The response string travels under KEY_RESPONSE and is null when the answer is a cancel.
        ShadowActivity.IntentForResult sent = shadowOf(kit.game).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, sent.intent.getPackage());
        JYSDK.getInstance().onActivityResult(kit.game, sent.requestCode, resultCode, new Intent().putExtra(Tencent.KEY_RESPONSE, response));
        kit.idle();
        // Returned so a share test can check the extras the SDK sent to QQ.
        return sent.intent;
    }

    private UserInfo user() {
        // Null while no one is logged in, which the waits below rely on.
        return UserHelper.getInstance().getCurrentUserInfo();
    }

    /**
     * A listener that writes each callback with its arguments.
     */
    private <T> T tell(Class<T> type) {
        // A dynamic proxy records every call and returns null, so it only suits listener methods
        // without a primitive return type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // With arguments (-9991, "x") the line becomes "onBindingFailure [-9991, x]"; a call
            // without arguments adds just its name.
            told.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        }));
    }

    @Test
    public void weChatLoginFromTheLoginDialogExchangesTheCodeAndLogsInWithType2OrSaysInstallWeChat() throws Exception {
        kit.login(true);
        // WeChat is not installed yet, so the click ends in failure -9991 with a toast and no
        // loading dialog left showing.
        kit.click("jy_sdk_login_nav_view_wxIv");
        kit.heard("failure -9991");
        assertEquals("请安装微信客户端", kit.toast());
        assertFalse(kit.shows("jy_sdk_loading_dialog_msgTv"));

        installWeChat();
        kit.click("jy_sdk_login_nav_view_wxIv");
        // The SDK asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(weChatRequest()).scope);
        weChatAnswers(auth("c1"), BaseResp.ErrCode.ERR_OK);
        kit.await(() -> user() != null);
        kit.heard("success " + user().getUserId());
        // A WeChat login is stored with local login type 2, and a QQ login below with type 3.
        assertEquals(2, user().getLocalLoginType());
        assertEquals("wx-open-c1", user().getWXOpenId());
    }

    @Test
    public void qqLoginFromTheLoginDialogTakesTheQQAppsAnswerAndLogsInWithType3() {
        kit.login(true);
        installQQ();
        kit.click("jy_sdk_login_nav_view_qqIv");
        // A QQ answer with ret 0 carries the open id and union id that the login keeps.
        qqAnswers(Activity.RESULT_OK, "{\"ret\":0,\"openid\":\"qq-open-1\",\"unionid\":\"qq-union-1\",\"nickname\":\"Q\"}");
        kit.await(() -> user() != null);
        kit.heard("success " + user().getUserId());
        assertEquals(3, user().getLocalLoginType());
        assertEquals("qq-open-1", user().getQQOpenId());
    }

    @Test
    public void bindingWeChatOrQQInTheAccountCenterConfirmsAnExchangeAndCannotTakeAnotherAccountsQQ() throws Exception {
        String others = "jy_sdk_slide_menu_account_setting_binding_othersLl";
        String wx = "jy_sdk_binding_others_fragment_wxIv";
        String qq = "jy_sdk_binding_others_fragment_qqIv";
        String qq9 = "{\"ret\":0,\"openid\":\"qq-open-9\",\"unionid\":\"qq-union-9\"}";
        // Every binding outcome is recorded in told, across both accounts in this test.
        JYSDK.getInstance().setBindingListener(tell(BindingListener.class));
        kit.login(true);
        kit.smsLogin("13800000021");
        kit.await(() -> user() != null);
        kit.click("jy_sdk_float_view");
        kit.click(others);
        assertEquals("未绑定", kit.text("jy_sdk_binding_others_fragment_wxStatusTipTv"));
        kit.click(wx);
        assertEquals("绑定失败：请安装微信客户端", kit.toast());
        // Leaving the binding page lets the later click on others open it again after the apps are
        // installed.
        kit.click("jy_sdk_top_bar_backIv");

        installWeChat();
        installQQ();
        kit.click(others);
        kit.click(wx);
        // The request is consumed without checking it, so the answer below pairs with it.
        weChatRequest();
        weChatAnswers(auth("b1"), BaseResp.ErrCode.ERR_OK);
        kit.await(() -> "wx-open-b1".equals(user().getWXOpenId()));
        kit.click(others);
        assertEquals("已绑定", kit.text("jy_sdk_binding_others_fragment_wxStatusTipTv"));
        kit.click(qq);
        qqAnswers(Activity.RESULT_OK, qq9);
        kit.await(() -> "qq-open-9".equals(user().getQQOpenId()));
        // The same QQ again is bound already; another WeChat replaces the bound one once confirmed.
        kit.click(others);
        kit.click(qq);
        // Binding the QQ already on this account only shows a toast; told gets no callback for it.
        qqAnswers(Activity.RESULT_OK, qq9);
        assertEquals("该QQ账号已绑定当前账号", kit.toast());
        kit.click(wx);
        weChatRequest();
        weChatAnswers(auth("b2"), BaseResp.ErrCode.ERR_OK);
        // Replacing the bound WeChat waits for this confirmation before the open id changes to
        // wx-open-b2.
        kit.click("jy_sdk_confirm_dialog_confirmBtn");
        kit.await(() -> "wx-open-b2".equals(user().getWXOpenId()));

        // Another account: the server refuses it the QQ of the first.
        kit.click("jy_sdk_slide_menu_account_center_logoutBtn");
        kit.login(true);
        kit.click("jy_sdk_login_nav_view_exchangeTv");
        kit.smsLogin("13800000022");
        kit.await(() -> user() != null);
        kit.click("jy_sdk_float_view");
        kit.click(others);
        kit.click(qq);
        qqAnswers(Activity.RESULT_OK, qq9);
        // Five callbacks: the first failure, three successes (WeChat b1, QQ 9, WeChat b2) and the
        // refusal of QQ 9 for the second account.
        kit.await(() -> told.size() == 5);
        assertEquals("绑定失败：该QQ已绑定其他账号", kit.toast());
        // Success lines are cut to their names because their arguments are not fixed here, while
        // failures keep code and message.
        assertEquals(Arrays.asList("onBindingFailure [-9991, 请安装微信客户端]", "onBindingSuccess", "onBindingSuccess",
                "onBindingSuccess", "onBindingFailure [1016, 该QQ已绑定其他账号]"), told.stream()
                .map(line -> line.startsWith("onBindingSuccess") ? "onBindingSuccess" : line).collect(Collectors.toList()));
    }

    @Test
    public void sharesAndTheMiniProgramReachTheAppsAndTheirAnswersReachTheListeners() throws Exception {
        installWeChat();
        installQQ();
        Bitmap thumb = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        String url = "https://game.example/s";

        JYSDK.getInstance().shareWX(kit.game, "T", thumb, "C", url, tell(ShareListener.class));
        SendMessageToWX.Req chat = new SendMessageToWX.Req(weChatRequest());
        // shareWX targets the chat scene and shareWXTimeLine the timeline scene, both as web-page
        // messages.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(url, ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        weChatAnswers(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);

        JYSDK.getInstance().shareWXTimeLine(kit.game, "T", thumb, "C", url, tell(ShareListener.class));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(weChatRequest()).scene);
        // A sent-failed answer reaches the listener as onShareFailure with code -3.
        weChatAnswers(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_SENT_FAILED);

        JYSDK.getInstance().shareQQ(kit.game, "T", "C", url, "https://game.example/p.png", "Game", tell(ShareListener.class));
        Intent qq = qqAnswers(Activity.RESULT_OK, "{\"ret\":0}");
        assertEquals(Arrays.asList("T", "C", url, "https://game.example/p.png", "Game"), Arrays.asList(qq.getStringExtra("title"),
                qq.getStringExtra("summary"), qq.getStringExtra("targetUrl"), qq.getStringExtra("imageUrl"), qq.getStringExtra("appName")));

        JYSDK.getInstance().shareQQZone(kit.game, "T", "C", url, "https://game.example/p.png", "Game", tell(ShareListener.class));
        // A canceled QQ answer becomes onShareCancel.
        qqAnswers(Activity.RESULT_CANCELED, null);

        JYSDK.getInstance().openWXMiniProgram(kit.game, "gh_1", "pages/a", tell(OpenMiniProgramListener.class));
        // Only the first three launch arguments are checked: the app id, the "gh_1" user name and
        // the page path.
        assertEquals(Arrays.asList("wx0000000000000001", "gh_1", "pages/a"), Arrays.asList(WeChatProvider.launched).subList(0, 3));
        WXLaunchMiniProgram.Resp opened = new WXLaunchMiniProgram.Resp();
        opened.extMsg = "from the mini program";
        // The mini-program's extMsg is handed to onSuccess unchanged.
        weChatAnswers(opened, BaseResp.ErrCode.ERR_OK);

        assertEquals(Arrays.asList("onShareSuccess", "onShareFailure [-3, 微信分享失败]", "onShareSuccess", "onShareCancel",
                "onSuccess [from the mini program]"), told);
    }

    @Test
    public void theAboutWeChatLoginTipShowsOnceADayForTenSecondsUntilNotWantedAgain() {
        JYSDK.getInstance().showAboutWXLoginTip(kit.game);
        AboutWXLoginTipDialog tip = AboutWXLoginTipDialog.mInstance;
        assertTrue(kit.shows("jy_sdk_about_wxlogin_tip_dialog_checkTv"));
        // Waits at most 1200 rounds of about 10 ms, around twelve seconds, for the tip to hide by
        // itself; the test name puts that at ten seconds.
        for (int i = 0; i < 1200 && tip.isShowing(); i++) {
            kit.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertFalse(tip.isShowing());

        // A second call on the same day shows nothing.
        JYSDK.getInstance().showAboutWXLoginTip(kit.game);
        assertFalse(kit.shows("jy_sdk_about_wxlogin_tip_dialog_checkTv"));

        // Moving the stored show time back a day (86400000 ms) lets the tip show again.
        SPUtils.getInstance(kit.game).putLong(tip.SP_TODAY_HAS_SHOW_TIPS, System.currentTimeMillis() - 86400000L);
        JYSDK.getInstance().showAboutWXLoginTip(kit.game);
        // Ticking the checkbox before closing stops all later showings, even after another day is
        // moved back below.
        kit.click("jy_sdk_about_wxlogin_tip_dialog_Cb");
        kit.click("jy_sdk_about_wxlogin_tip_dialog_closeIv");
        assertFalse(kit.shows("jy_sdk_about_wxlogin_tip_dialog_checkTv"));

        SPUtils.getInstance(kit.game).putLong(tip.SP_TODAY_HAS_SHOW_TIPS, System.currentTimeMillis() - 86400000L);
        JYSDK.getInstance().showAboutWXLoginTip(kit.game);
        assertFalse(kit.shows("jy_sdk_about_wxlogin_tip_dialog_checkTv"));
    }

    @Test
    public void cancelDenialARefusedCodeOrAQQCancelEndTheLoginWithoutAUser() throws Exception {
        installWeChat();
        installQQ();
        kit.login(true);
        kit.click("jy_sdk_login_nav_view_wxIv");
        weChatRequest();
        // A cancel, a denial and a canceled QQ answer each reach the game as "cancel", as asserted
        // below.
        weChatAnswers(auth("c2"), BaseResp.ErrCode.ERR_USER_CANCEL);
        kit.click("jy_sdk_login_nav_view_wxIv");
        weChatRequest();
        weChatAnswers(auth("c2"), BaseResp.ErrCode.ERR_AUTH_DENIED);
        kit.click("jy_sdk_login_nav_view_qqIv");
        qqAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancel", "cancel", "cancel"), kit.heard);
        assertFalse(kit.shows("jy_sdk_loading_dialog_msgTv"));

        // The server refuses a code it cannot exchange.
        kit.click("jy_sdk_login_nav_view_wxIv");
        weChatRequest();
        // An empty code passes WeChat's step but is refused by the server with 1017, leaving no
        // user and no loading dialog.
        weChatAnswers(auth(""), BaseResp.ErrCode.ERR_OK);
        kit.heard("failure 1017");
        assertEquals("微信授权码无效", kit.toast());
        assertFalse(kit.shows("jy_sdk_loading_dialog_msgTv"));
        assertEquals(null, user());
    }
}
