/*
 * Drives the phone-number plus SMS-code login screen shown inside the login dialog. initViewById
 * binds and styles the two input fields and finds the parent LoginMainFragment; initListener then
 * wires the login button and the send-code text, so it must run after binding. Clicks are
 * validated locally and passed to the LoginPresenter built in initPresenter. The presenter answers
 * through the LoginContract.View callbacks here: code sent or failed, login succeeded or failed,
 * cancel succeeded or failed. The phone field is prefilled from the parent's current mobile phone
 * value, which the account screen writes as the user types, both on resume and whenever this
 * screen is shown again.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.config.LoginResponseCode;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 * 类描述：手机短信登录界面
 */
public class LoginByVerCodeFragment extends AcBaseFragment<LoginPresenter> implements LoginContract.View {

    // 输入编辑框视图
    public InputEditView phoneInputEditView;
    /**
     * Code field: digits only and at most 4 characters; its right-hand text is the send-code
     * trigger, and its views are what sendVerifyCode and clearCuteDownTime receive.
     */
    public InputEditView verCodeInputEditView;
    // 门户主界面
    public LoginMainFragment loginMainFragment;

    @Override
    public String initViewLayout() {
        // The layout is named by a resource string rather than an id, and every view id bound
        // below shares its prefix.
        return "jy_sdk_login_by_vercode_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initPresenter() {
        // Each run of initPresenter builds a new presenter on the shared LoginApiManager instance;
        // until then mPresenter may be null, which is why the callers check it.
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void initViewById() {
        // 绑定视图操作
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_login_by_vercode_fragment_phoneInputEditView");
        // bindingView's result is cast straight to InputEditView, and both fields are used below
        // without null checks, so the layout must contain both ids.
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_login_by_vercode_fragment_verCodeInputEditView");
        // 设置输入编辑框输入白名单的字符集
        phoneInputEditView.setEditTextDigits("0123456789");
        // 设置输入编辑框提示语
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number"));
        // 设置输入编辑框最大输入长度
        phoneInputEditView.setEditTextMaxLength(11);
        // 设置输入编辑框字体大小
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        // 设置输入编辑框字体输入类型
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        // 设置输入编辑框字体颜色
        phoneInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // 设置输入编辑框输入白名单的字符集
        verCodeInputEditView.setEditTextDigits("0123456789");
        // 设置输入编辑框提示语
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_verification_code"));
        // 设置输入编辑框最大输入长度
        verCodeInputEditView.setEditTextMaxLength(4);
        // 设置输入编辑框字体大小
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        // 设置输入编辑框字体输入类型
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        // 设置输入编辑框字体颜色
        verCodeInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // 设置输入编辑框右边按钮文本
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        // 设置输入编辑框右边按钮文本颜色
        verCodeInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        // 设置输入编辑框右边按钮文本大小
        verCodeInputEditView.setRightTvTextSize(12);
        // 设置输入编辑框右边按钮文本显隐
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE);
        // 获取门户主界面
        if (getParentFragment() != null && getParentFragment() instanceof LoginMainFragment) {
            // Set only when this screen is hosted by a LoginMainFragment; otherwise it stays null
            // and the phone prefill in onResume and onHiddenChanged is skipped.
            loginMainFragment = (LoginMainFragment) getParentFragment();
        }
    }

    @Override
    public void initListener() {
        // 绑定登录按钮监听
        bindingViewListener("jy_sdk_login_by_vercode_fragment_loginBtn", view -> onLoginButtonClick(view));
        // 设置发送验证码点击监听
        if (verCodeInputEditView != null) {
            // The right-hand text of the code field acts as the send-code button, routed to
            // onSendVerifyCodeClick.
            verCodeInputEditView.setRightTvOnClickListener(view -> onSendVerifyCodeClick(view));
        }
        // 设置登录按钮点击监听代理
        HookHelper.hookOnClickListener(bindingView("jy_sdk_login_by_vercode_fragment_loginBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    @Override
    public void onBackPressedClick() {
        // 取消手机短信登陆
        if (mPresenter != null) {
            // This screen cancels with cancelLoginByVerCode, not cancelLogin; the outcome comes
            // back through cancelLoginSuccess or cancelLoginFail.
            mPresenter.cancelLoginByVerCode();
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("手机短信登录-验证码发送成功");
        // Success only shows a toast; the input fields and the send-code text are left as the
        // click set them.
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int errCode, String errMsg) {
        LogUtils.e("手机短信登录-验证码发送失败：code：" + errCode + " | msg：" + errMsg);
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), errMsg));
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // The same phone field and send-code view that onSendVerifyCodeClick gave to
            // sendVerifyCode are handed to clearCuteDownTime, pairing the two helpers on a failed
            // send.
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        // userInfo must be non-null here, since toString() is called on it before anything else.
        LogUtils.d("手机短信登录-登录成功: " + userInfo.toString());
        // 重置登录按钮
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", true);
        // Both fields are emptied and the send-code view passed to clearCuteDownTime before the
        // dialog is cleared, so the next time this screen is shown it starts blank.
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // 清空输入编辑框
            phoneInputEditView.setEditTextString("");
            verCodeInputEditView.setEditTextString("");
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
        // 隐藏登录视图
        LoginDialog.getInstance().clearAll();
    }

    @Override
    public void loginFail(int errCode, String errMsg) {
        LogUtils.e("手机短信登录-登录失败：code：" + errCode + " | msg：" + errMsg);
        // An under-age result with a presenter present shows the exit view and clears the dialog,
        // then returns before the button is re-enabled; with a null presenter it drops through to
        // the toast path.
        if (errCode == LoginResponseCode.UNDER_AGE){
            if (mPresenter != null){
                mPresenter.showUnderAgeExitGameView(getContextActivity(), errMsg);
                // 隐藏登录视图
                LoginDialog.getInstance().clearAll();
                return;
            }
        }
        // 失败提示
        ToastUtils.showToast(getBaseContext(), errMsg);
        // 重置登录按钮
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", true);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("手机短信登录-取消登录成功");
        // 取消加载视图
        hideLoading();
        // 重置登录按钮
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", true);
        // The cancel notice goes to the listener held by the ResultCallback singleton; if none is
        // registered, nothing is sent.
        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            // 登录取消回调
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String errMsg) {
        // A failed cancel is only logged; the loading view and the button state are left
        // untouched.
        LogUtils.e("手机短信登录-取消登录失败：" + errMsg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested only while visible, but the prefill below runs whether the fragment
        // is hidden or not.
        if (!isHidden()) {
            // 显式申请输入编辑框获取焦点
            if (phoneInputEditView != null) {
                phoneInputEditView.requestEditTextFocus();
            }
        }
        // Only a value that passes isPhoneNumber overwrites the field; any other value, empty
        // included, leaves whatever the user already typed.
        if (phoneInputEditView != null && loginMainFragment != null) {
            String currentMobilePhone = loginMainFragment.getCurrentMobilePhone();
            if (isPhoneNumber(currentMobilePhone)) {
                // 显示手机号码
                phoneInputEditView.setEditTextString(currentMobilePhone);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide do not get onResume, so the focus and prefill
        // steps from onResume are repeated here when the screen becomes visible.
        if (!hidden) {
            // 显式申请输入编辑框获取焦点
            if (phoneInputEditView != null) {
                phoneInputEditView.requestEditTextFocus();
            }
            if (phoneInputEditView != null && loginMainFragment != null) {
                String currentMobilePhone = loginMainFragment.getCurrentMobilePhone();
                if (isPhoneNumber(currentMobilePhone)) {
                    // 显示手机号码
                    phoneInputEditView.setEditTextString(currentMobilePhone);
                }
            }
        }
    }

    /**
     * 登录按钮点击
     */
    private void onLoginButtonClick(View view) {
        // Guards against a click arriving before initViewById has bound the fields.
        if (phoneInputEditView == null || verCodeInputEditView == null) {
            return;
        }
        // 清除输入编辑框焦点
        phoneInputEditView.clearEditTextFocus();
        verCodeInputEditView.clearEditTextFocus();
        // 获取输入框信息
        String phoneInputString = phoneInputEditView.getEditTextString();
        String verCodeInputString = verCodeInputEditView.getEditTextString();
        // Checks run in order (phone empty, phone format, code empty, code length), and the first
        // failure shows its toast and stops, so a click yields at most one message. For example, a
        // valid phone with code "123" fails only the length check, because 3 != 4.
        if (isEmpty(phoneInputString)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }
        if (!isPhoneNumber(phoneInputString)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        if (isEmpty(verCodeInputString)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_empty"));
            return;
        }
        // Matches the 4-character maximum and the digit whitelist set on the field, so length is
        // the only format rule left to check.
        if (verCodeInputString.length() != 4) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_format_error"));
            return;
        }
        // 禁用登录按钮
        setViewEnabled("jy_sdk_login_by_vercode_fragment_loginBtn", false);
        // 调用手机短信登录
        if (mPresenter != null) {
            // The button was disabled just before this call; it is re-enabled by loginSuccess, by
            // a loginFail that is not under-age, or by cancelLoginSuccess.
            mPresenter.loginByVerCode(phoneInputString, verCodeInputString);
        }
    }

    /**
     * 发送验证码点击
     */
    private void onSendVerifyCodeClick(View view) {
        // A presenter is required here, unlike the login click, because sendVerifyCode takes it as
        // an argument together with the phone field and the send-code view.
        if (phoneInputEditView == null || verCodeInputEditView == null || mPresenter == null) {
            return;
        }
        // 请求验证码
        sendVerifyCode(2, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), mPresenter);
    }

}
