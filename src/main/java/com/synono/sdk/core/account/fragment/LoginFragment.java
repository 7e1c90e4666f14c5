/*
 * Drives the account-or-phone plus password login screen shown inside the login dialog.
 * initViewById binds and styles the two fields, and initListener wires them. Every change in the
 * account field is copied into the parent LoginMainFragment's current mobile phone value, which
 * the SMS screen reads back. A login click validates the input, picks loginIndex 5 when the
 * account passes isPhoneNumber and 4 otherwise, passes the image-code gate from the base class,
 * and then calls the presenter's login with the account in a different argument slot for each
 * index. The forgot-password text hides the dialog and opens FindPasswordDialog; presenter results
 * come back through the LoginContract.View callbacks, and the two code-sending callbacks are empty
 * here.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.config.LoginResponseCode;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.FindPasswordDialog;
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
 * 类描述：登录界面
 */
public class LoginFragment extends AcBaseFragment<LoginPresenter> implements LoginContract.View {

    // 输入编辑框视图
    public InputEditView accountInputEditView;
    /**
     * Password field: letters and digits only, at most 20 characters; its right-hand text opens
     * the forgot-password flow.
     */
    public InputEditView passwordInputEditView;
    // 门户主界面
    public LoginMainFragment loginMainFragment;

    @Override
    public String initViewLayout() {
        // The layout is named by a resource string, and every view id bound below shares its
        // prefix.
        return "jy_sdk_login_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initPresenter() {
        // Builds a new presenter on the shared LoginApiManager instance; the callers below check
        // for null before using it.
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void initViewById() {
        // 绑定视图操作
        accountInputEditView = (InputEditView) bindingView("jy_sdk_login_fragment_accountInputEditView");
        // bindingView's result is cast to InputEditView, and both fields are styled below without
        // null checks, so the layout must provide both ids.
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_login_fragment_passwordInputEditView");
        // 设置输入编辑框输入白名单的字符集
        accountInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        // 设置输入编辑框提示语
        accountInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_phone_number_or_account"));
        // 设置输入编辑框字体大小
        accountInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        // 设置输入编辑框字体输入类型
        accountInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // 设置输入编辑框字体颜色
        accountInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // 设置输入编辑框输入白名单的字符集
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        // 设置输入编辑框提示语
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_password"));
        // 设置输入编辑框最大输入长度
        passwordInputEditView.setEditTextMaxLength(20);
        // 设置输入编辑框字体大小
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        // 设置输入编辑框字体输入类型
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // 设置输入编辑框字体颜色
        passwordInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // 设置输入编辑框右边按钮文本
        passwordInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_forget_password"));
        // 设置输入编辑框右边按钮文本颜色
        passwordInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_fc524d")));
        // 设置输入编辑框右边按钮文本大小
        passwordInputEditView.setRightTvTextSize(12);
        // 设置输入编辑框右边按钮文本显隐
        passwordInputEditView.setRightTvVisibility(View.VISIBLE);
        // 获取门户主界面
        if (getParentFragment() != null && getParentFragment() instanceof LoginMainFragment) {
            // Stays null when this screen is not hosted by a LoginMainFragment, and then typed
            // text is not shared.
            loginMainFragment = (LoginMainFragment) getParentFragment();
        }
    }

    @Override
    public void initListener() {
        // Called on accountInputEditView without a null check, so initViewById must already have
        // bound it.
        accountInputEditView.setTextWatcherListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change pushes the full current text, even an empty or non-phone value; the
                // SMS screen filters it with isPhoneNumber when it reads it.
                if (accountInputEditView != null && loginMainFragment != null) {
                    loginMainFragment.setCurrentMobilePhone(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 绑定登录按钮监听
        bindingViewListener("jy_sdk_login_fragment_loginBtn", view -> onLoginButtonClick(view));
        // 设置忘记密码点击监听
        if (passwordInputEditView != null) {
            // The password field's right-hand text is the forgot-password link.
            passwordInputEditView.setRightTvOnClickListener(view -> onForgetPasswordClick(view));
        }
        // 设置登录按钮点击监听代理
        HookHelper.hookOnClickListener(bindingView("jy_sdk_login_fragment_loginBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    @Override
    public void onBackPressedClick() {
        // 取消登陆
        if (mPresenter != null) {
            // This screen cancels with cancelLogin, whereas the SMS screen uses
            // cancelLoginByVerCode.
            mPresenter.cancelLogin();
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {
        // 用户账号密码登录不需要发送验证码
    }

    @Override
    public void sendVerifyCodeFail(int errCode, String errMsg) {
        // 用户账号密码登录不需要发送验证码
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        // userInfo must be non-null, since toString() is called on it first.
        LogUtils.d("账号密码登录-登录成功: " + userInfo.toString());
        // 重置登录按钮
        setViewEnabled("jy_sdk_login_fragment_loginBtn", true);
        // 清空输入编辑框
        if (accountInputEditView != null) {
            // Only the text is cleared; there is no send-code view here, so nothing is passed to
            // clearCuteDownTime.
            accountInputEditView.setEditTextString("");
        }
        if (passwordInputEditView != null) {
            passwordInputEditView.setEditTextString("");
        }
        // 隐藏登录视图
        LoginDialog.getInstance().clearAll();
    }

    @Override
    public void loginFail(int errCode, String errMsg) {
        LogUtils.e("账号密码登录-登录失败：code：" + errCode + " | msg：" + errMsg);
        // An under-age result with a presenter shows the exit view, clears the dialog and returns
        // with the button still disabled; with a null presenter it falls through to the re-enable
        // and toast steps.
        if (errCode == LoginResponseCode.UNDER_AGE){
            if (mPresenter != null){
                mPresenter.showUnderAgeExitGameView(getContextActivity(), errMsg);
                // 隐藏登录视图
                LoginDialog.getInstance().clearAll();
                return;
            }
        }
        // 重置登录按钮
        setViewEnabled("jy_sdk_login_fragment_loginBtn", true);
        // 失败提示
        ToastUtils.showToast(getBaseContext(), errMsg);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("账号密码登录-取消登录成功");
        // 取消加载视图
        hideLoading();
        // 重置登录按钮
        setViewEnabled("jy_sdk_login_fragment_loginBtn", true);
        // The cancel notice reaches the game only if a listener is registered with ResultCallback.
        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) {
            // 登录取消回调
            loginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String errMsg) {
        // A failed cancel is only logged; the button and the loading view are left as they are.
        LogUtils.e("账号密码登录-取消登录失败：" + errMsg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only focus is handled here; no prefill is done, because this screen writes the shared
        // phone value rather than reading it.
        if (!isHidden()) {
            // 显式申请输入编辑框获取焦点
            if (accountInputEditView != null) {
                accountInputEditView.requestEditTextFocus();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // show and hide do not trigger onResume, so the focus request is repeated when the screen
        // becomes visible again.
        if (!hidden) {
            // 显式申请输入编辑框获取焦点
            if (accountInputEditView != null) {
                accountInputEditView.requestEditTextFocus();
            }
        }
    }

    /**
     * 登录按钮点击
     */
    private void onLoginButtonClick(View view) {
        // Guards against a click arriving before the fields are bound.
        if (accountInputEditView == null || passwordInputEditView == null) {
            return;
        }
        // 清除输入编辑框焦点
        accountInputEditView.clearEditTextFocus();
        passwordInputEditView.clearEditTextFocus();
        // 获取输入框信息
        String accountInputString = accountInputEditView.getEditTextString();
        String passwordInputString = passwordInputEditView.getEditTextString();
        // Checks run in order (account empty, password empty, password shorter than 6), and the
        // first failure toasts and stops. With the 20-character field limit, passwords of 6 to 20
        // characters pass; "abc12" fails because its length is 5.
        if (isEmpty(accountInputString)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_account_empty"));
            return;
        }
        if (isEmpty(passwordInputString)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_empty"));
            return;
        }
        if (passwordInputString.length() < 6) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_format_error"));
            return;
        }
        // loginIndex defaults to 4 and becomes 5 only when the account text passes isPhoneNumber;
        // it then selects which login argument slot receives the account.
        int loginIndex = 4;
        if (isPhoneNumber(accountInputString)) {
            // 手机号码正则成功，则为手机号登录
            LogUtils.d("当前登录类型：手机号码");
            loginIndex = 5;
        } else {
            LogUtils.d("当前登录类型：平台账号");
        }
        // 判断图片验证码
        if (!isImgCodeShow() && checkLoginIsFrequently() || isImgCodeShow() && !checkImgCodeIsMatch()) {
            // Because && binds tighter than ||, the click stops either when no image code is shown
            // and checkLoginIsFrequently is true, or when one is shown and checkImgCodeIsMatch is
            // false; only clicks that get past this point increment clickLoginTime.
            return;
        }
        // 累加登录次数
        clickLoginTime++;
        // 禁用登录按钮
        setViewEnabled("jy_sdk_login_fragment_loginBtn", false);
        // 进行登录
        if (loginIndex == 5) {
            // 调用手机密码登录
            if (mPresenter != null) {
                // With index 5 the account text fills the seventh argument and the eighth is null.
                mPresenter.login(getBaseContext(), null, null, null, null, loginIndex, accountInputString, null, passwordInputString);
            }
        } else if (loginIndex == 4) {
            // 调用口令密码登录
            if (mPresenter != null) {
                // With index 4 the slots swap: the seventh argument is null and the account text
                // fills the eighth; the password is the last argument in both calls.
                mPresenter.login(getBaseContext(), null, null, null, null, loginIndex, null, accountInputString, passwordInputString);
            }
        }
    }

    /**
     * 忘记密码点击
     */
    private void onForgetPasswordClick(View view) {
        // 获取手机号码
        String currentMobilePhone = accountInputEditView.getEditTextString();
        // FindPasswordDialog receives either text that passes isPhoneNumber or an empty string,
        // never a plain account name.
        if (isPhoneNumber(currentMobilePhone)) {
            // 手机号码正则成功，则为手机号找回
            LogUtils.d("当前找回密码类型：手机号码");
        } else {
            // Non-phone input is replaced with an empty string, so the forgot-password dialog is
            // not prefilled with the account name.
            currentMobilePhone = "";
            LogUtils.d("当前找回密码类型：平台账号");
        }
        // 隐藏登录视图
        LoginDialog.getInstance().hide();
        // 显示忘记密码视图
        FindPasswordDialog.getInstance().setCurrentMobilePhone(currentMobilePhone).show();
    }

}
