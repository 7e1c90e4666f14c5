/*
 * Runs a phone-verification screen shown as a child of ChangePasswordMainFragment. It lays out a
 * phone field and a four-digit code field, checks the input locally, and hands sending and
 * checking of the code to a VerifyMobilePresenter built on ResetPasswordApiManager. Results come
 * back through the VerifyMobileContract.View callbacks, which show toasts and re-enable the verify
 * button; on success they store the phone on the parent and ask it to switch to fragment 1.
 * initData runs on every resume and every time the fragment is un-hidden, and what it does depends
 * on the parent's isForgetPassword flag.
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
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 * 手机验证Fragment
 */
public class VerifyMobileFragment extends AcBaseFragment<VerifyMobilePresenter> implements VerifyMobileContract.View {

    /**
     * 修改密码主Fragment对象
     */
    public ChangePasswordMainFragment changePasswordMainFragment;
    // UI
    /**
     * 手机号输入框
     */
    public InputEditView phoneInputEditView;
    /**
     * 验证码输入框
     */
    public InputEditView verCodeInputEditView;

    @Override
    public void initPresenter() {
        // The presenter is built once per fragment from the shared ResetPasswordApiManager
        // instance; onVerifyClick and onSendCodeClick check mPresenter for null before using it.
        this.mPresenter = new VerifyMobilePresenter(ResetPasswordApiManager.getInstance());
    }

    @Override
    public void initViewById() {
        // Both views are looked up by resource name, so these casts throw ClassCastException if
        // the layout holds another view type under these names.
        this.phoneInputEditView = (InputEditView) bindingView("jy_sdk_verify_mobile_fragment_phoneInputEditView");
        this.verCodeInputEditView = (InputEditView) bindingView("jy_sdk_verify_mobile_fragment_verCodeInputEditView");
        // The phone field accepts digits only, up to 11 characters; its text size is 12 in
        // landscape and 14 otherwise.
        this.phoneInputEditView.setEditTextDigits("0123456789");
        this.phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number"));
        this.phoneInputEditView.setEditTextMaxLength(11);
        this.phoneInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        this.phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE);
        this.phoneInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        this.verCodeInputEditView.setEditTextDigits("0123456789");
        this.verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_input_verification_code"));
        // The limit of 4 characters matches the exact-length check in onVerifyClick, so a full
        // field always passes that check.
        this.verCodeInputEditView.setEditTextMaxLength(4);
        this.verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12.0F : 14.0F);
        this.verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
        this.verCodeInputEditView.setEditTextTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_222222")));
        // The right-hand text of the code field serves as the send-code control; its click
        // listener is attached in initListener.
        this.verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_send_verification_code"));
        this.verCodeInputEditView.setRightTvTextColor(getBaseContext().getResources().getColor(ResourcesUtils.getColorId(getBaseContext(), "jy_sdk_color_169bd5")));
        this.verCodeInputEditView.setRightTvTextSize(12.0F);
        this.verCodeInputEditView.setRightTvVisibility(View.VISIBLE);
        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_verify_mobile"));
        // The parent is kept only when it is a ChangePasswordMainFragment; otherwise
        // changePasswordMainFragment stays null, and back, close, initData and the success switch
        // do nothing.
        if (getParentFragment() != null && getParentFragment() instanceof ChangePasswordMainFragment) {
            changePasswordMainFragment = (ChangePasswordMainFragment) getParentFragment();
        }
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_verify_mobile_fragment_verifyBtn", this::onVerifyClick);
        // The send-code listener is attached only if initViewById has already bound the code
        // field.
        if (this.verCodeInputEditView != null) {
            this.verCodeInputEditView.setRightTvOnClickListener(this::onSendCodeClick);
        }
    }

    /**
     * 验证按钮点击事件
     *
     * @param view View对象
     */
    private void onVerifyClick(View view) {
        // Checks run in order: empty phone, phone format, empty code, code length. The first
        // failure shows a toast and returns, leaving the verify button enabled.
        if (this.phoneInputEditView == null || this.verCodeInputEditView == null) {
            return;
        }
        this.phoneInputEditView.clearEditTextFocus();
        this.verCodeInputEditView.clearEditTextFocus();
        // 获取输入框的文本
        final String phone = this.phoneInputEditView.getEditTextString();
        final String verCode = this.verCodeInputEditView.getEditTextString();
        if (isEmpty(phone)) {
            // 手机号码为空
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }
        if (!isPhoneNumber(phone)) {
            // 手机号格式错误
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        if (isEmpty(verCode)) {
            // 验证码为空
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_empty"));
            return;
        }
        // Example: a code of "123" has length 3 and gets the format-error toast, while "1234"
        // passes.
        if (verCode.length() != 4) {
            // 验证码格式不正确
            ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_verification_code_format_error"));
            return;
        }
        // 设置验证按钮不可用
        setViewEnabled("jy_sdk_verify_mobile_fragment_verifyBtn", false);
        if (this.mPresenter != null) {
            // The same value 4 is passed as the first argument to sendVerifyCode in
            // onSendCodeClick.
            this.mPresenter.verify(4, phone, verCode);
        }
    }

    /**
     * 返回按钮点击事件
     *
     * @param view View对象
     */
    private void onBackClick(View view) {
        if (this.changePasswordMainFragment != null) {
            this.changePasswordMainFragment.goBack();
        }
    }

    /**
     * 关闭按钮点击事件
     *
     * @param view View对象
     */
    private void onCloseClick(View view) {
        if (this.changePasswordMainFragment != null) {
            this.changePasswordMainFragment.goBack();
        }
    }

    /**
     * 发送验证码按钮点击
     *
     * @param view View对象
     */
    private void onSendCodeClick(final View view) {
        if (this.phoneInputEditView == null || this.verCodeInputEditView == null || this.mPresenter == null) {
            return;
        }
        // The base-class sendVerifyCode receives the phone EditText and the send-code text view.
        // The same pair is later passed to clearCuteDownTime in the result callbacks.
        sendVerifyCode(4, this.phoneInputEditView.getEditTextView(), this.verCodeInputEditView.getRightTvView(), this.mPresenter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so initData is also run here to
        // refresh the screen each time it becomes visible.
        if (!hidden){
            this.initData();
        }
    }

    /**
     * 初始化数据方法
     */
    private void initData() {
        if (this.changePasswordMainFragment != null) {
            // When the parent is not in forget-password mode, the phone field is locked, focus
            // goes to the code field, and the close icon is hidden. In forget-password mode, the
            // phone field is editable and takes focus instead.
            if (!this.changePasswordMainFragment.isForgetPassword()) {
                if (this.phoneInputEditView != null) {
                    this.phoneInputEditView.getEditTextView().setEnabled(false);
                }
                // Focus is requested only while the fragment is visible, because initData also
                // runs from onResume on a hidden fragment.
                if (!this.isHidden()) {
                    if (this.verCodeInputEditView != null) {
                        this.verCodeInputEditView.requestEditTextFocus();
                    }
                }
                activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
            } else {
                if (this.phoneInputEditView != null) {
                    this.phoneInputEditView.getEditTextView().setEnabled(true);
                    if (!this.isHidden()) {
                        this.phoneInputEditView.requestEditTextFocus();
                    }
                }
            }
            if (this.phoneInputEditView != null) {
                // The phone field is refilled from the parent's current mobile phone on every
                // call, replacing anything the user typed earlier.
                this.phoneInputEditView.setEditTextString(this.changePasswordMainFragment.getCurrentMobilePhone());
            }
            // The back and close listeners are bound here rather than in initListener, and they
            // are bound again on every call. Both call the parent's goBack.
            bindingViewListener("jy_sdk_top_bar_backIv", this::onBackClick);
            bindingViewListener("jy_sdk_top_bar_closeIv", this::onCloseClick);
        }
    }

    @Override
    public String initViewLayout() {
        return "jy_sdk_verify_mobile_fragment_layout";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onHiddenChanged, this makes the field state follow the parent's mode
        // whenever the screen returns to view.
        this.initData();
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are cleared when the view is destroyed, and only if both were bound.
        if (this.phoneInputEditView != null && this.verCodeInputEditView != null) {
            this.phoneInputEditView.setEditTextString("");
            this.verCodeInputEditView.setEditTextString("");
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("手机验证-验证码发送成功");
        // 验证码发送成功
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int code, String msg) {
        LogUtils.e("手机验证-验证码发送失败：code：" + code + " | msg：" + msg);
        // 验证码发送失败
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), msg));
        if (this.phoneInputEditView == null || this.verCodeInputEditView == null) {
            return;
        }
        // The phone field and send control are passed to clearCuteDownTime only when both fields
        // exist. Nothing here touches the verify button.
        this.clearCuteDownTime(this.phoneInputEditView.getEditTextView(), this.verCodeInputEditView.getRightTvView());
    }

    @Override
    public void verifyCodeSuccess(String data) {
        LogUtils.d("手机验证-手机验证成功");
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_verify_mobile_verify_success_tip"));
        // 设置验证按钮可用
        setViewEnabled("jy_sdk_verify_mobile_fragment_verifyBtn", true);
        if (this.phoneInputEditView != null && this.changePasswordMainFragment != null) {
            // The phone number is copied to the parent before the fields are cleared just below.
            // Reversing these steps would store an empty string.
            this.changePasswordMainFragment.setCurrentMobilePhone(this.phoneInputEditView.getEditTextString());
        }
        if (this.phoneInputEditView != null && this.verCodeInputEditView != null) {
            this.phoneInputEditView.setEditTextString("");
            this.verCodeInputEditView.setEditTextString("");
            this.clearCuteDownTime(this.phoneInputEditView.getEditTextView(), this.verCodeInputEditView.getRightTvView());
        }
        if (this.changePasswordMainFragment != null) {
            // The parent switches screens only after the fields are cleared and the stored phone
            // is updated.
            this.changePasswordMainFragment.switchFragment(1);
        }
    }

    @Override
    public void verifyCodeFail(int code, String msg) {
        LogUtils.e("手机验证-手机验证失败：code：" + code + " | msg：" + msg);
        // 设置验证按钮可用
        setViewEnabled("jy_sdk_verify_mobile_fragment_verifyBtn", true);
        // The failure message from the presenter is shown as is, with no localized template,
        // unlike sendVerifyCodeFail.
        ToastUtils.showToast(getBaseContext(), msg);
    }

    @Override
    public void cancelVerifySuccess() {

    }

    @Override
    public void cancelVerifyFail(String msg) {

    }

    @Override
    public void resetPasswordSuccess() {

    }

    @Override
    public void resetPasswordFail(int code, String msg) {

    }

    @Override
    public void cancelResetPasswordSuccess() {

    }

    @Override
    public void cancelResetPasswordFail(String msg) {

    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }
}
