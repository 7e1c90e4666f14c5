/*
 * Shows the web cashier page full screen in a dialog, feeds it order, role and device data over a
 * JavaScript bridge, and turns its requests into native alerts, payment-app launches and listener
 * callbacks. Callers take the single instance from getInstance, give it order data and a listener,
 * then call show. The first show runs onCreate, which builds the view and configures the WebView;
 * show then loads the cashier URL. The WebView client remembers the last Referer it saw and
 * resends it on navigations, and hands weixin and alipays links to other apps before asking the
 * user about the outcome. mConfirmDialog holds the one open alert, and dismiss clears mInstance so
 * the next getInstance builds a fresh dialog.
 */
package com.synono.sdk.core.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.BISysHelper;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.jsbridge.BridgeHandler;
import com.synono.sdk.openapi.base.open.jsbridge.BridgeWebView;
import com.synono.sdk.openapi.base.open.jsbridge.BridgeWebViewClient;
import com.synono.sdk.openapi.base.open.jsbridge.CallBackFunction;
import com.synono.sdk.openapi.base.open.jsbridge.DefaultHandler;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.DeviceInfoUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.PayTipDialog;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, mActivity, showProgressDialog and removeProgressDialog are not declared here, so they
 * come from XBaseDialog.
 */
public class WebPayDialog extends XBaseDialog {
    // The web cashier's page; the bridge's handlers answer only pages of its origin.
    private static final String WEB_PAY_URL = "https://pay.example/wx/h5/pay.html";
    /**
     * Shared single instance. It is volatile so the double-checked locking in getInstance never
     * sees a half-built object, and dismiss sets it back to null.
     */
    public static volatile WebPayDialog mInstance;
    /**
     * Set in initView, so it is null until onCreate has run. initWebViewConfig and show check for
     * null, but the bridge handlers and alert callbacks use it directly.
     */
    public BridgeWebView mWebView;
    public PayListener mPayListener;
    /**
     * The alert now on screen, or null when there is none. closeWindow reads it to skip the leave
     * prompt while an alert is open.
     */
    public ConfirmDialog mConfirmDialog;
    /**
     * Set by payOrderData. getOrderInfo adds order fields to its reply only when this is non-null.
     */
    public PayOrderData mOrderData;
    /**
     * Derived from mOrderData with pay type 3 and handed to the listener on cancel and on dismiss.
     * It stays null if no order data was given.
     */
    public PayInfo mPayInfo;
    public boolean isWXWebStarted = false;

    public WebPayDialog(Context context) {
        super(context);
    }

    /**
     * Shows a one-button load-error alert. The null cancel text hides the cancel button, type 0
     * makes it non-floating, and the null flag means no page callbacks fire. The spinner is
     * removed first so it does not stay over the alert.
     */
    private void showLoadErrorConfirmDialog(){
        removeProgressDialog();
        showConfirmDialog(ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_tip")
                ,ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_load_error_tip")
                ,null
                ,ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_back_game")
                ,0
                ,null);
    }
    /**
     * If the page gave the alert a flag, sends that flag back through
     * clickAlertConfirmButtonCallback and ignores the reply. It then calls this class's dismiss,
     * which reports onPayViewDismiss and clears mInstance.
     */
    private void onAlertConfirmClick(String alertFlag, View v) {
        LogUtils.d("提示窗：点击确定按钮");
        if (!TextUtils.isEmpty(alertFlag)) {
            mWebView.callHandler("clickAlertConfirmButtonCallback", alertFlag, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
        dismiss();
    }
    /**
     * Double-checked locking: only the first caller's activity is used. Later calls get the same
     * dialog, whatever activity they pass, until dismiss resets mInstance.
     */
    public static WebPayDialog getInstance(Activity activity) {
        if (mInstance == null) {
            synchronized (WebPayDialog.class) {
                if (mInstance == null) {
                    mInstance = new WebPayDialog(activity);
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化VIEW
     * @param context
     */
    private void initView(Context context) {
       // The window feature must be requested before setContentView, or Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtils.getLayoutId(context,"jy_sdk_web_pay_layout"));
        // The layout and view are found by resource name, so the layout must hold a BridgeWebView
        // with this id name, or the cast fails.
        mWebView = (BridgeWebView)findViewById(ResourcesUtils.getViewID(context,"jy_sdk_webpay_webView"));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * 初始化webview配置
     */
    private void initWebViewConfig() {
        if(mWebView != null) {
            // JavaScript must be on for the bridge handlers registered below to be reached from
            // the page.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setBuiltInZoomControls(false);
            mWebView.getSettings().setSupportZoom(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setDefaultHandler(new DefaultHandler());
            // Each override calls super first so the base bridge client's own handling still runs.
            mWebView.setWebViewClient(new BridgeWebViewClient(mWebView){

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.d("加载完成:"+url);
                    // Hides the spinner that onPageStarted showed, so every navigation shows and
                    // then hides it.
                    removeProgressDialog();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.d("开始加载:"+url);
                    showProgressDialog(ResourcesUtils.getStringFromResources(mContext,"jy_sdk_loading_tip"));
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // After logging, shows the load-error alert; the bridge is not told.
                    LogUtils.e("onReceivedError:"+errorCode+" ｜ 错误描述："+description);

                    //错误弹出提示窗
                    WebPayDialog.this.showErrorAlertDialog();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default WebViewClient cancels the load on an SSL error, so the page
                    // stops and the load-error alert follows.
                    super.onReceivedSslError(view, handler, error);
                    LogUtils.e("onReceivedSslError："+error.toString());
                    WebPayDialog.this.showErrorAlertDialog();
                }

                // Referer header of the latest intercepted request. It is volatile because
                // shouldInterceptRequest runs on a WebView worker thread while navigations are
                // decided on the UI thread.
                volatile String mReffer;

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                    // Every request, sub-resources included, overwrites the value, and a request
                    // without a Referer clears it to null.
                    Map<String,String> map = request.getRequestHeaders();
                    if(map != null && map.containsKey("Referer")){
                        mReffer = map.get("Referer");
                    }else{
                        mReffer = null;
                    }
                    // The base response is returned unchanged; this override only records the
                    // header.
                    return super.shouldInterceptRequest(view, request);
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    LogUtils.d("加载中："+url);
                    try {
                        // Payment-app schemes are sent to whatever app handles them through
                        // ACTION_VIEW. If none does, startActivity throws, the catch swallows it,
                        // and the URL falls through to view.loadUrl.
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mActivity.startActivity(intent);

                            // About two seconds after launching the payment app, the payment
                            // status alert is scheduled through Run.onUiSync.
                            Run.onUiSync(() ->
                                    showPayStatusDialog()
                            ,2000L,false);
                            return true;
                        }else if(url.startsWith("http:")|| url.startsWith("https:") ) {
                            HashMap<String, String> extraHeaders = new HashMap<String, String>();
                            if(!TextUtils.isEmpty(mReffer)){
                                extraHeaders.put("referer", mReffer);
                                view.loadUrl(url,extraHeaders);
                                return true;
                            }
                        }
                    } catch (Exception ignored){

                    }
                    // Every other case, including other schemes and swallowed exceptions, loads in
                    // this WebView. Returning true means the WebView never navigates on its own.
                    view.loadUrl(url);
                    return true;
                }
                // The String overload is the one older Android versions call. It branches the same
                // way but shows the status alert through showPayStatusDialogForUrl.
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.d("加载中："+url);
                    try {
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mActivity.startActivity(intent);
                            Run.onUiSync(() -> showPayStatusDialogForUrl(),2000L, false);
                            return true;
                        }else if(url.startsWith("http:")|| url.startsWith("https:") ) {
                            HashMap<String, String> extraHeaders = new HashMap<String, String>();
                            if(!TextUtils.isEmpty(mReffer)){
                                extraHeaders.put("referer", mReffer);
                                view.loadUrl(url, extraHeaders);
                                return true;
                            }
                        }
                    }
                    catch (Exception ignored){

                    }
                    view.loadUrl(url);
                    return true;
                }


                /**
                 * 显示支付状态提示框
                 */
                private void showPayStatusDialog() {
                    // Shows a type-0 alert with pay-cancelled and pay-succeeded buttons and a null
                    // flag. Either button therefore runs its click handler without a page callback
                    // and dismisses the whole pay dialog.
                    String title = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_tip");
                    String showMsg = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_content_tip");
                    String cancelBtnText = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_pay_cancel");
                    String confirmBtnText = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_pay_success");
                    showConfirmDialog(title,showMsg,cancelBtnText,confirmBtnText,
                            0,null);
                }

                /**
                 * 显示支付状态提示框
                 */
                private void showPayStatusDialogForUrl() {
                    // Same texts and behaviour as showPayStatusDialog.
                    String title = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_tip");
                    String showMsg = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_content_tip");
                    String cancelBtnText = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_pay_cancel");
                    String confirmBtnText = ResourcesUtils.getStringFromResources(mContext,"jy_sdk_webpay_pay_success");
                    showConfirmDialog(title,showMsg,cancelBtnText,confirmBtnText,
                            0,null);
                }
            });

            // Answers the page with the user, role and order data as JSON.
            mWebView.registerHandler("getOrderInfo", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    LogUtils.d("接收到JS请求：获取订单信息");
                    // For a page outside the cashier's origin it returns without calling function,
                    // so the page's callback never runs.
                    if (!isWebPayPage()) return;

                    JYGameInfo jyGameInfo = GameInfoHelper.getInstance().getGameInfo();
                    // Defaults used when GameInfoHelper has no game info: empty strings and zeros.
                    // The reply then still carries every key.
                    String user_id = "",user_name = "",server_id = "",server_name = "",role_id = "",role_name = "";
                    int vip_level = 0, user_level = 0, role_level = 0;
                    long user_create_time = 0, role_create_time = 0;
                    int userAge = 0;
                    if (jyGameInfo != null) {
                        user_id = jyGameInfo.getUser_id();
                        user_name = jyGameInfo.getUser_name();
                        user_level = jyGameInfo.getUser_level();
                        user_create_time = jyGameInfo.getUser_create_time();
                        server_id = jyGameInfo.getServer_id();
                        server_name = jyGameInfo.getServer_name();
                        role_id = jyGameInfo.getRole_id();
                        role_name = jyGameInfo.getRole_name();
                        role_level = jyGameInfo.getRole_level();
                        role_create_time = jyGameInfo.getRole_create_time();
                        vip_level = jyGameInfo.getVip_level();
                    }
                    UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
                    if(userInfo != null){
                        userAge = userInfo.getAge();
                    }
                    /**
                     * 角色等级			role_level      int
                     * 角色名			role_name       String
                     * 新建角色时间	    role_create_time Long
                     * 角色vip等级		vip_level        int
                     * 游戏服务器		server_id        String
                     * 平台唯一身份id  user_id         String
                     * 游戏服务器名	    server_name   String
                     * 平台用户名		user_name     String
                     */
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("user_id",user_id);
                        jsonObject.put("user_name",user_name);
                        jsonObject.put("user_level",user_level);
                        jsonObject.put("user_create_time",user_create_time);
                        jsonObject.put("server_id",server_id);
                        jsonObject.put("server_name",server_name);
                        jsonObject.put("role_id",role_id);
                        jsonObject.put("role_name",role_name);
                        jsonObject.put("role_level",role_level);
                        jsonObject.put("role_create_time",role_create_time);
                        jsonObject.put("vip_level",vip_level);
                        jsonObject.put("user_age",userAge);
                        // Order fields, and package_name with them, are added only after
                        // payOrderData received non-null data.
                        if(mOrderData != null){
                            jsonObject.put("orderId",mOrderData.getOrderId());
                            jsonObject.put("price",mOrderData.getPrice());
                            jsonObject.put("productName",mOrderData.getProductName());
                            jsonObject.put("extra",mOrderData.getExtra());
                            jsonObject.put("notify_url",mOrderData.getNotify_url());
                            jsonObject.put("package_name",mContext.getPackageName()); // 包名
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(jsonObject.toString());
                }
            });
            // Answers with device, app and analytics data for the page.
            mWebView.registerHandler("getBaseInfo", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    LogUtils.d("接收到JS请求：获取基本信息");
                    if (!isWebPayPage()) return;

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("system", "android"); // 系统
                        jsonObject.put("system_version", Build.VERSION.RELEASE); // 系统版本
                        jsonObject.put("brand", Build.BRAND); // 品牌
                        jsonObject.put("model", Build.MODEL); // 型号
                        jsonObject.put("screen", DeviceInfoUtils.getDisplayResolution(mContext)); // 分辩率
                        jsonObject.put("net_carrier", DeviceInfoUtils.getNetworkOperatorName(mContext)); // 运营商
                        String[] netMode = DeviceInfoUtils.getNetworkAccessMode(mContext);
                        // Sends the first entry of the access-mode array, or an empty string when
                        // the array is null.
                        jsonObject.put("net_access", netMode != null ? netMode[0] : ""); // 网络类型
                        jsonObject.put("mac", DeviceInfoUtils.getMacAddress()); // Mac地址
                        jsonObject.put("package_name", mContext.getPackageName()); // 包名
                        jsonObject.put("version_code", AppUtils.getVersionCode(mContext));
                        jsonObject.put("version_name", AppUtils.getVersionName(mContext));
                        jsonObject.put("ver", "1.3.0");
                        jsonObject.put("uuid", JYSDK.getInstance().getUUID(mContext));
                        jsonObject.put("channel", JYSDK.getInstance().getChannel(mContext));

                        //bi参数
                        jsonObject.put("track_id", BISysHelper.getInstance().getTraceId());
                        jsonObject.put("pid", SDKConfigHelper.getInstance().getSDKConfigValue("pid"));
                        // Both stored values default to 0 when never written. activeNum is sent as
                        // both activate_times and login_times, and activeCreateTime as
                        // create_time, reg_time and uuid_create_time.
                        int activeNum = SPUtils.getInstance(mContext).getInt("jy_sdk_bi_active_num", 0);
                        long activeCreateTime = SPUtils.getInstance(mContext).getLong("jy_sdk_bi_active_create_time", 0L);
                        jsonObject.put("activate_times", activeNum);
                        jsonObject.put("create_time", activeCreateTime);
                        jsonObject.put("login_times", activeNum);
                        jsonObject.put("reg_time", activeCreateTime);
                        jsonObject.put("uuid_create_time",activeCreateTime);
                        // Reads utag from the analytics app-info map and casts it to String; when
                        // the map is null it sends "0".
                        jsonObject.put("utag", BISysHelper.getInstance().getBIAppInfo() != null ? (String) BISysHelper.getInstance().getBIAppInfo().get("utag") : "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack(jsonObject.toString());
                }
            });

            // Opens the URI the page sends with ACTION_VIEW. Empty data does nothing, no reply is
            // sent either way, and no catch guards startActivity here.
            mWebView.registerHandler("start_web_purchase", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    LogUtils.d("接收到JS请求：开始购买");
                    if (!isWebPayPage()) return;
                    if (!TextUtils.isEmpty(data)) {
                        Uri uri = Uri.parse(data);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                    }
                }
            });

            // Shows a native alert described by the page's JSON and replies "1" once it is
            // scheduled, or "0" for empty or unparseable data. Missing keys read as empty strings
            // and alertType as 0.
            mWebView.registerHandler("showAlertDialog", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    LogUtils.d("接收到JS请求：弹出提示窗");
                    if (!isWebPayPage()) return;
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String orderId = jsonObject.optString("orderId");
                            String alertFlag = jsonObject.optString("alertFlag");
                            int alertType = jsonObject.optInt("alertType");
                            String title = jsonObject.optString("title");
                            String content = jsonObject.optString("content");
                            String button_cancel_content = jsonObject.optString("button_cancel_content");
                            String button_confirm_content = jsonObject.optString("button_confirm_content");

                            // Example:
                            // {"alertType":2,"title":"T","content":"C","button_confirm_content":"OK","alertFlag":"f1"}
                            // gives a floating, cancellable alert with only an OK button. Pressing
                            // OK sends f1 back through clickAlertConfirmButtonCallback.
                            showConfirmDialog(title, content, button_cancel_content,button_confirm_content,
                                    alertType, alertFlag);
                            function.onCallBack("1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            function.onCallBack("0");
                        }

                    } else {
                        function.onCallBack("0");
                    }

                }
            });

            // Opens the leave prompt and passes function along, so the page gets "1" if the user
            // cancels payment and "0" if they continue.
            mWebView.registerHandler("closeWindow", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    LogUtils.d("接收到JS请求：关闭页面");
                    if (!isWebPayPage()) return;
                    if(mConfirmDialog != null) return; //如果正在弹出提示窗的时候不需要显示关闭页面的提示窗
                    showPayTipDialog(function);
                }
            });
        }

    }

    /**
     * Whether the page shown has the web cashier's scheme, host and port.
     */
    private boolean isWebPayPage() {
        // String.valueOf turns a null URL into "null", which parses with no scheme, so the check
        // fails before any page has loaded. Path and query are ignored.
        Uri page = Uri.parse(String.valueOf(mWebView.getUrl()));
        Uri cashier = Uri.parse(WEB_PAY_URL);
        return cashier.getScheme().equals(page.getScheme()) && cashier.getHost().equals(page.getHost())
                && cashier.getPort() == page.getPort();
    }

    /**
     * 显示提示框
     * @param title
     * @param showMsg
     * @param cancelBtnText
     * @param confirmBtnText
     * @param alertType
     * @param alertFlag
     */
    private void showConfirmDialog(String title, String showMsg, String cancelBtnText, String confirmBtnText, int alertType, String alertFlag) {
        // Builds the alert on the UI thread. With no activity, nothing is shown and no page
        // callback ever fires.
        if(mActivity != null){
           mActivity.runOnUiThread(() ->
                   buildConfirmDialog(alertType,title, showMsg, cancelBtnText, confirmBtnText, alertFlag)
           );
        }
    }

    private void buildConfirmDialog(int alertType,String title, String showMsg, String cancelBtnText, String confirmBtnText, String alertFlag) {
        // Only one alert is kept. The old alert's own dismiss listener still runs with its own
        // flag, after mConfirmDialog already points at the new alert.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
        // alertType 2 shows the dialog with the floating style and lets it be cancelled
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(
                mActivity,
                alertType == 2 ? ResourcesUtils.getStyleId(mActivity, "jy_sdk_isfloating_dialog") : 0
        ).setTitle(title)
                .setMsg(showMsg)
                .setCancelText(cancelBtnText)
                .setConfirmText(confirmBtnText)
                .setCancelButtonVisible(!TextUtils.isEmpty(cancelBtnText) ? View.VISIBLE : View.GONE)
                .setConfirmButtonVisible(!TextUtils.isEmpty(confirmBtnText) ? View.VISIBLE:View.GONE)
                .setCancelCilck(v -> WebPayDialog.this.onAlertCancelClick(alertFlag, v))
                .setConfirmClick(v -> WebPayDialog.this.onAlertConfirmClick(alertFlag, v));
        // The dismiss listener is attached after build so it carries this alert's flag.
        mConfirmDialog = builder.build();
        mConfirmDialog.setOnDismissListener(dialog -> WebPayDialog.this.onAlertDismiss(alertFlag, dialog));
        mConfirmDialog.show();
        // Only type 2 is made cancellable by back and outside touch, and only after show.
        if(alertType == 2){
            mConfirmDialog.setCancelable(true);
            mConfirmDialog.setCanceledOnTouchOutside(true);
        }

    }


    /**
     * Mirror of onAlertConfirmClick: reports the flag through clickAlertCancelButtonCallback, then
     * dismisses the whole pay dialog.
     */
    private void onAlertCancelClick(String alertFlag, View v) {
        LogUtils.d("提示窗：点击取消按钮");
        if (!TextUtils.isEmpty(alertFlag)) {
            mWebView.callHandler("clickAlertCancelButtonCallback", alertFlag, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
        dismiss();
    }

    private void onAlertDismiss(String alertFlag, DialogInterface dialog) {
        LogUtils.d("提示窗消失");
        // An alert replaced by a newer one reports its dismissal after the newer one is set.
        if (mConfirmDialog == dialog) {
            mConfirmDialog = null;
        }
        // Flagged alerts tell the page they were dismissed through dismissAlertDialogCallback.
        if (!TextUtils.isEmpty(alertFlag)) {
            mWebView.callHandler("dismissAlertDialogCallback", alertFlag, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }

    /**
     * 显示错误弹框
     */
    private void showErrorAlertDialog() {
        // Hands the load-error alert to Run.onUiAsync rather than showing it from inside the
        // WebView client callback.
        Run.onUiAsync(this::showLoadErrorConfirmDialog);
    }

    @Override
    public void dismiss() {
        // The window is closed first, then the spinner. The listener then gets mPayInfo, which is
        // null if no order data was set.
        super.dismiss();
        removeProgressDialog();
        if (mPayListener != null) {
            mPayListener.onPayViewDismiss(mPayInfo);
        }
        // Clearing the instance makes the next getInstance build a new dialog with a fresh
        // WebView.
        mInstance = null;
    }

    @Override
    public void onBackPressed() {
        // Back never closes the dialog directly; it opens the leave prompt with no page callback.
        showPayTipDialog(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With outside touch and back cancellation off, the only ways out are the prompts and
        // alerts in this class.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The view must exist before initWebViewConfig, which configures mWebView only when it is
        // non-null.
        initView(mContext);
        initWebViewConfig();
    }

    public WebPayDialog payOrderData(PayOrderData orderData) {
        this.mOrderData = orderData;
        if(mOrderData != null){
            // Copies the order into a PayInfo with pay type 3. A null orderData leaves any earlier
            // mPayInfo in place.
            mPayInfo = PayInfo.Builder.create()
                    .setPayType(3)
                    .setOrderId(mOrderData.getOrderId())
                    .setPrice(mOrderData.getPrice())
                    .setProductId(mOrderData.getProductId())
                    .setProductName(mOrderData.getProductName())
                    .setExtra(mOrderData.getExtra())
                    .setNotify_url(mOrderData.getNotify_url())
                    .build();
        }
        // Returns this so callers can chain setPayListener and show.
        return this;
    }

    public WebPayDialog setPayListener(PayListener listener) {
        mPayListener = listener;
        return this;
    }

    @Override
    public void show() {
        // The first show runs onCreate, so mWebView already exists when the URL is loaded below.
        super.show();

        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        // A missing AppInfo gives an empty pay_platform parameter.
        String platform = appInfo != null ? appInfo.getPayPlatform() : "";
        if(mWebView != null){
            // Example: a timestamp of 1234567890123 divided by 1000 gives t=1234567890, so the
            // page URL changes every second.
            mWebView.loadUrl(String.format("%s?pay_platform=%s&t=%s",
                    WEB_PAY_URL,
                    platform,
                    TimeUtils.getTimeStamp()/1000));
        }
    }

    /**
     * Shows the leave prompt through Run.onUiAsync rather than directly, because callers include
     * bridge handlers as well as the back key.
     */
    private void showPayTipDialog(CallBackFunction function) {
        Run.onUiAsync(() ->
                showPayTipDialogInternal(function)
        );
    }

    /**
     * Registers a cancel/continue listener on the shared PayTipDialog instance and shows it.
     * Cancel answers the page with "1", reports onPayCancel and closes this dialog; continue
     * answers "0" and leaves everything open.
     */
    private void showPayTipDialogInternal(CallBackFunction function) {
        //取消支付回调
        //继续支付回调
        PayTipDialog.getInstance().addPayTipSelectListener(new PayTipDialog.PayTipSelectListener() {
            @Override
            public void onCancelPay() {
                if(function != null){
                    function.onCallBack("1");
                }
                if(mPayListener != null){
                    mPayListener.onPayCancel(mPayInfo);
                }
                // Closing after onPayCancel means the listener also receives onPayViewDismiss, in
                // that order.
                WebPayDialog.this.dismiss();
            }

            @Override
            public void onContinuePay() {
                if(function != null){
                    function.onCallBack("0");
                }
            }
        }).show();
    }
}
