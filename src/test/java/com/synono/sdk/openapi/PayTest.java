/*
 * Runs the SDK's payment flows end to end under Robolectric and records every PayListener callback
 * in order in mHeard. Each test logs a fresh visitor in against the StubServer started in setUp,
 * changes the SDK config map where a flow needs it, opens a cashier through JYSDK.pay or webPay,
 * and then acts as the payer by clicking views found by resource id name. Each test then compares
 * the whole callback list with the expected sequence. For the external side, the test installs
 * packages in the shadow PackageManager, sends WeChat's answers through the OpenSDK's own channel,
 * and calls the web bridge's native handlers by reflection. setUp must run before any SDK call
 * because it resets the statics that earlier tests leave behind, and tearDown drops the cached
 * config helpers.
 */
package com.synono.sdk.openapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.pay.base.auth.base.Auth;
import com.synono.sdk.core.pay.base.auth.weixin.AuthBuildForWX;
import com.synono.sdk.core.pay.view.PayDialog;
import com.synono.sdk.core.pay.view.WebPayDialog;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.PayTipDialog;
import com.synono.sdk.stub.LoginKit;
import com.synono.sdk.stub.StubServer;
import com.synono.sdk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Payment from JYSDK.pay / webPay on the stand-in server. WeChat is the real OpenSDK: a test that
// needs the WeChat app installs it in the PackageManager and hands WXPayEntryActivity the answer
// WeChat sends. Robolectric's WebView runs no page: its side is played through the bridge.
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Installing this package makes the cashier find the Alipay client present, so choosing Alipay
     * goes on to the server and PayTask instead of asking for an install.
     */
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    /**
     * Resource id name of the confirm button that the SDK's confirm dialogs share. The tests use
     * it for the install prompt, the refusal dialogs, the WeChat failure dialog and web alerts.
     */
    private static final String CONFIRM = "jy_sdk_confirm_dialog_confirmBtn";

    private StubServer mServer;
    private ActivityController<Activity> mGameController;
    private Activity mGame;
    /**
     * Tests compare the whole list, so both the order and the number of callbacks matter, and a
     * test clears the list before starting a second flow.
     */
    private final List<String> mHeard = new ArrayList<>();
    /**
     * Each callback adds one string: "success <payType>", "failure <code> <msg>", "cancel
     * <payType>" or "dismiss". In these tests the payType is 0 when the cashier closes before any
     * choice, 1 after WeChat, 2 after Alipay and 3 from the web cashier.
     */
    private final PayListener mListener = new PayListener() {
        @Override
        public void onPaySuccess(PayInfo payInfo) {
            mHeard.add("success " + type(payInfo));
        }

        @Override
        public void onPayFailure(PayInfo payInfo, int code, String msg) {
            mHeard.add("failure " + code + " " + msg);
        }

        @Override
        public void onPayCancel(PayInfo payInfo) {
            mHeard.add("cancel " + type(payInfo));
        }

        @Override
        public void onPayViewDismiss(PayInfo payInfo) {
            mHeard.add("dismiss");
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = StubServer.start();
        // The server URL is set before init runs, so it is already in place when the SDK is
        // initialised against the game activity.
        System.setProperty(BaseHttp.SERVER_SETTING, mServer.url());
        mGameController = Robolectric.buildActivity(Activity.class).setup();
        mGame = mGameController.get();
        JYSDK.getInstance().init(mGame, null);
        // What earlier tests leave in statics: the user, open views and WeChat's handle on their app.
        UserHelper.getInstance().setCurrentUserInfo(null);
        // pay() returns PayDialog.mInstance. A cashier left over from an earlier test would be
        // returned even when no new cashier opens, and the no-login test asserts that this field
        // is null.
        PayDialog.mInstance = null;
        WebPayDialog.mInstance = null;
        PayTipDialog.mInstance = null;
        Auth.mCurrentBuild = null;
        AuthBuildForWX.mApi = null;
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Nulling the cached helpers discards what setConfig wrote into SDKConfigHelper's map, so
        // one test's pay_type or pay_platform does not carry into the next test.
        SDKConfigHelper.helper = null;
        AppInfoHelper.helper = null;
    }

    @Test
    public void withoutALoginPaymentFailsWithMinusOne() {
        pay(6);
        JYSDK.getInstance().webPay(mGame, order(6), mListener);
        // The webPay failure is heard even though the looper is not idled after that call, and
        // neither flow creates a cashier.
        assertEquals(Arrays.asList("failure -1 请先登录", "failure -1 请先登录"), mHeard);
        assertNull(PayDialog.mInstance);
    }

    @Test
    public void theCashierShowsPriceRowsAndKefuAndClosingAsksToContinueOrCancel() throws Exception {
        login(false);
        // With pay_platform set to "2", the WeChat row is hidden and the Alipay row is shown, as
        // the next two asserts check.
        setConfig("pay_platform", "2");
        PayDialog cashier = pay(6);
        // The title shows the double price 6 formatted as "6.0".
        assertEquals("支付金额：￥6.0", text(cashier, "jy_sdk_top_bar_titleTv"));
        assertEquals(View.GONE, view(cashier, "jy_sdk_pay_select_by_wxLl").getVisibility());
        assertEquals(View.VISIBLE, view(cashier, "jy_sdk_pay_select_by_alipayLl").getVisibility());
        assertEquals("支付遇到问题？联系客服QQ：800000001", text(cashier, "jy_sdk_pay_select_kfqqTv"));
        // Without the QQ app the number is copied.
        click(cashier, "jy_sdk_pay_select_kfqqTv");
        ClipboardManager clipboard = (ClipboardManager) mGame.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("800000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The first close only opens the PayTipDialog. Continuing keeps the cashier showing, and
        // no callback is heard yet.
        click(cashier, "jy_sdk_top_bar_closeIv");
        click(PayTipDialog.mInstance, "jy_sdk_pay_tip_dialog_continueBtn");
        assertTrue(cashier.isShowing());
        // The payer gives up.
        click(cashier, "jy_sdk_top_bar_closeIv");
        click(PayTipDialog.mInstance, "jy_sdk_pay_tip_dialog_cancelBtn");
        assertFalse(cashier.isShowing());
        // No payment type was chosen before the payer gave up, so the cancel carries payType 0,
        // and dismiss always follows it.
        assertEquals(Arrays.asList("cancel 0", "dismiss"), mHeard);
    }

    @Test
    public void weChatsAnswersReachTheGameAndWeChatH5OpensWeChatAndClosesOnReturn() throws Exception {
        login(true);
        LoginKit.installWeChat(mGame);
        // Each pass opens a new cashier and plays one WeChat result. In order the results are
        // ERR_OK, ERR_USER_CANCEL and ERR_COMM.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM}) {
            click(pay(6), "jy_sdk_pay_select_by_wxLl");
            PayResp answer = new PayResp();
            // The prepay id is read from the intent the OpenSDK started toward WeChat, so this
            // assert checks that the order id came back from the server's order request.
            answer.prepayId = awaitStarted().getStringExtra("_wxapi_payreq_prepayid");
            assertTrue(answer.prepayId, answer.prepayId.startsWith("wxJY"));
            answer.errCode = errCode;
            answerFromWeChat(answer);
        }
        // After ERR_COMM a confirm dialog is left on screen, and it is confirmed before the heard
        // list is checked.
        click(ShadowDialog.getLatestDialog(), CONFIRM);
        // The three results map to "success 1", "cancel 1" and "failure -1" with the SDK's WeChat
        // message, and each one is followed by its own dismiss.
        assertEquals(Arrays.asList("success 1", "dismiss", "cancel 1", "dismiss", "failure -1 微信支付失败", "dismiss"), mHeard);

        mHeard.clear();
        // pay_type "2" turns the WeChat choice into an H5 page that loads in the cashier's own
        // WebView instead of an OpenSDK call.
        setConfig("pay_type", "2");
        PayDialog cashier = pay(6);
        click(cashier, "jy_sdk_pay_select_by_wxLl");
        ShadowWebView page = shadowOf(cashier.mWebView);
        // The page is loaded only after the order request answers, so the test polls for the first
        // load.
        LoginKit.await(() -> page.getLastLoadedUrl() != null);
        // The URL must be the server's /pay/wx/h5 path, with the wxJY prepay id and an empty
        // redirect_url, and the load must carry a referer header.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl()
                .matches(Pattern.quote(mServer.url()) + "/pay/wx/h5\\?prepay_id=wxJY\\d+&redirect_url="));
        assertEquals("https://payweb.example/wx/h5/pay.html", page.getLastAdditionalHttpHeaders().get("referer"));
        // The page hands the payer on to WeChat; back in the game the cashier closes.
        page.getWebViewClient().shouldOverrideUrlLoading(cashier.mWebView, "weixin://wap/pay?prepayid=wx1");
        assertEquals("weixin", awaitStarted().getData().getScheme());
        // Pausing and resuming the game plays the payer's return from WeChat. On resume the
        // cashier closes and reports only dismiss, with no success or cancel.
        mGameController.pause().resume();
        assertFalse(cashier.isShowing());
        assertEquals(Arrays.asList("dismiss"), mHeard);
    }

    @Test
    public void aCashierClosedAfterItsH5PageCameThroughARedirectReportsNoLateFailure() throws Exception {
        login(true);
        LoginKit.installWeChat(mGame);
        setConfig("pay_type", "2");
        PayDialog cashier = pay(6);
        click(cashier, "jy_sdk_pay_select_by_wxLl");
        ShadowWebView page = shadowOf(cashier.mWebView);
        LoginKit.await(() -> page.getLastLoadedUrl() != null);
        // Two page loads finished (a redirect), then the payer gives up before the 3 s time-out.
        page.getWebViewClient().onPageFinished(cashier.mWebView, page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(cashier.mWebView, page.getLastLoadedUrl());
        click(cashier, "jy_sdk_top_bar_closeIv");
        click(PayTipDialog.mInstance, "jy_sdk_pay_tip_dialog_cancelBtn");
        // Sleeping 3.5 s and then idling the main looper runs anything that was left waiting past
        // the time-out. A late failure would show up as a third entry in the list.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancel 1", "dismiss"), mHeard);
    }

    @Test
    public void alipayAnswersCancelledUnlessPaidAndAlipayQrOpensAlipay() throws Exception {
        login(true);
        // Only the package is needed for the Alipay row to lead to PayTask.
        install(ALIPAY);
        click(pay(6), "jy_sdk_pay_select_by_alipayLl");
        // Alipay's answer arrives later, so the test polls until cancel and dismiss are both
        // heard. Without answerNextPaid, PayTask answers as cancelled.
        LoginKit.await(() -> mHeard.size() == 2);
        // Only the next PayTask call answers as paid, so the second cashier's Alipay choice
        // succeeds.
        PayTask.answerNextPaid();
        click(pay(6), "jy_sdk_pay_select_by_alipayLl");
        LoginKit.await(() -> mHeard.size() == 4);
        assertEquals(Arrays.asList("cancel 2", "dismiss", "success 2", "dismiss"), mHeard);

        mHeard.clear();
        // pay_type "2" makes the Alipay choice start an alipayqr: intent instead of calling
        // PayTask. The intent carries the server's QR code URL in its qrcode parameter.
        setConfig("pay_type", "2");
        PayDialog cashier = pay(6);
        click(cashier, "jy_sdk_pay_select_by_alipayLl");
        Uri qr = awaitStarted().getData();
        assertEquals("alipayqr", qr.getScheme());
        assertTrue(qr.toString(), qr.getQueryParameter("qrcode").startsWith("https://qr.alipay.com/JY"));
        // As with WeChat H5, coming back to the game closes the cashier, and only dismiss is
        // heard.
        mGameController.pause().resume();
        assertFalse(cashier.isShowing());
        assertEquals(Arrays.asList("dismiss"), mHeard);
    }

    @Test
    public void aMissingClientAsksForItAndARefusedOrderShowsTheServersReason() throws Exception {
        login(false);
        PayDialog cashier = pay(6);
        // WeChat is not installed in this test, so choosing it only shows an install prompt.
        // Confirming the prompt leaves the cashier open and sends no callback.
        click(cashier, "jy_sdk_pay_select_by_wxLl");
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("请先安装微信客户端后再支付", text(install, "jy_sdk_confirm_dialog_msgTv"));
        click(install, CONFIRM);
        assertTrue(cashier.isShowing());

        // No real-name record: 1104 shows the server's message alone.
        install(ALIPAY);
        // This visitor logged in without a real-name check, so the server refuses the order with
        // 1104.
        click(cashier, "jy_sdk_pay_select_by_alipayLl");
        LoginKit.await(() -> mHeard.size() == 1);
        Dialog refused = ShadowDialog.getLatestDialog();
        // For 1104 the dialog hides its title and shows the server's message as it came.
        // Confirming it closes the cashier, which adds the dismiss.
        assertEquals(View.GONE, view(refused, "jy_sdk_confirm_dialog_titleTv").getVisibility());
        assertEquals("根据国家规定，充值前请先完成实名认证", text(refused, "jy_sdk_confirm_dialog_msgTv"));
        click(refused, CONFIRM);
        assertFalse(cashier.isShowing());

        // Any other refusal: a titled "payment failed" with the reason.
        click(pay(0), "jy_sdk_pay_select_by_alipayLl");
        LoginKit.await(() -> mHeard.size() == 3);
        refused = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(refused, "jy_sdk_confirm_dialog_titleTv"));
        assertEquals("支付失败：订单金额错误", text(refused, "jy_sdk_confirm_dialog_msgTv"));
        // The 1001 dialog is never confirmed, so its failure is not yet followed by a dismiss.
        assertEquals(Arrays.asList("failure 1104 根据国家规定，充值前请先完成实名认证", "dismiss", "failure 1001 订单金额错误"), mHeard);
    }

    @Test
    public void miniProgramPayOpensTheMiniProgramWithTheOrderQuery() throws Exception {
        login(false);
        LoginKit.installWeChat(mGame);
        // Registers WeChatProvider under the authority that the OpenSDK queries to launch a mini
        // program, so the launch arguments can be read back.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // pay_type "3" sends payment to a mini program instead of opening a cashier.
        setConfig("pay_type", "3");
        PayOrderData order = order(6);
        // The test calls JYSDK.pay directly instead of through pay(), because it needs the order
        // id for the path check below.
        JYSDK.getInstance().pay(mGame, order, mListener);
        ShadowLooper.idleMainLooper();
        // Launching the mini program reports nothing to the game, so no callback is heard.
        assertTrue(mHeard.toString(), mHeard.isEmpty());
        assertEquals("gh_a91a86ab5b1d", WeChatProvider.sLaunch[1]);
        String path = WeChatProvider.sLaunch[2];
        assertTrue(path, path.startsWith("pages/payment/main?user_id="));
        // The query carries the order id, the price as "6.0" and the product name with its space
        // encoded as "+".
        assertTrue(path, path.contains("&orderId=" + order.getOrderId() + "&price=6.0&productName=60+gems&"));
    }

    @Test
    public void theWebCashierAnswersThePageAndAnAlertButtonClosesIt() throws Exception {
        login(false);
        PayOrderData order = order(6);
        JYSDK.getInstance().webPay(mGame, order, mListener);
        ShadowLooper.idleMainLooper();
        // webPay opens a WebPayDialog instead of a PayDialog, and the dialog is present only after
        // the looper has run.
        WebPayDialog cashier = WebPayDialog.mInstance;
        ShadowWebView page = shadowOf(cashier.mWebView);
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("https://pay.example/wx/h5/pay.html?pay_platform=1,2&t="));

        // getOrderInfo answers with the order as JSON, and getBaseInfo answers with device details
        // whose uuid matches JYSDK's own getUUID.
        assertEquals(order.getOrderId(), new JSONObject(reply(page, "getOrderInfo", "")).getString("orderId"));
        JSONObject base = new JSONObject(reply(page, "getBaseInfo", ""));
        assertEquals(1, base.getInt("activate_times"));
        assertEquals(JYSDK.getInstance().getUUID(mGame), base.getString("uuid"));
        // start_web_purchase with a weixin: URL starts it as an activity, in the same way as the
        // H5 override.
        send(page, "start_web_purchase", "weixin://wap/pay?prepayid=wx1");
        assertEquals("weixin", shadowOf(mGame).getNextStartedActivity().getData().getScheme());

        // Well-formed alert data is answered with "1" and shows a confirm dialog that keeps the
        // alertFlag.
        assertEquals("1", reply(page, "showAlertDialog", "{\"alertFlag\":\"f1\",\"alertType\":1,\"content\":\"支付完成了吗？\",\"button_confirm_content\":\"已完成\"}"));
        view(ShadowDialog.getLatestDialog(), CONFIRM).performClick();
        // The confirm click reports the alertFlag back to the page right away. The cashier closes
        // only after the looper runs, and it reports just dismiss with no cancel prompt.
        assertTrue(page.getLastEvaluatedJavascript().contains("_handle(\"clickAlertConfirmButtonCallback\",\"f1\""));
        ShadowLooper.idleMainLooper();
        assertFalse(cashier.isShowing());
        assertEquals(Arrays.asList("dismiss"), mHeard);
    }

    @Test
    public void theWebCashierBridgeAnswersNoPageOfAnotherSite() throws Exception {
        login(false);
        JYSDK.getInstance().webPay(mGame, order(6), mListener);
        ShadowLooper.idleMainLooper();
        WebPayDialog cashier = WebPayDialog.mInstance;
        ShadowWebView page = shadowOf(cashier.mWebView);
        // A link on the cashier's page leads to another site, whose page calls the bridge as the cashier's does.
        page.getWebViewClient().shouldOverrideUrlLoading(cashier.mWebView, "https://help.example/pay.html");
        send(page, "getBaseInfo", "");
        send(page, "start_web_purchase", "weixin://wap/pay?prepayid=wx1");
        assertNull(page.getLastEvaluatedJavascript());
        assertNull(shadowOf(mGame).getNextStartedActivity());
    }

    @Test
    public void theWebCashierRefusesBadAlertDataAndClosesAfterAFloatingAlertIsBackedOut() throws Exception {
        login(false);
        JYSDK.getInstance().webPay(mGame, order(6), mListener);
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf(WebPayDialog.mInstance.mWebView);
        // Alert data that is not a JSON object is answered with "0", and no dialog opens.
        assertEquals("0", reply(page, "showAlertDialog", "0"));

        assertEquals("1", reply(page, "showAlertDialog", "{\"alertFlag\":\"f2\",\"alertType\":2,\"content\":\"支付中\"}"));
        // Backing out of a type-2 alert dismisses it and reports its flag through
        // dismissAlertDialogCallback.
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("_handle(\"dismissAlertDialogCallback\",\"f2\""));
        // The page asks to close: the payer gives up.
        send(page, "closeWindow", "");
        click(PayTipDialog.mInstance, "jy_sdk_pay_tip_dialog_cancelBtn");
        // closeWindow is answered with "1" only after the payer's choice, so the reply is the last
        // script evaluated, and the cancel carries payType 3.
        assertEquals("WebViewJavascriptBridge._reply(\"js_1\",\"1\")", page.getLastEvaluatedJavascript());
        assertEquals(Arrays.asList("cancel 3", "dismiss"), mHeard);
    }

    // ---------------------------------------------------------------- the game and its player

    private static PayOrderData order(double price) {
        PayOrderData order = new PayOrderData();
        // A nanoTime id keeps each order distinct when a test opens several cashiers in a row.
        order.setOrderId("game-" + System.nanoTime());
        order.setPrice(price);
        order.setProductName("60 gems");
        return order;
    }

    /**
     * Idling lets the cashier show. mInstance is null when the SDK opened no cashier, as it does
     * without a login.
     */
    private PayDialog pay(double price) {
        JYSDK.getInstance().pay(mGame, order(price), mListener);
        ShadowLooper.idleMainLooper();
        return PayDialog.mInstance;
    }

    private static String type(PayInfo payInfo) {
        // Picks the digits after "payType=" out of PayInfo.toString(). For example, "…payType=2,
        // …" becomes "2". If there is no such text, replaceFirst finds no match and returns the
        // whole string unchanged.
        return payInfo.toString().replaceFirst(".*payType=(\\d+).*", "$1");
    }

    private static void setConfig(String key, String value) {
        // Writes straight into the map that the SDK's config helper keeps. AppInfoHelper's cached
        // instance is then dropped so that nothing it cached from the old config outlives the
        // change.
        SDKConfigHelper.getInstance().sdkConfigMap.put(key, value);
        AppInfoHelper.helper = null;
    }

    /**
     * A new visitor logged in as the SDK does it without its login UI: the server's answer to
     * account_login becomes the current user. With a passed real-name check the server gives the
     * age.
     */
    private void login(boolean realName) {
        // A random uuid with type "6" makes a new visitor on every call, so no test inherits
        // another test's account or real-name state.
        String uuid = UUID.randomUUID().toString();
        Map<String, String> params = new HashMap<>();
        params.put("type", "6");
        params.put("uuid", uuid);
        UserInfo.createUserInfo(6, request(observer -> LoginApiManager.getInstance().login(params, observer)));
        // The real-name check is sent first and the login is repeated afterwards, so the current
        // user is built from an answer that reflects the passed check.
        if (realName) {
            Map<String, String> id = new HashMap<>();
            id.put("name", "张三");
            id.put("id_number", "110101199003070016");
            request(observer -> CommonApiManager.getInstance().realNameAuth(id, observer));
            UserInfo.createUserInfo(6, request(observer -> LoginApiManager.getInstance().login(params, observer)));
        }
    }

    /**
     * Turns an asynchronous API call into a blocking one. Any onFailure throws an AssertionError
     * carrying the code and the cause.
     */
    private static Map<String, String> request(Consumer<HttpResultObserver<Map<String, String>>> call) {
        AtomicReference<Map<String, String>> answer = new AtomicReference<>();
        call.accept(new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                answer.set(data);
            }

            @Override
            public void onFailure(int code, Throwable e) {
                throw new AssertionError(code + " " + e);
            }

            @Override
            public void onFinish() {
            }
        });
        // The wait ends only on a non-null success map, so a success that carries null data looks
        // like no answer.
        LoginKit.await(() -> answer.get() != null);
        return answer.get();
    }

    // ---------------------------------------------------------------- views

    private static View view(Dialog dialog, String idName) {
        // Ids are looked up by name at run time through ResourcesUtils. The result is null when
        // the dialog has no such view, so click and text would then throw a NullPointerException.
        return dialog.findViewById(ResourcesUtils.getViewID(dialog.getContext(), idName));
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    private static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        // Idling after the click runs what the click posted, such as new dialogs and callbacks,
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private Intent awaitStarted() {
        // peek does not consume the intent while polling. The get that follows does, so each call
        // takes exactly one started activity.
        LoginKit.await(() -> shadowOf(mGame).peekNextStartedActivity() != null);
        return shadowOf(mGame).getNextStartedActivity();
    }

    /**
     * The page calls a native handler, as the bridge's script does.
     */
    private static void send(ShadowWebView page, String handler, String data) throws Exception {
        // The bridge object registered under JYBridgeNative is found by name and its send method
        // is invoked by reflection. setAccessible lets the call go through even when the object's
        // class is not public.
        Object bridge = page.getJavascriptInterface("JYBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        // Every call uses the callback id "js_1", so every native reply is addressed to "js_1".
        send.invoke(bridge, handler, data, "js_1");
        ShadowLooper.idleMainLooper();
    }

    /**
     * What the page gets back from a native handler.
     */
    private static String reply(ShadowWebView page, String handler, String data) throws Exception {
        // The last evaluated script must be the bridge's reply to "js_1", otherwise the assert
        // fails. Its argument is parsed as a one-element JSON array to undo the string escaping.
        // For example, _reply("js_1","1") keeps "\"1\"", parses as ["1"] and returns 1.
        send(page, handler, data);
        String js = page.getLastEvaluatedJavascript();
        String call = "WebViewJavascriptBridge._reply(\"js_1\",";
        assertTrue(js, js.startsWith(call));
        return new JSONArray("[" + js.substring(call.length(), js.length() - 1) + "]").getString(0);
    }

    // ---------------------------------------------------------------- the payment apps

    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // A bare PackageInfo with only the package name is enough for the package manager to list
        // the app as installed.
        shadowOf(mGame.getPackageManager()).installPackage(app);
    }

    /**
     * WeChat's answer, sent as WeChat sends it (the OpenSDK's own channel), handed to
     * WXPayEntryActivity, which must finish.
     */
    private void answerFromWeChat(BaseResp answer) {
        Bundle bundle = new Bundle();
        // The response is written into a bundle in the OpenSDK's own format, together with the
        // token key that the channel sends with it.
        answer.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = mGame.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The wrapper reports WeChat's package name, so the message goes out as if WeChat sent it.
        MMessageActV2.send(new ContextWrapper(mGame) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The channel starts an activity. The test captures its intent, checks that it targets
        // WXPayEntryActivity, and then builds that activity with the intent.
        Intent intent = awaitStarted();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The entry activity must finish once it has handled the answer.
        assertTrue(entry.isFinishing());
    }

    /**
     * WeChat's provider, as the OpenSDK asks it to open a mini program; it keeps what it was asked.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read the arguments after the OpenSDK's query returns. It holds
         * only the latest launch request and is not reset between tests.
         */
        static String[] sLaunch;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the mini-program launch query is recorded, and every query returns a null
            // cursor.
            if (uri.getPath().endsWith("launchWXMiniprogram")) {
                sLaunch = selectionArgs;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
