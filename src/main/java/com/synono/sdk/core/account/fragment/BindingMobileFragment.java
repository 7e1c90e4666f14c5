/*
 * Lets the user bind a phone number, or replace the bound one, by entering an 11-digit-capped
 * number and a 4-digit code. The screen title and confirm text depend on whether the current user
 * from UserHelper already has a mobile. The fragment runs in one of two modes. Inside a
 * SlideMenuMainFragment, results lead back to the account center and no listener is called. In
 * standalone mode, success closes BindingMobileDialog and the app's BindingListener from
 * ResultCallback hears both outcomes. Codes are requested through the inherited sendVerifyCode
 * helper, and clearCuteDownTime is called on the phone field and send view after a bind success or
 * a failed send.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.contract.BindingAccountContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.account.view.BindingMobileDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

/**
 * 文件描述: 登录相关-绑定手机号/更换绑定界面
 */
public class BindingMobileFragment extends AcBaseFragment<BindingAccountPresenter> implements BindingAccountContract.View {

    /**
     * Bound in initViewById; the handlers null-check them because they are null before that.
     */
    public InputEditView phoneInputEditView, verCodeInputEditView;
    /**
     * Set in initViewById only when the parent fragment is a SlideMenuMainFragment; being non-null
     * selects hosted mode in initListener, bindingSuccess and bindingFail.
     */
    public SlideMenuMainFragment slideMenuMainFragment; // 统一UI(父Fragment)

    @Override
    public String initViewLayout() {
        return "jy_sdk_binding_mobile_fragment_layout";
    }

    @Override
    public void initPresenter() {
        mPresenter = new BindingAccountPresenter(BindingApiManager.getInstance());
    }

    @Override
    public void initViewById() {
        phoneInputEditView = (InputEditView) bindingView("jy_sdk_binding_mobile_fragment_phoneInputEditView");
        verCodeInputEditView = (InputEditView) bindingView("jy_sdk_binding_mobile_fragment_verCodeInputEditView");
        // 获取到输入框二次封装对象后, 开始初始化设置各个组件
        // 手机号输入框（EditText）
        phoneInputEditView.setEditTextDigits("0123456789"); // 支持数字
        phoneInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_phone_number")); // 提示输入手机号
        // Caps the number at 11 characters; its format is checked by isPhoneNumber on confirm.
        phoneInputEditView.setEditTextMaxLength(11); // 最大输入11个字符
        phoneInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);  // 字体大小区分横竖屏, 横屏12, 竖屏14
        phoneInputEditView.setEditTextInputType(InputType.TYPE_CLASS_PHONE); // 电话号码, 数字键盘
        phoneInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));
        // 验证码输入框（EditText）
        verCodeInputEditView.setEditTextDigits("0123456789"); // 支持数字
        verCodeInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_input_verification_code")); // 提示输入验证码
        // The cap is 4 and confirm requires exactly 4, so shorter codes are rejected there.
        verCodeInputEditView.setEditTextMaxLength(4); // 最大输入4个字符
        verCodeInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14);  // 字体大小区分横竖屏, 横屏12, 竖屏14
        verCodeInputEditView.setEditTextInputType(InputType.TYPE_CLASS_NUMBER); // 数字
        verCodeInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));
        verCodeInputEditView.setRightTvText(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_send_verification_code")); // 发送验证码
        verCodeInputEditView.setRightTvTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_169bd5")));  // 发送验证码字体颜色
        verCodeInputEditView.setRightTvTextSize(12); // 固定12
        verCodeInputEditView.setRightTvVisibility(View.VISIBLE); // 显示
        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE); // 显示标题
        // 区分界面
        UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo(); // 获取当前用户数据
        // Bind mode applies when there is no current user or its mobile is empty. A user with a
        // mobile on record gets the change-binding title and button text, and the tip is hidden.
        if (currentUserInfo == null || isEmpty(currentUserInfo.getMobile())) { // 绑定
            activeViewVisible("jy_sdk_binding_mobile_fragment_tipTv", View.VISIBLE); // 显示提示
            setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_binding_mobile")); // 设置标题
            setText("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_binding_confirm")); // 设置绑定/确认按钮文本
        } else { // 更换绑定
            activeViewVisible("jy_sdk_binding_mobile_fragment_tipTv", View.GONE); // 隐藏主页面提示
            setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_slide_menu_change_binding_mobile")); // 设置标题
            setText("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_exchange_binding_confirm")); // 设置绑定/确认按钮文本
        }
        // 获取统一UI父界面
        if (getParentFragment() != null && getParentFragment() instanceof SlideMenuMainFragment)
            slideMenuMainFragment = (SlideMenuMainFragment) getParentFragment();
    }

    @Override
    public void initListener() {
        // Closes the standalone dialog; in hosted mode this button is hidden below.
        bindingViewListener("jy_sdk_binding_mobile_fragment_bindingCancelBtn", v -> BindingMobileDialog.getInstance().dismiss()); // 关闭对话框
        bindingViewListener("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", this::onConfirmBindingClick); // 绑定确认
        // The send action is the text view on the right of the code field, not a separate button.
        if (verCodeInputEditView != null)
            verCodeInputEditView.setRightTvOnClickListener(this::onSendVerifyCodeClick); // 发送验证码
        // slideMenuMainFragment is set only in initViewById, so these hosted-mode changes apply
        // only when that ran before this method.
        if (slideMenuMainFragment != null) { // 统一UI模式需要特殊处理
            activeViewVisible("jy_sdk_binding_mobile_fragment_bindingCancelBtn", View.GONE); // 隐藏取消绑定按钮
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE); // 隐藏关闭按钮
            // In hosted mode the back arrow returns to the account center instead of closing
            // anything.
            bindingViewListener("jy_sdk_top_bar_backIv", this::onBackToAccountCenterClick); // 返回上级, 并响应
        }
    }

    /**
     * 确认绑定
     *
     * @param v 绑定按钮
     */
    private void onConfirmBindingClick(View v) {
        // Checks run in order and stop at the first failure: empty phone, phone format, empty
        // code, then code length.
        if (phoneInputEditView == null || verCodeInputEditView == null) return;
        phoneInputEditView.clearEditTextFocus(); // 清除焦点
        verCodeInputEditView.clearEditTextFocus();
        String phone = phoneInputEditView.getEditTextString();
        String verCode = verCodeInputEditView.getEditTextString();
        if (isEmpty(phone)) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_phone_number_empty"));
            return;
        }
        if (!isPhoneNumber(phone)) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_phone_number_format_error"));
            return;
        }
        if (isEmpty(verCode)) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_verification_code_empty"));
            return;
        }
        // For example "123" passes the empty check but fails here, while "1234" passes.
        if (verCode.length() != 4) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_verification_code_format_error"));
            return;
        }
        // Stays disabled until bindingSuccess or bindingFail re-enables it.
        setViewEnabled("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", false); // 灰色禁用按钮, 不可点击
        // 开始请求
        if (mPresenter != null)
            mPresenter.binding(1, 1, phone, verCode, null, null, null, null);
    }

    /**
     * 发送验证码
     *
     * @param v 发送按钮
     */
    private void onSendVerifyCodeClick(View v) {
        // mPresenter is checked as well because the shared helper receives it, along with the
        // phone field and the send view.
        if (phoneInputEditView == null || verCodeInputEditView == null || mPresenter == null) return;
        // Reason 1 is passed unchanged to the shared send routine.
        sendVerifyCode(1, phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView(), mPresenter);
    }

    @Override
    public void onBackPressedClick() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Focus goes back to the phone field each time the fragment is shown again.
        if (!hidden && phoneInputEditView != null)
            phoneInputEditView.requestEditTextFocus(); // 请求手机号输入框焦点
    }

    /**
     * 生命周期, 页面可见时请求手机号输入框焦点
     */
    @Override
    public void onResume() {
        super.onResume();
        // The isHidden check keeps a hidden fragment from taking focus when its host resumes.
        if (!isHidden() && phoneInputEditView != null)
            phoneInputEditView.requestEditTextFocus(); // 请求手机号输入框焦点
    }

    @Override
    public void bindingSuccess(UserInfo userInfo) {
        LogUtils.d("绑定成功");
        ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_binding_success"));
        // Re-enabled in both modes before the mode-specific handling below.
        setViewEnabled("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", true);
        // 清除输入框内容
        if (phoneInputEditView != null && verCodeInputEditView != null) {
            // Emptying both fields and calling clearCuteDownTime leaves the page blank for the
            // next visit.
            phoneInputEditView.setEditTextString("");
            verCodeInputEditView.setEditTextString("");
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
        }
        // Hosted mode switches back to the account center and calls no listener. Standalone mode
        // stores the returned user on the dialog before dismissing it, then tells the app's
        // BindingListener if one is set.
        if (slideMenuMainFragment != null) { // 统一UI模式回调
            slideMenuMainFragment.switchFragment("fragment_of_account_center");
        } else { // 单独UI模式回调
            BindingMobileDialog.getInstance().setUserInfo(userInfo).dismiss();
            BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
            if (bindingListener != null) bindingListener.onBindingSuccess(userInfo);
        }
    }

    @Override
    public void bindingFail(int code, String message) {
        LogUtils.e("绑定失败：code：" + code + " | msg：" + message);
        // The failure message is inserted into the resource template with String.format.
        ToastUtils.showToast(BaseFragment.getBaseContext(), String.format(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_binding_fail"), message));
        setViewEnabled("jy_sdk_binding_mobile_fragment_bindingConfirmBtn", true);
        // Hosted mode returns here, so the app's BindingListener only hears failures in standalone
        // mode.
        if (slideMenuMainFragment != null) return; // 统一UI模式下不需回调
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (bindingListener != null) bindingListener.onBindingFailure(code, message);
    }

    @Override
    public void sendVerifyCodeSuccess() {
        LogUtils.d("手机绑定-验证码发送成功");
        ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_send_verification_code_success_tip"));
    }

    @Override
    public void sendVerifyCodeFail(int code, String errorInfo) {
        LogUtils.e("手机绑定-验证码发送失败：code：" + code + " | msg：" + errorInfo);
        ToastUtils.showToast(BaseFragment.getBaseContext(), String.format(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_send_verification_code_fail_tip"), errorInfo));
        // Unlike a successful send, a failed one also calls clearCuteDownTime on the phone field
        // and the send view.
        if (phoneInputEditView != null && verCodeInputEditView != null)
            clearCuteDownTime(phoneInputEditView.getEditTextView(), verCodeInputEditView.getRightTvView());
    }

    /**
     * 返回账户中心界面
     *
     * @param v 返回按钮
     */
    private void onBackToAccountCenterClick(View v) {
        // No null check is needed here, because this listener is registered only when
        // slideMenuMainFragment was non-null.
        slideMenuMainFragment.switchFragment("fragment_of_account_center"); // 切换到账户中心
    }
}
