/*
 * Shows two masked fields for a new password, checks them locally, and sends the new password with
 * the mobile number held by the parent ChangePasswordMainFragment to a VerifyMobilePresenter built
 * on ResetPasswordApiManager. The reset button is disabled while a request runs, and
 * resetPasswordSuccess or resetPasswordFail enables it again. The parent reference is taken in
 * initViewById. It feeds the tip text, the back and close buttons, and navigation after success.
 * When the fragment is not hosted by a ChangePasswordMainFragment, the request and navigation are
 * skipped. Typed text is cleared after success and when the view is destroyed.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.contract.VerifyMobileContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.ChangePasswordMainFragment;
import com.synono.sdk.core.account.presenter.VerifyMobilePresenter;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**  
 * Description: 重置密码页面
 */  
public class ResetPasswordFragment extends AcBaseFragment<VerifyMobilePresenter> implements VerifyMobileContract.View {

    /**
     * Both fields are assigned in initViewById, and every handler null-checks them before use.
     */
    public InputEditView passwordInputEditView;
    public InputEditView passwordConfirmInputEditView;

    /**
     * Set only when the parent fragment is a ChangePasswordMainFragment, otherwise null. It
     * supplies the mobile number for the request and the goBack navigation.
     */
    public ChangePasswordMainFragment changePasswordMainFragment;

    /**
     * 获取主布局文件名称
     */
    @Override
    public String initViewLayout() {
        return "jy_sdk_reset_password_fragment_layout";
    }

    /**
     * 初始化界面id
     */
    @Override
    public void initViewById() {
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_reset_password_fragment_passwordInputEditView");
        passwordConfirmInputEditView = (InputEditView) bindingView("jy_sdk_reset_password_fragment_passwordConfirmInputEditView");

        // Input is limited to ASCII letters and digits, capped at 20 characters. With the
        // 6-character minimum in onResetPasswordClick, a password is accepted only at 6 to 20
        // alphanumeric characters.
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password_input_new"));
        passwordInputEditView.setEditTextMaxLength(20);
        // Text size is 12 in landscape and 14 in portrait. The confirmation field uses the same
        // rule with the condition written inverted.
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        passwordConfirmInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        passwordConfirmInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password_input_nwe_confirm"));
        passwordConfirmInputEditView.setEditTextMaxLength(20);
        passwordConfirmInputEditView.setEditTextTextSize(!isLandscape() ? 14 : 12);
        passwordConfirmInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));

        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password"));

        // 如果用户已经绑定手机号，则隐藏关闭按钮
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (userInfo != null && !isEmpty(userInfo.getMobile())) {
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
        }

        // The parent is looked up here, so the reference exists only after views are initialized.
        // initData, the click handlers and the success callback rely on it.
        if (getParentFragment() != null && getParentFragment() instanceof ChangePasswordMainFragment) {
            changePasswordMainFragment = (ChangePasswordMainFragment) getParentFragment();
        }
    }

    /**
     * 初始化界面交互事件监听
     */
    @Override
    public void initListener() {
        // Only the reset button is bound here. Back and close are bound in initData each time the
        // page becomes visible, and only when the parent is known.
        bindingViewListener("jy_sdk_reset_password_fragment_nowBtn", this::onResetPasswordClick);
    }

    /**
     * 重置密码点击事件
     */
    private void onResetPasswordClick(View view) {
        if (passwordInputEditView == null || passwordConfirmInputEditView == null) {
            return;
        }
        passwordInputEditView.clearEditTextFocus();
        passwordConfirmInputEditView.clearEditTextFocus();

        final String password = passwordInputEditView.getEditTextString();
        final String passwordConfirm = passwordConfirmInputEditView.getEditTextString();

        // Checks run in order and stop at the first failure with one toast: empty password, fewer
        // than 6 characters, empty confirmation, mismatch. For example, "abc12" typed in both
        // fields fails the length check, so the mismatch check never runs.
        if (isEmpty(password)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_empty"));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_password_format_error"));
            return;
        }

        if (isEmpty(passwordConfirm)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password_confirm_empty"));
            return;
        }

        if (!password.equals(passwordConfirm)) {
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password_confirm_error"));
            return;
        }

        // Disabled before the request so repeated taps cannot send twice. Only
        // resetPasswordSuccess or resetPasswordFail re-enable it.
        setViewEnabled("jy_sdk_reset_password_fragment_nowBtn", false);

        if (mPresenter != null && changePasswordMainFragment != null) {
            // Only the new password and the parent's current mobile number are sent. The
            // confirmation is used solely for the local comparison above. The method name is
            // spelled as the presenter declares it.
            mPresenter.resetPasssword(changePasswordMainFragment.getCurrentMobilePhone(), password);
        }
    }

    /**
     * Presenter callback for a successful reset. It re-enables the button and blanks both fields,
     * so the next visit starts empty, then navigates back through the parent.
     */
    @Override
    public void resetPasswordSuccess() {
        LogUtils.d("重置密码成功");

        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password_success_tip"));
        setViewEnabled("jy_sdk_reset_password_fragment_nowBtn", true);

        if (passwordInputEditView != null && passwordConfirmInputEditView != null) {
            passwordInputEditView.setEditTextString("");
            passwordConfirmInputEditView.setEditTextString("");
        }
        if (changePasswordMainFragment != null) {
            changePasswordMainFragment.goBack();
        }
    }

    /**
     * The result code is only logged. The user sees the message text exactly as passed in.
     */
    @Override
    public void resetPasswordFail(int result, String message) {
        LogUtils.e("重置密码失败：code：" + result + " | msg：" + message);

        setViewEnabled("jy_sdk_reset_password_fragment_nowBtn", true);
        ToastUtils.showToast(getBaseContext(), message);
    }

    /**
     * The remaining contract callbacks serve the presenter's verify-code and cancel flows and do
     * nothing on this page.
     */
    @Override
    public void sendVerifyCodeSuccess() {
    }

    @Override
    public void sendVerifyCodeFail(int result, String message) {
    }

    @Override
    public void verifyCodeSuccess(String mobile) {
    }

    @Override
    public void verifyCodeFail(int result, String message) {

    }

    @Override
    public void cancelVerifySuccess() {
    }

    @Override
    public void cancelVerifyFail(String message) {
    }

    @Override
    public void cancelResetPasswordSuccess() {
    }

    @Override
    public void cancelResetPasswordFail(String message) {
    }

    /**
     * 初始化Presenter
     */
    @Override
    public void initPresenter() {
        // Creates the presenter on the ResetPasswordApiManager singleton. The click handler still
        // null-checks mPresenter before calling it.
        mPresenter = new VerifyMobilePresenter(ResetPasswordApiManager.getInstance());
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void onBackPressedClick() {

    }

    /**
     * Called from onResume and whenever the fragment is unhidden, so a reused fragment shows the
     * parent's current mobile number. The tip resource is a format pattern filled by
     * String.format.
     */
    private void initData() {
        if (changePasswordMainFragment != null) {
            setText("jy_sdk_reset_password_fragment_tipTv", String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_reset_password_tip"), changePasswordMainFragment.getCurrentMobilePhone()));

            // Back and close both call goBack, so the two icons behave the same on this page.
            bindingViewListener("jy_sdk_top_bar_backIv", this::onBackIconClick);
            bindingViewListener("jy_sdk_top_bar_closeIv", this::onCloseIconClick);
        }
    }

    private void onBackIconClick(View view) {
        if (changePasswordMainFragment != null) {
            changePasswordMainFragment.goBack();
        }
    }

    private void onCloseIconClick(View view) {
        if (changePasswordMainFragment != null) {
            changePasswordMainFragment.goBack();
        }
    }

    /**
     * Showing a hidden fragment does not trigger onResume, so the tip and listeners are refreshed
     * here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wipes any typed passwords when the view is torn down.
        if (passwordInputEditView != null && passwordConfirmInputEditView != null) {
            passwordInputEditView.setEditTextString("");
            passwordConfirmInputEditView.setEditTextString("");
        }
    }
}
