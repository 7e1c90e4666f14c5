/*
 * Runs the phone-registration form: a phone number, a 4-digit verification code and a password.
 * The send-code text beside the code field calls requestVerifyCode, which hands the phone field,
 * that text view and the presenter to sendVerifyCode. The submit button calls submitRegister,
 * which checks all three inputs, disables the button and calls presenter.register. The presenter
 * reports back through registerSuccess, registerFail, sendVerifyCodeSuccess and
 * sendVerifyCodeFail. On success the code-send state is reset with clearCuteDownTime and
 * LoginDialog.clearAll is called. When the parent is a LoginMainFragment, the phone field is
 * pre-filled with its current number whenever this fragment is shown or resumed.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.RegisterApiManager;
import com.synono.sdk.core.account.contract.RegisterContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.LoginMainFragment;
import com.synono.sdk.core.account.presenter.RegisterPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 * 类名：注册Fragment类。<br>
 *
 */
public class RegisterFragment extends AcBaseFragment<RegisterPresenter> implements RegisterContract.View {

    /**
     * Bound in initViewById. Until then they are null, hence the null checks in every handler.
     */
    public InputEditView phoneInputEditView, verCodeInputEditView, passwordInputEditView;

    /**
     * Set only when the parent fragment is a LoginMainFragment. It is the source of the phone
     * number used to pre-fill the form.
     */
    public LoginMainFragment loginMainFragment;

    @Override
    public void adapterViewToScreen(Activity statedActivity) {

    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_register_fragment_layout";
    }

    @Override
    public void initViewById() {
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_register_fragment_phoneInputEditView");
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_register_fragment_verCodeInputEditView");
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_register_fragment_passwordInputEditView");

        phoneInputEditView.setEditTextDigits("0123456789");
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number"));
        // Digits only, at most 11 of them.
        phoneInputEditView.setEditTextMaxLength(11);
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        phoneInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        verCodeInputEditView.setEditTextDigits("0123456789");
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_verification_code"));
        // The limit of 4 matches the exact length of 4 that submitRegister requires.
        verCodeInputEditView.setEditTextMaxLength(4);
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        verCodeInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        verCodeInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        verCodeInputEditView.setRightTvTextSize(12);
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE);

        // Only ASCII letters and digits can be typed, at most 20 of them. The minimum of 6 is
        // checked in submitRegister.
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_rules"));
        passwordInputEditView.setEditTextMaxLength(20);
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        passwordInputEditView.setClearIvIsActive(false);
        passwordInputEditView.setTransformationIvIsActive(true);

        // Any other parent, or none, leaves loginMainFragment null, and the phone pre-fill is then
        // skipped.
        if (getParentFragment() != null && getParentFragment() instanceof LoginMainFragment) {
            loginMainFragment = (LoginMainFragment) getParentFragment();
        }
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_register_fragment_loginBtn", v -> submitRegister(v));
        // Tapping the text to the right of the code field requests a verification code for the
        // number in the phone field.
        if (verCodeInputEditView != null) {
            verCodeInputEditView.setRightTvOnClickListener(v -> requestVerifyCode(v));
        }
        // Kept after the click listener is bound, so the hook is applied to the button once
        // its own listener exists. The proxy is tied to the LoginDialog instance.
        HookHelper.hookOnClickListener(bindingView("jy_sdk_register_fragment_loginBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    @Override
    public void initPresenter() {
        mPresenter = new RegisterPresenter(RegisterApiManager.getInstance());
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (phoneInputEditView != null) {
                phoneInputEditView.requestEditTextFocus();
            }
            // The parent's number is copied only when isPhoneNumber accepts it. A partial or empty
            // number therefore leaves whatever the user has typed.
            if (phoneInputEditView != null && loginMainFragment != null) {
                String mobilePhone = loginMainFragment.getCurrentMobilePhone();
                if (isPhoneNumber(mobilePhone)) {
                    phoneInputEditView.setEditTextString(mobilePhone);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested only while visible, because hidden fragments still receive onResume.
        if (!isHidden()) {
            if (phoneInputEditView != null) {
                phoneInputEditView.requestEditTextFocus();
            }
        }
        // Unlike the focus request, the pre-fill sits outside the isHidden check, so it runs on
        // every resume.
        if (phoneInputEditView != null && loginMainFragment != null) {
            String mobilePhone = loginMainFragment.getCurrentMobilePhone();
            if (isPhoneNumber(mobilePhone)) {
                phoneInputEditView.setEditTextString(mobilePhone);
            }
        }
    }

    /**
     * 方法描述：显示注册失败方法。<br>
     */
    @Override
    public void registerFail(int code, String msg) {
        LogUtils.e("账号注册失败：" + "code：" + code + " | msg：" + msg);
        ToastUtils.showToast(getBaseContext(), msg);
        // Re-enables the button that submitRegister disabled, so the user can retry after the
        // error toast.
        setViewEnabled("jy_sdk_register_fragment_loginBtn", true);
    }

    /**
     * 方法描述：显示注册成功方法。<br>
     */
    @Override
    public void registerSuccess(UserInfo userInfo) {
        LogUtils.d("账号注册成功: " + userInfo.toString());
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_register_success_tip"));
        setViewEnabled("jy_sdk_register_fragment_loginBtn", true);
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // clearCuteDownTime is called with the phone field and the send-code text view after a
            // successful registration. sendVerifyCodeFail calls it the same way after a failed
            // send.
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
        // After a successful registration, clearAll is called on the shared LoginDialog instance.
        LoginDialog.getInstance().clearAll();
    }

    /**
     * 方法描述：显示取消注册失败方法。<br>
     */
    @Override
    public void cancelRegisterFail(String msg) { }

    /**
     * 方法描述：显示取消注册成功方法。<br>
     */
    @Override
    public void cancelRegisterSucccess() { }

    /**
     * 方法描述：显示验证码发送失败方法。<br>
     */
    @Override
    public void sendVerifyCodeFail(int code, String msg) {
        LogUtils.e("账号注册-验证码发送失败：" + "code：" + code + " | msg：" + msg);
        // The server message is inserted into the localized failure string through String.format.
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), msg));
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
    }

    /**
     * 方法描述：显示验证码发送成功方法。<br>
     */
    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("账号注册-验证码发送成功");
        // Only a toast is shown here. Unlike the failure path, clearCuteDownTime is not called.
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    /**
     * 方法描述：提交注册方法。<br>
     */
    private void submitRegister(View v) {
        // If any field is unbound the tap is ignored.
        if (phoneInputEditView == null || verCodeInputEditView == null || passwordInputEditView == null) {
            return;
        }
        phoneInputEditView.clearEditTextFocus();
        verCodeInputEditView.clearEditTextFocus();
        passwordInputEditView.clearEditTextFocus();
        String phoneNumber = phoneInputEditView.getEditTextString();
        String password = passwordInputEditView.getEditTextString();
        String vcode = verCodeInputEditView.getEditTextString();
        // Checks stop at the first failure, in this order: phone empty, phone format, code empty,
        // code length, password empty, password length. For example, phone and code valid with
        // password "abc12" has 5 characters, which is less than 6, so the password format toast is
        // shown and nothing is sent.
        if (isEmpty(phoneNumber)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }
        if (!isPhoneNumber(phoneNumber)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        if (isEmpty(vcode)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_empty"));
            return;
        }
        if (vcode.length() != 4) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_format_error"));
            return;
        }
        if (isEmpty(password)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_empty"));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_format_error"));
            return;
        }
        // The button stays disabled until registerSuccess or registerFail re-enables it, which
        // blocks double submission.
        setViewEnabled("jy_sdk_register_fragment_loginBtn", false);
        if (mPresenter != null) {
            mPresenter.register(phoneNumber, vcode, password);
        }
    }

    /**
     * 方法描述：请求验证码方法。<br>
     */
    private void requestVerifyCode(View v) {
        // Nothing is sent unless both views and the presenter exist.
        if (phoneInputEditView == null || verCodeInputEditView == null || mPresenter == null) {
            return;
        }
        // Gets the phone field, the send-code text view and the presenter from the checks above,
        // along with the constant 3.
        sendVerifyCode(3, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), mPresenter);
    }

}
