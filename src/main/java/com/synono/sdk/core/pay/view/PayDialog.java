/*
 * Shows a payment-method dialog for one order and reports the outcome to a PayListener. Callers
 * hand in the order with payOrderData and the listener with setPayListener, then call show, which
 * paints the price into the title bar. Tapping WeChat or Alipay passes the order to the presenter,
 * which answers through the view callbacks: a WeChat web URL loads in the embedded WebView, an
 * Alipay URL opens as an external intent, and success, cancel or failure become listener calls. A
 * 3-second timer armed after each page load, the mIsHandledPay flag and a single shared confirm
 * dialog decide when an error prompt appears. dismiss stops the timer, removes the lifecycle
 * callback, notifies the listener and clears the static instance.
 */
package com.synono.sdk.core.pay.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synono.sdk.core.pay.config.PayResponseCode;
import com.synono.sdk.core.pay.contract.PayContract;
import com.synono.sdk.core.pay.presenter.PayPresenter;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.utils.Utils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.PayTipDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PayDialog extends BaseDialog<PayPresenter> implements PayContract.View {

    /**
     * Holds at most one prompt at a time. createConfirmDialog and both error paths return early
     * while it is non-null, and the dismiss listener sets it back to null so a later error can
     * show a new prompt.
     */
    public ConfirmDialog mConfirmDialog;

    /**
     * Set only through payOrderData and may be null, in which case the presenter receives null and
     * mPayInfo is not built.
     */
    public PayOrderData mOrderData;
    public PayListener mPayListener;
    /**
     * The model passed to every listener callback. payOrderData builds it with no pay type. A
     * method tap rebuilds it with type 1 for WeChat or 2 for Alipay, but only when that client is
     * installed. It stays null if no order was given.
     */
    public PayInfo mPayInfo;

    /**
     * One timer thread shared by every timeout task. Tasks run on that thread rather than the UI
     * thread, which is why the error path reaches the UI through runOnUiThread.
     */
    public final Timer mPayTimeOutTimer = new Timer();
    /**
     * Volatile because the UI thread writes these while the timer thread reads them.
     */
    public volatile TimerTask mPayTimeOutTimerTask;
    /**
     * Set once a payment app has been launched. While true, the timeout task shows nothing, and
     * the host activity resuming closes this dialog.
     */
    public volatile boolean mIsHandledPay;
    /**
     * Support QQ number taken from the app info; when it is null or empty, the support row is
     * hidden and the click handler does nothing.
     */
    public String qqNumber;

    /**
     * May be null if the layout has no such view, so every use checks it first.
     */
    public WebView mWebView;

    /**
     * Cleared at the end of dismiss, so the next getInstance builds a fresh dialog for whatever
     * getContextActivity returns at that time.
     */
    public static volatile PayDialog mInstance;

    /**
     * Double-checked locking on the class together with the volatile field means only one thread
     * constructs the dialog.
     */
    public static PayDialog getInstance(){
        if(mInstance == null){
            synchronized (PayDialog.class){
                if(mInstance == null){
                    mInstance = new PayDialog(getContextActivity());
                }
            }
        }
        return mInstance;
    }

    public PayDialog(Context context) {
        super(context);
    }

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initViewLayout() {
        // The layout is looked up by name at runtime through ResourcesUtils, not by a generated R
        // id.
        setContentView(ResourcesUtils.getLayoutId(getBaseContext(),"jy_sdk_pay_select_layout"));
        // 显示右上角关闭按钮
        showTopBarCloseBtn(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any loading indicator is cleared whenever the dialog window regains focus.
        if (hasFocus) {
            hideLoading();
        }
    }

    @Override
    public void initPresenter() {
        mPresenter = new PayPresenter();
    }

    @Override
    public void initViewById() {
        // The WebView is configured here, before any presenter callback can load a URL into it.
        initWebView();
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if(appInfo != null){
            qqNumber = appInfo.getKefuQQ();
            String payPlatform = appInfo.getPayPlatform();
            // 根据接口返回值判断展示与隐藏功能
            if(!isEmpty(payPlatform)){
                // e.g: 1,2,3
                String[] payPlatforms = payPlatform.split(",");
                // Tokens are matched exactly. For example, "1,2" shows both rows and "2" hides
                // WeChat while showing Alipay. An empty or null list skips this block, so both
                // rows keep their layout visibility.
                boolean isHasWxPayFunc = false, isHasAliPayFunc = false;
                for(String pp : payPlatforms){
                    if("1".equals(pp)){
                        isHasWxPayFunc = true;
                    }
                    if("2".equals(pp)){
                        isHasAliPayFunc = true;
                    }
                }
                // 控制显示与隐藏微信支付
                activeViewVisible("jy_sdk_pay_select_by_wxLl", isHasWxPayFunc ? View.VISIBLE : View.GONE);
                // 控制显示与隐藏支付宝支付
                activeViewVisible("jy_sdk_pay_select_by_alipayLl", isHasAliPayFunc ? View.VISIBLE : View.GONE);
            }
        }
        // qqNumber is still null here when the app info was missing.
        if(!isEmpty(qqNumber)){
            // 显示联系客服QQ
            activeViewVisible("jy_sdk_pay_select_kfqqTv", View.VISIBLE);
            // The resource prefix and the number are joined with no separator between them.
            setText("jy_sdk_pay_select_kfqqTv",
                    String.format("%s%s",ResourcesUtils.getStringFromResources(getBaseContext(),"jy_sdk_pay_contact_kefu_qq"),qqNumber));
        }else{
            // 隐藏联系客服QQ
            activeViewVisible("jy_sdk_pay_select_kfqqTv", View.GONE);
        }
    }

    /**
     * Empty overrides: screen adaptation does nothing, and back presses are ignored, so closing
     * goes through the close-button prompt, a confirm prompt, or a payment result.
     */
    @Override
    public void adapterViewToScreen(Activity activity) {}

    @Override
    public void onBackPressedClick() {}

    /**
     * 如果当前是游戏启动的Activity，监听是否是从支付窗返回到游戏界面，用于用户实现手动关闭支付选择窗
     */
    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks
            = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            // Fires for every activity in the application, so only the host activity counts. For
            // example, after a page hands off to WeChat, mIsHandledPay is true, and returning to
            // the game resumes the host activity and closes the dialog, which triggers
            // onPayViewDismiss.
            if(activity == getContextActivity()){
                if(mIsHandledPay){
                    dismiss();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    };

    @Override
    public void initListener() {
        // Registered here and unregistered in dismiss. If there is no context activity, nothing is
        // registered and a resume cannot close the dialog.
        Activity contextActivity = getContextActivity();
        if(contextActivity != null){
            contextActivity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        // 事件监听
        bindingViewListener("jy_sdk_pay_select_by_wxLl", this::onWxPayClick);
        // Each row is bound by its layout id name. The close button does not close the dialog
        // directly; it opens the continue-or-cancel prompt.
        bindingViewListener("jy_sdk_pay_select_by_alipayLl", this::onAlipayClick);
        bindingViewListener("jy_sdk_pay_select_kfqqTv", this::onKefuQqClick);
        setTopBarCloseListener(this::onTopBarCloseClick);
    }

    /**
     * 关闭按钮
     */
    private void onTopBarCloseClick(View v) {
        // 弹出选择框
        showPayTipDialog();
    }

    /**
     * 联系客服QQ事件
     */
    private void onKefuQqClick(View v) {
        if(!isEmpty(qqNumber)){
            // When joinQQ returns false, the number is copied to the clipboard and a toast
            // confirms the copy.
            boolean isJoinQQSuccess = Utils.joinQQ(getContextActivity(), qqNumber);
            if(isJoinQQSuccess){
                LogUtils.d("联系客服QQ-跳转QQ成功");
            }else{
                // 未安装手Q或安装的版本不支持
                LogUtils.e("联系客服QQ-跳转QQ失败：安装的QQ客户端版本不支持");
                copyStr("kefu qq number", qqNumber);
                ToastUtils.showToast(getBaseContext(),
                        ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_qq_number_copy_success"));
            }
        }
    }

    /**
     * 微信支付事件
     */
    private void onWxPayClick(View v) {
        // 判断是否安装了微信客户端
        if (Utils.isWXClientAvilible(getBaseContext())) {
            // 调用微信支付
            mPresenter.payByWX(getContextActivity(), mOrderData);
            // 新创建用于回调的支付模型
            if(mOrderData != null){
                // Rebuilt after the presenter call with pay type 1, so later callbacks carry the
                // chosen method. It is skipped when no order was given.
                mPayInfo = PayInfo.Builder.create().setPayType(1)
                        .setOrderId(mOrderData.getOrderId())
                        .setPrice(mOrderData.getPrice())
                        .setProductId(mOrderData.getProductId())
                        .setProductName(mOrderData.getProductName())
                        .setExtra(mOrderData.getExtra())
                        .setNotify_url(mOrderData.getNotify_url())
                        .build();
            }
        } else {
            // 未安装微信客户端
            showConfirmDialog(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_tip"),
                    ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_pay_please_installed_wechatclient"),
                    null,
                    ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_confirm"),
                    true, false);
        }
    }

    /**
     * 支付宝支付事件
     */
    private void onAlipayClick(View v) {
        // 判断是否安装了支付宝客户端
        if (Utils.isAlipayClientAvilible(getBaseContext())) {
            // 调用支付宝支付
            mPresenter.payByAlipay(getContextActivity(), mOrderData);
            // 新创建用于回调的支付模型
            if(mOrderData != null){
                // Same rebuild as the WeChat path, but with pay type 2.
                mPayInfo = PayInfo.Builder.create().setPayType(2)
                        .setOrderId(mOrderData.getOrderId())
                        .setPrice(mOrderData.getPrice())
                        .setProductId(mOrderData.getProductId())
                        .setProductName(mOrderData.getProductName())
                        .setExtra(mOrderData.getExtra())
                        .setNotify_url(mOrderData.getNotify_url())
                        .build();
            }
        } else {
            // 未安装支付宝客户端
            showConfirmDialog(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_tip"),
                    ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_pay_please_installed_alipayclient"),
                    null,
                    ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_confirm"),
                    true, false);
        }
    }

    @Override
    public void onPaySuccess() {
        // 通知支付成功
        if (mPayListener != null) {
            // The listener gets onPaySuccess first; dismiss then adds onPayViewDismiss with the
            // same mPayInfo.
            mPayListener.onPaySuccess(mPayInfo);
        }
        // 关闭支付页面
        dismiss();
    }

    /**
     * Unlike success and cancel, failure leaves the dialog open. Its confirm button, created with
     * close-on-click, is what dismisses the dialog.
     */
    @Override
    public void onPayFailure(int errorCode, String errorDesc) {
        // 显示支付失败提示框
        showPayFailErrorAlertDialog(errorCode, errorDesc);
    }

    @Override
    public void onPayCancel() {
        // 通知支付取消
        if (mPayListener != null) {
            // Same order as success: onPayCancel, then onPayViewDismiss from inside dismiss.
            mPayListener.onPayCancel(mPayInfo);
        }
        // 关闭支付页面
        dismiss();
    }

    /**
     * Returns this so it chains with setPayListener. It must run before show, because show reads
     * mOrderData to draw the price title.
     */
    public PayDialog payOrderData(PayOrderData orderData) {
        mOrderData = orderData;
        if(mOrderData != null){
            mPayInfo = PayInfo.Builder.create()
                    .setOrderId(mOrderData.getOrderId())
                    .setPrice(mOrderData.getPrice())
                    .setProductId(mOrderData.getProductId())
                    .setProductName(mOrderData.getProductName())
                    .setExtra(mOrderData.getExtra())
                    .setNotify_url(mOrderData.getNotify_url())
                    .build();
        }
        return this;
    }

    public PayDialog setPayListener(PayListener listener) {
        mPayListener = listener;
        return this;
    }

    /**
     * Does nothing if the layout lacks the WebView. Otherwise it sets up the page settings and a
     * client that routes navigation and errors back into this dialog.
     */
    private void initWebView() {
        mWebView = (WebView) bindingView("jy_sdk_pay_select_webView");
        if(mWebView != null){
            WebSettings webSettings = mWebView.getSettings();
            // JavaScript is on for pages loaded by webPayByWX. The wide viewport plus overview
            // mode fits the page to the view width, and zoom is disabled.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(new WebViewClient(){

                // The last Referer header seen in shouldInterceptRequest. WebView calls that
                // method on a background thread, hence volatile.
                public volatile String mReffer;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogUtils.d("开始加载:" + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogUtils.d("加载完成:" + url);
                    // Every finished page re-arms the timeout. If no payment app has launched
                    // within 3 seconds of the latest finished page, the load-error prompt appears.
                    startPayTimeOutTimer();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.d("加载中：" + url);
                    try {
                        // The prefix check also catches "alipays:" through "alipay". Matching URLs
                        // are handed to an external app with ACTION_VIEW. Success marks the
                        // payment handled and stops the timer, so the timeout cannot fire. If no
                        // app resolves the URL, startActivity throws, and the error prompt is
                        // shown instead.
                        if (url.startsWith("weixin://") ||
                                url.startsWith("alipays:") ||
                                url.startsWith("alipay")) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                getContextActivity().startActivity(intent);
                                mIsHandledPay = true;
                                stopPayTimeOutTimer();
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e("页面跳转失败：" + e.toString());
                                showLoadPayErrorAlertDialog();
                            }
                            return true;
                        } else if (url.startsWith("http:") || url.startsWith("https:")) {
                            // For http and https, the URL is reloaded with the last captured
                            // referer when one exists. Without one, or if anything in this block
                            // throws, control falls through to the plain load below.
                            Map<String, String> extraHeaders = new HashMap<>();
                            if (!TextUtils.isEmpty(mReffer)) {
                                extraHeaders.put("referer", mReffer);
                                view.loadUrl(url, extraHeaders);
                                return true;
                            }
                        }
                    } catch (Exception e) {}
                    // Returning true after loading the URL ourselves stops the WebView from also
                    // loading it, so every navigation goes through this method.
                    view.loadUrl(url);
                    return true;
                }

                // This overload receives the request object on newer platform versions. It applies
                // the same routing as the String variant above, using the request URL.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    LogUtils.d("加载中：" + url);
                    try {
                        if (url.startsWith("weixin://") ||
                                url.startsWith("alipays:") ||
                                url.startsWith("alipay")) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                getContextActivity().startActivity(intent);
                                mIsHandledPay = true;
                                stopPayTimeOutTimer();
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e("页面跳转失败：" + e.toString());
                                showLoadPayErrorAlertDialog();
                            }
                            return true;
                        } else if (url.startsWith("http:") || url.startsWith("https:")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            if (!TextUtils.isEmpty(mReffer)) {
                                extraHeaders.put("referer", mReffer);
                                view.loadUrl(url, extraHeaders);
                                return true;
                            }
                        }
                    } catch (Exception e) {}
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    LogUtils.d("shouldInterceptRequest：" + request.getUrl().toString());
                    Map<String, String> extraHeaders = request.getRequestHeaders();
                    // Each intercepted request, including subresources, overwrites mReffer, and a
                    // request without a "Referer" key clears it. The map lookup matches that exact
                    // key, while the outgoing header is written as "referer".
                    if (extraHeaders != null &&
                            extraHeaders.containsKey("Referer")) {
                        mReffer = extraHeaders.get("Referer");
                    }else{
                        mReffer = null;
                    }
                    // The super call returns null, so the WebView loads the resource normally.
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // The default handling cancels the load, so the page stops and the user sees
                    // the load-error prompt.
                    super.onReceivedSslError(view, handler, error);
                    LogUtils.e("onReceivedSslError：" + error.toString());
                    showLoadPayErrorAlertDialog();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error reported here is logged and ends in the same error prompt,
                    // which also stops the timer.
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.e("onReceivedError:" + errorCode + " ｜ 错误描述：" + description);
                    showLoadPayErrorAlertDialog();
                }
            });
        }
    }

    /**
     * 显示支付选择提示框
     */
    private void showPayTipDialog() {
        // UI线程
        Run.onUiAsync(() -> showPayTipDialogContent());
    }

    /**
     * 支付选择提示框处理
     */
    private void showPayTipDialogContent() {
        // PayTipDialog is a shared instance. Choosing continue does nothing and leaves the payment
        // dialog open. Choosing cancel reports onPayCancel and then dismisses, which adds
        // onPayViewDismiss.
        PayTipDialog.getInstance().addPayTipSelectListener(new PayTipDialog.PayTipSelectListener() {
            @Override
            public void onContinuePay() {
                // 继续支付
            }

            @Override
            public void onCancelPay() {
                // 取消支付回调
                if(mPayListener != null){
                    mPayListener.onPayCancel(mPayInfo);
                }
                // 关闭支付页面
                dismiss();
            }
        }).show();
    }

    @Override
    public void show() {
        // The dialog is shown before the title is painted. With a null order, the title is left
        // unset.
        super.show();
        // 初始化价格显示
        initPayView(mOrderData);
    }

    private void initPayView(PayOrderData orderData) {
        if(orderData != null){
            final String priceTxt = ResourcesUtils.getStringFromResources(getBaseContext(),"jy_sdk_pay_price");
            // The label, the unit and the price are joined. For example, a 3-character label, a
            // 1-character unit and price "6.00" make 8 characters, and the span below covers
            // indices 3 to 8.
            final String priceTxtStr = String.format("%s%s%s", priceTxt,
                    ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_pay_price_unit"),
                    orderData.getPrice());
            SpannableString priceTxtSpannableStr = new SpannableString(priceTxtStr);
            int priceTxtLength = priceTxt.length();
            // The ClickableSpan is used only for drawing: onClick is empty, and updateDrawState
            // colors the unit and amount and removes the underline.
            priceTxtSpannableStr.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getBaseContext().getResources().getColor(
                            ResourcesUtils.getColorId(getBaseContext(),"jy_sdk_color_fc524d")));
                    ds.setUnderlineText(false);
                }
            }, priceTxtLength, priceTxtStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The rest of the title, the label part, is drawn grey, while the span above colors
            // the amount.
            setTextColor("jy_sdk_top_bar_titleTv",
                    getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(),"jy_sdk_color_aaaaaa")));
            showTopBarTitle(true, priceTxtSpannableStr);
        }
    }

    /**
     * The presenter's callback thread is not known here, and the WebView must be touched on the UI
     * thread, so the load is posted there.
     */
    @Override
    public void webPayByWX(String url, Map<String, String> headMap) {
        // UI线程
        Run.onUiAsync(() -> loadWebPayUrl(url, headMap));
    }

    /**
     * headMap is passed as extra request headers. Nothing happens when the WebView is absent.
     */
    private void loadWebPayUrl(String url, Map headMap) {
        if(mWebView != null){
            mWebView.loadUrl(url, headMap);
        }
    }

    @Override
    public void webPayByAlipay(String url) {
        // UI线程
        Run.onUiAsync(() -> launchAlipayUrl(url));
    }

    /**
     * Alipay web payment opens the URL outside the dialog rather than in the WebView. On success,
     * mIsHandledPay lets the resumed host activity close the dialog. Any launch failure shows the
     * load-error prompt.
     */
    private void launchAlipayUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContextActivity().startActivity(intent);
            mIsHandledPay = true;
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.e("【网页支付-支付宝支付】拉起失败：" + e.toString());
            showLoadPayErrorAlertDialog();
        }
    }

    /**
     * 加载支付页面出错弹窗提示用户
     */
    private void showLoadPayErrorAlertDialog() {
        // 1.停止计时
        stopPayTimeOutTimer();
        // 2.提示错误信息
        Activity contextActivity = getContextActivity();
        // Reached from the timer thread, from WebView callbacks and from launch failures. It stops
        // the timer first, then posts the prompt to the UI thread. With no context activity,
        // nothing is shown.
        if (contextActivity != null) {
            contextActivity.runOnUiThread(this::showLoadErrorConfirmDialog);
        }
    }

    /**
     * 支付加载失败弹出对话框提示用户
     */
    private void showLoadErrorConfirmDialog() {
        // If a prompt is already showing, this returns before notifying the listener, so a burst
        // of errors yields one onPayFailure, with code -1 and a fixed message. It already runs on
        // the UI thread, so runOnUiThread inside showConfirmDialog executes at once and sets
        // mConfirmDialog before the next queued error runs.
        hideLoading();
        if (mConfirmDialog != null) {
            return;
        }
        // 回调支付失败给调用层
        if (mPayListener != null) {
            mPayListener.onPayFailure(mPayInfo,
                    -1, "加载出错，请重新下单");
        }
        // The prompt is non-floating and closes on click, so its back-to-game button also
        // dismisses the payment dialog.
        showConfirmDialog(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_tip"),
                ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_load_error_tip"),
                null,
                ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_back_game"),
                false, true);
    }

    /**
     * 显示支付失败错误提示
     */
    private void showPayFailErrorAlertDialog(int errorCode, String errorDesc) {
        // 1.停止计时
        stopPayTimeOutTimer();
        // 2.提示错误信息
        Activity contextActivity = getContextActivity();
        // Same stop-then-post sequence as the load-error path, but it carries the presenter's code
        // and description.
        if (contextActivity != null) {
            contextActivity.runOnUiThread(()-> showPayFailConfirmDialog(errorCode, errorDesc));
        }
    }

    /**
     * 支付失败弹出对话框提示用户
     */
    private void showPayFailConfirmDialog(int errorCode, String errorDesc) {
        // Uses the same one-prompt guard as the load-error path, so the listener hears only the
        // first failure while a prompt is open.
        hideLoading();
        if (mConfirmDialog != null) {
            return;
        }
        // 回调支付失败给调用层
        if (mPayListener != null) {
            mPayListener.onPayFailure(mPayInfo,
                    errorCode, errorDesc);
        }
        String title = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_tip");
        String msg = String.format(
                ResourcesUtils.getStringFromResources(getBaseContext(),"jy_sdk_pay_fail_description"),
                errorDesc);
        // Real-name and pay-limit codes show the raw description with no title. Any other code
        // formats the description into the failure template under the tip title.
        if(errorCode == PayResponseCode.PAY_NEED_REAL_NAME || errorCode == PayResponseCode.PAY_LIMIT){
            title = null;
            msg = errorDesc;
        }
        showConfirmDialog(title, msg,
                null,
                ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_webpay_back_game"),
                false, true);
    }

    /**
     * isFloating picks the floating style and lets an outside touch close the prompt.
     * isCloseOnClick makes either button dismiss the payment dialog as well. The missing-client
     * prompts pass true and false, so the payment dialog stays open for another method.
     */
    private void showConfirmDialog(String title, String msg, String cancelStr, String confirmStr, boolean isFloating, boolean isCloseOnClick) {
        Activity activity = getContextActivity();
        if(activity != null){
            activity.runOnUiThread(()->{
                // 主线程
                createConfirmDialog(activity, isFloating, title, msg, cancelStr, confirmStr, isCloseOnClick);
            });
        }
    }

    private void createConfirmDialog(Activity activity, boolean isFloating, String title, String msg, String cancelStr, String confirmStr, boolean isCloseOnClick) {
        if (mConfirmDialog != null) {
            return;
        }
        mConfirmDialog = new ConfirmDialog.Builder(
                activity,
                isFloating ? ResourcesUtils.getStyleId(activity, "jy_sdk_isfloating_dialog") : 0) // 1.判断是否浮动弹窗
                .setTitle(title)
                .setMsg(msg)
                .setMsgLineSpacing(1.2f, 1.2f)
                .setCancelText(cancelStr)
                .setConfirmText(confirmStr)
                .setCancelButtonVisible(TextUtils.isEmpty(cancelStr) ? View.GONE : View.VISIBLE) // 2.初始化取消按钮是否显示
                .setConfirmButtonVisible(TextUtils.isEmpty(confirmStr) ? View.GONE : View.VISIBLE) // 3.初始化确认按钮是否显示
                .setCancelCilck(view -> onConfirmCancelClick(isCloseOnClick, view))
                .setConfirmClick(view -> onConfirmOkClick(isCloseOnClick, view))
                .build();
        // Attached before show, so the field is always reset however the prompt closes.
        mConfirmDialog.setOnDismissListener(this::onConfirmDialogDismiss);
        mConfirmDialog.show();
        // These are set after show and only for floating prompts.
        if (isFloating) {
            mConfirmDialog.setCancelable(true);
            mConfirmDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * 提示弹窗取消按钮点击事件
     */
    private void onConfirmCancelClick(boolean isCloseOnClick, View view) {
        // The dismiss here closes the payment dialog, not just the prompt. Without isCloseOnClick,
        // the click is only logged.
        LogUtils.d("提示窗：点击取消按钮");
        if (isCloseOnClick) {
            dismiss();
        }
    }

    /**
     * 提示弹窗确定按钮点击事件
     */
    private void onConfirmOkClick(boolean isCloseOnClick, View view) {
        LogUtils.d("提示窗：点击确定按钮");
        if (isCloseOnClick) {
            dismiss();
        }
    }

    /**
     * 对话框消失回调
     */
    private void onConfirmDialogDismiss(DialogInterface dialogInterface) {
        // Clearing the field reopens the guard, so a later error can show a new prompt.
        LogUtils.d("提示窗消失");
        // 销毁对象
        mConfirmDialog = null;
    }

    /**
     * 开始支付倒计时，防止无异常情况下用户一直在支付中
     */
    private void startPayTimeOutTimer() {
        // Cancels any pending task first, so only one timeout is ever queued.
        stopPayTimeOutTimer();
        mPayTimeOutTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and reads the flag when the task fires, not when it is
                // scheduled.
                if(!mIsHandledPay){
                    // 未拉起支付应用，提示用户
                    showLoadPayErrorAlertDialog();
                }
            }
        };
        // Each finished page load cancels the task before it and schedules a new 3000 ms one, so
        // the field holds the only pending task.
        mPayTimeOutTimer.schedule(mPayTimeOutTimerTask, 3 * 1000);
    }

    /**
     * 销毁支付倒计时
     */
    private void stopPayTimeOutTimer() {
        // Cancelling a task that has already run has no effect. Nulling the field lets the next
        // start begin clean.
        if(mPayTimeOutTimerTask != null){
            mPayTimeOutTimerTask.cancel();
            mPayTimeOutTimerTask = null;
        }
    }

    @Override
    public void dismiss(){
        // Order matters: hide loading, stop the timer, unregister the lifecycle callback, notify
        // onPayViewDismiss, then drop the static instance. It is called after success, after
        // cancel, on the tip dialog's cancel, from close-on-click prompts, and when the host
        // activity resumes after a hand-off.
        super.dismiss();
        hideLoading();
        // 停止计时
        stopPayTimeOutTimer();
        // 销毁Activity声明周期
        Activity contextActivity = getContextActivity();
        if(contextActivity != null){
            contextActivity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        // Every dismiss reports onPayViewDismiss, including those that follow onPaySuccess or
        // onPayCancel, so the listener may receive two callbacks for one payment.
        if(mPayListener != null){
            mPayListener.onPayViewDismiss(mPayInfo);
        }
        // 销毁静态对象
        mInstance = null;
    }
}
