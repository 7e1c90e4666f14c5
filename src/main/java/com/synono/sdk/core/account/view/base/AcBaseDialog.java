/*
 * Provides the shared behaviour of the account dialogs: a strip offering visitor, WX and QQ
 * sign-in, links to the user agreement and privacy policy, a consent checkbox whose state is saved
 * through SPUtils, an SMS code countdown, and an image-code check after repeated login attempts.
 * setContentView wires these parts up in a fixed order. Each login button first passes through
 * checkProtocolAndPrivacyIsAgreed, which may defer the action until the user agrees in a
 * ConfirmDialog. Third-party results come back through InnerThirdLoginListener and go to a
 * LoginPresenter or a BindingAccountPresenter, depending on mPresenter's type. A static map keyed
 * by class name tracks shown dialogs so clearAll can dismiss them together.
 */
package com.synono.sdk.core.account.view.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.base.auth.listener.ThirdLoginListener;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.view.custom.VerificationCodeView;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.RegexUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.WebViewDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * 类描述：账号相关 dialog 基类
 */
public abstract class AcBaseDialog<T extends CoreBaseContract.CorePresenter & IBaseContract.IPresenter> extends BaseDialog<T> {

    /**
     * Found lazily by showImgCodeVerifyView and showProtocolAndPrivacy; each stays null when the
     * layout lacks the view, and those methods then return false.
     */
    public LinearLayout imgcode_verify_Ll, protocol_and_privacy_Ll;
    public VerificationCodeView imgcode_verify_imgcodeView;
    /**
     * Looked up in initNavView; when it is null, checkProtocolAndPrivacyIsAgreed lets every login
     * through without asking.
     */
    public CheckBox protocol_privacy_Cb;// 同意协议和隐私
    /**
     * Static, so it is shared by all account dialogs in the process; because it is keyed by class
     * name it holds at most one dialog per subclass, and a later show of the same class replaces
     * the earlier entry.
     */
    public static Map<String, BaseDialog> dialogMap = new ConcurrentHashMap<>();
    /**
     * isThirdLoginClick stays true from a WX/QQ click until the provider's onFinish or the next
     * window focus gain; hasSendSms blocks further SMS requests while a countdown runs.
     */
    public boolean isThirdLoginClick = false, hasSendSms;// 是否第三方登录点击
    /**
     * Created for each countdown and set back to null when cancelled, so a non-null value means a
     * countdown is running.
     */
    public Timer timer;// 验证码倒计时
    /**
     * cuteDownHasSendSmsTime counts seconds down from 60; clickLoginTime is compared with
     * LIMIT_LOGIN_ERROR_TIME in checkLoginIsFrequently and reset after a correct image code.
     */
    public int cuteDownHasSendSmsTime, clickLoginTime = 0;
    /**
     * Preference key under which the checkbox state is saved on every change and read back when
     * the window regains focus.
     */
    public final String SP_HAS_AGREED_PROTOCOL_PRIVACY = "jy_sdk_has_agreed_protocol_privacy";
    public final int LIMIT_LOGIN_ERROR_TIME = 5;// 限制登录错误次数

    public AcBaseDialog(Context context) {
        super(context);
    }

    public AcBaseDialog(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * If consent is missing, a confirm dialog is shown and doVisitorLogin runs only after the user
     * agrees; otherwise the visitor login runs at once with type 6 and no third-party data.
     */
    private void loginVisitor(View view) {
        if(!checkProtocolAndPrivacyIsAgreed(v -> doVisitorLogin(v))){
            return;
        }
        showLoading();
        if(null != mPresenter && mPresenter instanceof LoginPresenter){
            ((LoginPresenter)mPresenter).login(getBaseContext(), null, null, null, null, 6, null, null, null);
        }
    }

    /**
     * Same login as loginVisitor without the consent check, passed as the confirm callback so that
     * agreeing does not lead to the check again.
     */
    private void doVisitorLogin(View view){
        showLoading();
        if(null != mPresenter && mPresenter instanceof LoginPresenter){
            ((LoginPresenter)mPresenter).login(getBaseContext(), null, null, null, null, 6, null, null, null);
        }
    }

    /**
     * Sets isThirdLoginClick before starting the WX login so the loading view can be hidden when
     * the window regains focus; type 2 travels with the listener into onSuccess.
     */
    private void loginWeChat(View view) {
        if(!checkProtocolAndPrivacyIsAgreed(v -> doWeChatLogin(v))){
            return;
        }
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginWX(getBaseContext(), new InnerThirdLoginListener(2));
    }

    /**
     * Consent-free variant, run from the confirm dialog.
     */
    private void doWeChatLogin(View view){
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginWX(getBaseContext(), new InnerThirdLoginListener(2));
    }

    /**
     * Same flow as loginWeChat for QQ, with type 3 carried by the listener.
     */
    private void loginQQ(View view) {
        if(!checkProtocolAndPrivacyIsAgreed(v -> doQQLogin(v))){
            return;
        }
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginQQ(getBaseContext(), new InnerThirdLoginListener(3));
    }

    private void doQQLogin(View view){
        showLoading();
        isThirdLoginClick = true;
        AuthProxy.getInstance().loginQQ(getBaseContext(), new InnerThirdLoginListener(3));
    }

    /**
     * Carries the login type chosen at the click (2 or 3 in this file) and forwards the provider's
     * callbacks to whichever presenter the dialog holds.
     */
    public class InnerThirdLoginListener implements ThirdLoginListener {

        public int loginType;

        public InnerThirdLoginListener(int loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onCancel() {
            LogUtils.i("第三方登录取消");
            // Cancellation is reported only for login dialogs; with a BindingAccountPresenter
            // nothing is forwarded.
            if(null != mPresenter && mPresenter instanceof LoginPresenter){
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if(null != loginListener){
                    loginListener.onLoginCancel();
                }
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtils.e("第三方登录失败：code：" + code + " | msg：" + msg);
            // The provider's message is shown before forwarding, whatever the presenter type.
            ToastUtils.showToast(getBaseContext(), msg);
            if(null != mPresenter){
                if(mPresenter instanceof LoginPresenter){
                    LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                    if(null != loginListener){
                        loginListener.onLoginFailure(code, msg);
                    }
                }else if(mPresenter instanceof BindingAccountPresenter){
                    BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
                    if(null != bindingListener){
                        bindingListener.onBindingFailure(code, msg);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            LogUtils.i("第三方登录结束");
            // Clearing the flag here stops onWindowFocusChanged from hiding the loading view a
            // second time.
            hideLoading();
            isThirdLoginClick = false;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            LogUtils.d("第三方登录成功：" + bundle.toString());
            // The profile fields are read by fixed keys; a missing key yields null, which is
            // passed on as is.
            String openId = bundle.getString("openid");
            String unionId = bundle.getString("unionid");
            String nickName = bundle.getString("nickname");
            String imgUrl = bundle.getString("headimgurl");
            if(null != mPresenter){
                // Login reuses the click's type directly; for example, a QQ result logs in with
                // type 3.
                if(mPresenter instanceof LoginPresenter){
                    ((LoginPresenter)mPresenter).login(getBaseContext(), openId, unionId, nickName, imgUrl, loginType, null, null, null);
                }else if(mPresenter instanceof BindingAccountPresenter){
                    // Maps the login type to a bind type: 2 stays 2, 3 stays 3, and any other
                    // value falls back to 2.
                    int bindType = 2;
                    if(loginType == 2){
                        bindType = 2;
                    }else if(loginType == 3){
                        bindType = 3;
                    }
                    ((BindingAccountPresenter)mPresenter).binding(bindType, 0, null, null, openId, unionId, nickName, imgUrl);
                }
            }
        }
    }

    /**
     * Locks the phone field and shows the 60-second label at once, because the first tick only
     * fires after one second.
     */
    private void createCuteDownTime(String phoneEtUiId, final String verificationCodeBtnUiId) {
        clearFocus(phoneEtUiId);
        setViewEnabled(phoneEtUiId, false);
        setText(verificationCodeBtnUiId, String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code"), 60));
        setTextColor(verificationCodeBtnUiId, getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private void updateCuteDownText(String verificationCodeBtnUiId, String phoneEtUiId) {
                // Starting at 60, the first tick shows 59 and the sixtieth tick reaches 0, which
                // resets the button and stops the timer about 60 seconds after the request.
                cuteDownHasSendSmsTime--;
                if(cuteDownHasSendSmsTime > 0) {
                    setText(verificationCodeBtnUiId, String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_send_verification_code"), cuteDownHasSendSmsTime));
                    setTextColor(verificationCodeBtnUiId, getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_666666")));
                } else {
                    clearCuteDownTime(phoneEtUiId, verificationCodeBtnUiId);
                }
            }

            @Override
            public void run() {
                // Timer tasks run on the timer's own background thread, so the view update is
                // handed to Run.onUiAsync.
                Run.onUiAsync(() -> updateCuteDownText(verificationCodeBtnUiId, phoneEtUiId));
            }
        };
        // Must be set before scheduling, because the task reads it on every tick.
        cuteDownHasSendSmsTime = 60;
        // First run after 1000 ms, then every 1000 ms.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 获取验证码
     */
    public void sendVerifyCode(int codeType, String phoneEtUiId, String verifyBtnUiId, CoreBaseContract.CorePresenter presenter) {
        // While a countdown is running, a second tap does nothing.
        if(hasSendSms){
            return;
        }
        String phoneStr = getText(phoneEtUiId).trim();
        if(TextUtils.isEmpty(phoneStr)){
            ToastUtils.showToast(getContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }
        if(!isPhoneNumber(phoneStr)){
            ToastUtils.showToast(getContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        // The flag and the countdown are set before the request, so the button is locked even when
        // presenter is null.
        hasSendSms = true;
        createCuteDownTime(phoneEtUiId, verifyBtnUiId);
        if(null != presenter){
            presenter.sendVerifyCode(phoneStr, codeType);
        }
    }

    /**
     * Undoes createCuteDownTime: it re-enables the phone field, restores the send label and its
     * colour, stops the timer and allows another request.
     */
    public void clearCuteDownTime(String phoneEtUiId, String verificationCodeBtnUiId) {
        setViewEnabled(phoneEtUiId, true);
        setText(verificationCodeBtnUiId, ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        setTextColor(verificationCodeBtnUiId, getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        if (null != timer) {
            timer.cancel();
        }
        timer = null;
        hasSendSms = false;
    }

    /**
     * 判空
     */
    public boolean isEmpty(String content) {
        return TextUtils.isEmpty(content);
    }

    /**
     * 判断手机号是否合法
     */
    public boolean isPhoneNumber(String phoneStr) {
        return RegexUtils.isMobileExact(phoneStr);
    }

    /**
     * 是否游戏平台账号
     */
    public boolean isPlatformAccount(String account) {
        // Accepts only 12-character accounts. The loop rejects any non-digit in positions 3 to 11,
        // and the pattern then requires jy followed by ten digits; for example, jy1234567890
        // passes, while jx1234567890 passes the loop but fails the pattern.
        if(TextUtils.isEmpty(account)){
            return false;
        }
        if(account.length() != 12){
            return false;
        }
        for (int i=3; i<12; i++){
            if(account.charAt(i)<'0' || account.charAt(i)>'9'){
                return false;
            }
        }
        Pattern pattern = Pattern.compile("^(jy)\\d{10}$");
        return pattern.matcher(account).matches();
    }

    /**
     * Removes the entry whose key equals key; an absent key leaves the map unchanged.
     */
    public void clear(String key) {
        if (dialogMap.containsKey(key)) {
            for (Map.Entry<String, BaseDialog> map : dialogMap.entrySet()) {
                String mapKey = map.getKey();
                if(mapKey.equals(key)){
                    dialogMap.remove(mapKey);
                    return;
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Drops this class's entry from dialogMap and stops a running countdown; unlike
        // clearCuteDownTime, it does not restore the countdown views.
        super.dismiss();
        clear(getClass().getName());
        if(null != timer){
            timer.cancel();
            timer = null;
            hasSendSms = false;
        }
    }

    public void clearAll() {
        // Each dismissed dialog removes itself from dialogMap during this loop; ConcurrentHashMap
        // iterators tolerate that without throwing.
        for (Map.Entry<String, BaseDialog> map : dialogMap.entrySet()) {
            BaseDialog baseDialog = map.getValue();
            if (null != baseDialog) {
                baseDialog.dismiss();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Registered under the class name only after the super call has shown the dialog.
        dialogMap.put(getClass().getName(), this);
    }

    /**
     * Hides the agreement block, then makes the checkbox visible and keeps a reference to it; the
     * reference is null when the layout has no such view.
     */
    public void initNavView() {
        // 隐藏隐私
        showProtocolAndPrivacy(false);
        protocol_privacy_Cb = (CheckBox) activeViewVisible("jy_sdk_protocol_privacyCb", View.VISIBLE);
    }

    /**
     * Quick-login icons follow the app settings, and their container and placeholder are shown
     * when at least one of the two providers is enabled.
     */
    public void initNavViewListener() {
        // 初始化第三方登录快捷图标、用户协议、隐私政策
        boolean wxEnable = AppInfoHelper.getInstance().getAppInfo().isOpenWXLogin();// 是否开启微信快捷登录
        boolean qqEnable = AppInfoHelper.getInstance().getAppInfo().isOpenQQLogin();// 是否开启QQ快捷登录
        activeViewVisible("jy_sdk_login_nav_view_wxIv", wxEnable ? View.VISIBLE : View.GONE);// 微信快捷登录
        activeViewVisible("jy_sdk_login_nav_view_qqIv", qqEnable ? View.VISIBLE : View.GONE);// QQ快捷登录
        int quickLoginViewShow = wxEnable || qqEnable ? View.VISIBLE : View.GONE;
        activeViewVisible("jy_sdk_login_nav_view_Ll", quickLoginViewShow);
        activeViewVisible("jy_sdk_login_nav_view_placeholderRl", quickLoginViewShow);
        bindingViewListener("jy_sdk_login_nav_view_visitorIv", v -> loginVisitor(v));// 游客登录
        bindingViewListener("jy_sdk_login_nav_view_wxIv", v -> loginWeChat(v));// 微信登录
        bindingViewListener("jy_sdk_login_nav_view_qqIv", v -> loginQQ(v));// QQ登录
        // 用户协议
        bindingViewListener("jy_sdk_protocolTv", v -> {
            // An empty configured URL falls back to a per-company address built from
            // getRelatedCompany.
            String url = AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl();
            WebViewDialog.Builder.create(getContextActivity())
                    .setTitle(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol"))
                    .setUrl(TextUtils.isEmpty(url) ? String.format("https://docs.vendor.example/agreement/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany()) : url)
                    .build().show();
        });
        // 隐私政策说明
        bindingViewListener("jy_sdk_privacyTv", v -> {
            // Same fallback rule as the agreement link, using the privacy path.
            String url = AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl();
            WebViewDialog.Builder.create(getContextActivity())
                    .setTitle(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_privacy"))
                    .setUrl(TextUtils.isEmpty(url) ? String.format("https://docs.vendor.example/privacy/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany()) : url)
                    .build().show();
        });
        // Every change to the box is persisted, including programmatic ones from the confirm
        // dialog and onWindowFocusChanged.
        if(null != protocol_privacy_Cb){
            protocol_privacy_Cb.setOnCheckedChangeListener((buttonView, isChecked) -> saveProtocolPrivacyAgreed(buttonView, isChecked));
        }
    }

    private void saveProtocolPrivacyAgreed(CompoundButton buttonView, boolean isChecked){
        SPUtils.getInstance(getBaseContext()).putBoolean(SP_HAS_AGREED_PROTOCOL_PRIVACY, isChecked);
    }

    /**
     * Returns true only when the box is ticked or absent. Otherwise it shows the confirm dialog
     * and returns false at once, so the caller must stop, and confirmclick runs later if the user
     * agrees.
     */
    public boolean checkProtocolAndPrivacyIsAgreed(View.OnClickListener confirmclick){
        if(null != protocol_privacy_Cb && !protocol_privacy_Cb.isChecked()){
            new ConfirmDialog.Builder(getContextActivity())
                    .setTitle(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_tip"))
                    .setMsg(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_msg"))
                    .setCancelText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_disagree"))
                    .setConfirmText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_protocol_and_privacy_confirm_agree"))
                    .setCancelCilck(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disagreeing only shows a hint; the pending login is dropped.
                            LogUtils.e("不同意《用户协议》和《隐私政策》");
                            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_please_read_and_agree_the_protocol_and_privacy"));
                        }
                    }).setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LogUtils.d("同意《用户协议》和《隐私政策》");
                            // Ticking the box also saves the agreement through the change listener
                            // before the deferred action runs.
                            if(null != protocol_privacy_Cb){
                                protocol_privacy_Cb.setChecked(true);
                            }
                            if(null != confirmclick){
                                confirmclick.onClick(v);
                            }
                        }
                    }).build().show();
            return false;
        }
        return true;
    }

    public boolean showProtocolAndPrivacy(boolean isShow) {
        // Looked up and hidden on the first call only; later calls reuse the field.
        if (null == protocol_and_privacy_Ll) {
            protocol_and_privacy_Ll = (LinearLayout) activeViewVisible("jy_sdk_protocol_and_privacyLl", View.GONE);
        }
        if (null == protocol_and_privacy_Ll) {
            return false;
        }
        protocol_and_privacy_Ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return true;
    }

    public void initImgCodeVerifyView() {
        // 初始化图形验证
        showImgCodeVerifyView(false);
        // Found after showImgCodeVerifyView(false), so that first call has no code view to
        // refresh.
        imgcode_verify_imgcodeView = (VerificationCodeView) findViewById(ResourcesUtils.getViewID(getBaseContext(), "jy_sdk_imgcode_verify_imgcodeView"));
    }

    /**
     * Every call, whether it shows or hides, empties the input and draws a new code when the code
     * view exists.
     */
    public boolean showImgCodeVerifyView(boolean isShow) {
        if (null == imgcode_verify_Ll) {
            imgcode_verify_Ll = (LinearLayout) activeViewVisible("jy_sdk_imgcode_verify_Ll", View.GONE);
        }
        if (null == imgcode_verify_Ll) {
            return false;
        }
        imgcode_verify_Ll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        setText("jy_sdk_imgcode_verify_codeEt", "");
        if(null != imgcode_verify_imgcodeView){
            imgcode_verify_imgcodeView.updateCode();
        }
        return true;
    }

    /**
     * False when the block was never found.
     */
    public boolean isImgCodeShow(){
        if(null == imgcode_verify_Ll){
            return false;
        }
        return imgcode_verify_Ll.getVisibility() == View.VISIBLE;
    }

    public boolean checkImgCodeIsMatch(){
        String inputStr = getText("jy_sdk_imgcode_verify_codeEt");
        if(TextUtils.isEmpty(inputStr)){
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_input_imgcode_empty"));
            // On empty input the block shakes horizontally from -10 to +10 px over 125 ms;
            // setFillBefore applies the start position before the run.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillBefore(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,-10,Animation.ABSOLUTE,10,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
            translateAnimation.setDuration(125);
            animationSet.addAnimation(translateAnimation);
            if(null != imgcode_verify_Ll){
                imgcode_verify_Ll.clearAnimation();
                imgcode_verify_Ll.startAnimation(animationSet);
            }
            return false;
        }
        // With no code view the comparison is skipped and any non-empty input is accepted; when
        // the view exists, the comparison is case-sensitive.
        if(null != imgcode_verify_imgcodeView && !inputStr.equals(imgcode_verify_imgcodeView.getVerificationCode())){
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_imgcode_verify_error"));
            setText("jy_sdk_imgcode_verify_codeEt", "");
            // A wrong entry is cleared and a new code is drawn, so the old code cannot be tried
            // again.
            imgcode_verify_imgcodeView.updateCode();
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillBefore(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,-10,Animation.ABSOLUTE,10,Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
            translateAnimation.setDuration(125);
            animationSet.addAnimation(translateAnimation);
            if(null != imgcode_verify_Ll){
                imgcode_verify_Ll.clearAnimation();
                imgcode_verify_Ll.startAnimation(animationSet);
            }
            return false;
        }
        // A correct code resets the attempt count, hides the block, and then calls
        // adapterViewToScreen.
        clickLoginTime = 0;
        showImgCodeVerifyView(false);
        adapterViewToScreen(getContextActivity());
        return true;
    }

    /**
     * Shows the image code only when clickLoginTime exceeds LIMIT_LOGIN_ERROR_TIME, so from 6
     * upward; at 5 or less it hides the block, which also clears the input and refreshes the code.
     */
    public boolean checkLoginIsFrequently(){
        if(clickLoginTime > LIMIT_LOGIN_ERROR_TIME){
            showImgCodeVerifyView(true);
            return true;
        }
        showImgCodeVerifyView(false);
        return false;
    }

    @Override
    public void setContentView(int layoutResId) {
        // The order matters: initNavView must set protocol_privacy_Cb before initNavViewListener
        // attaches its listener, and all three steps need the layout that was just set.
        super.setContentView(layoutResId);
        initNavView();
        initImgCodeVerifyView();
        initNavViewListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A focus gain hides the loading view left by a WX/QQ click whose onFinish has not run
        // yet, and reloads the saved consent into the box.
        if(hasFocus){
            if(isThirdLoginClick){
                isThirdLoginClick = false;
                hideLoading();
            }
            if(null != protocol_privacy_Cb){
                // Only the player's own tick is stored as agreement; with none stored the box stays empty.
                boolean isAgreed = SPUtils.getInstance(getBaseContext()).getBoolean(SP_HAS_AGREED_PROTOCOL_PRIVACY, false);
                // setChecked fires the change listener, which writes the same value back.
                protocol_privacy_Cb.setChecked(isAgreed);
            }
        }
    }
}
