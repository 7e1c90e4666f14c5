/*
 * Shows the quick-register screen. The user ID field is read-only and filled from the bridge's
 * temporary user ID, and the password field starts with a random six-character value. Pressing
 * register checks the password and passes the ID and password to LoginPresenter. The button stays
 * disabled until a presenter callback turns it back on. On success the credentials are either
 * saved as a picture through LoginDialog or shown in a SaveAccountPictureDialog, depending on
 * storage permission, and LoginDialog's login data is then cleared. Both fields are filled again
 * each time the page resumes or is shown.
 */
package com.synono.sdk.core.account.fragment;

import android.Manifest;
import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.LoginDialog;
import com.synono.sdk.core.account.view.SaveAccountPictureDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.custom.InputEditView;

import java.security.SecureRandom;

/**
 * 文件描述: 登录相关-快速注册界面
 */
public class AccountRegisterFragment extends AcBaseFragment<LoginPresenter> implements LoginContract.View {

    /**
     * Both fields are bound in initViewById and stay null until then, which is why the handlers
     * below null-check them.
     */
    public InputEditView userIdInputEditView, passwordInputEditView;
    /**
     * Holds the dialog built in loginSuccess when storage permission is missing; each such success
     * replaces it with a new one.
     */
    public SaveAccountPictureDialog saveAccountPictureDialog;

    @Override
    public String initViewLayout() {
        return "jy_sdk_account_register_fragment_layout";
    }

    @Override
    public void initPresenter() {
        // The presenter is built on the LoginApiManager singleton and drives the login callbacks
        // implemented below.
        mPresenter = new LoginPresenter(LoginApiManager.getInstance()); // 实例化P层
    }

    @Override
    public void initViewById() {
        userIdInputEditView = (InputEditView) bindingView("jy_sdk_account_register_fragment_userIdInputEditView");
        passwordInputEditView = (InputEditView) bindingView("jy_sdk_account_register_fragment_passwordInputEditView");
        // 获取到输入框二次封装对象后, 开始初始化设置各个组件
        // 用户ID输入框（EditText）不可编辑, 不可获得焦点; 长按监听, 作用为拷贝用户ID
        userIdInputEditView.getEditTextView().setFocusableInTouchMode(false);
        userIdInputEditView.getEditTextView().setFocusable(false);
        userIdInputEditView.getEditTextView().setOnLongClickListener(this::onUserIdLongClick); // 用户输入长按拷贝用户ID
        userIdInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));
        // 密码输入框（EditText）
        passwordInputEditView.setEditTextDigits("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"); // 支持英文大小写和数字, 如：123abcABC
        passwordInputEditView.setEditTextHint(ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_rules")); // 提示密码规则
        // With the minimum of 6 checked in onRegisterClick, a typed password ends up 6 to 20 of
        // the allowed letters and digits.
        passwordInputEditView.setEditTextMaxLength(20); // 最大输入20个字符
        passwordInputEditView.setEditTextTextSize(isLandscape() ? 12 : 14); // 密码字体大小区分横竖屏, 横屏12, 竖屏14
        passwordInputEditView.setEditTextInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // 可见密码文本
        passwordInputEditView.setEditTextTextColor(BaseFragment.getBaseContext().getResources().getColor(ResourcesUtils.getColorId(BaseFragment.getBaseContext(), "jy_sdk_color_222222")));
        // Runs after both fields are bound; the same fill runs again from onResume and
        // onHiddenChanged.
        initUserData(); // 初始化填充用户ID和密码
    }

    @Override
    public void initListener() {
        // The register handler is bound here, before the hook call that follows wraps the same
        // button with a LoginClickListenerHookProxy built on the LoginDialog instance.
        bindingViewListener("jy_sdk_account_register_fragment_registerBtn", this::onRegisterClick); // 注册按钮事件监听
        // 事件Hook
        HookHelper.hookOnClickListener(bindingView("jy_sdk_account_register_fragment_registerBtn"), new LoginClickListenerHookProxy(LoginDialog.getInstance()));
    }

    /**
     * 用户ID输入框长按拷贝
     *
     * @param v 作用View
     */
    private boolean onUserIdLongClick(View v) {
        if (userIdInputEditView != null) {
            copyStr("user id", userIdInputEditView.getEditTextString());
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_copy_success"));
        }
        // Returning false leaves the long press unconsumed, so the view's own long-click handling
        // still runs after the copy and toast.
        return false;
    }

    /**
     * 注册按钮点击事件
     *
     * @param v 注册按钮
     */
    private void onRegisterClick(View v) {
        // A click before initViewById has bound the fields does nothing.
        if (userIdInputEditView == null || passwordInputEditView == null) return;
        passwordInputEditView.clearEditTextFocus(); // 清除焦点
        String password = passwordInputEditView.getEditTextString();
        // An empty field gets its own toast, separate from the too-short case; for example "ab12c"
        // (5 characters) passes this check but fails the length check below.
        if (isEmpty(password)) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_empty"));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showToast(BaseFragment.getBaseContext(), ResourcesUtils.getStringFromResources(BaseFragment.getBaseContext(), "jy_sdk_login_password_format_error"));
            return;
        }
        // Re-enabled only by loginSuccess, loginFail or cancelLoginSuccess, which blocks repeat
        // submissions while the request is pending.
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", false); // 灰色禁用按钮, 不可点击
        // Only the last two arguments carry input, the shown user ID and the typed password; the
        // rest are null apart from the fixed 6.
        if (mPresenter != null)
            mPresenter.login(BaseFragment.getBaseContext(), null, null, null, null, 6, null, userIdInputEditView.getEditTextString(), password);
    }

    @Override
    public void onBackPressedClick() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    /**
     * 根据临时用户ID初始化用户ID与密码
     */
    private void initUserData() {
        String tempUserId = JYBridge.getInstance().getTempUserId();
        // With no temporary ID, both fields keep their current text and no password is generated.
        if (isEmpty(tempUserId)) return;
        if (userIdInputEditView != null) userIdInputEditView.setEditTextString(tempUserId);
        // 生成6位默认密码
        StringBuilder builder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        // Each pass picks one of 36 lowercase letters and digits: nextInt(36) yields 0 to 35, so
        // 10 gives 'a' and 35 gives 'z'. Because this runs on every resume and show, a password
        // the user typed is replaced by a new one.
        for (int i = 0; i < 6; i++) {
            builder.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        }
        // 填充密码
        if (passwordInputEditView != null) passwordInputEditView.setEditTextString(builder.toString());
    }

    /**
     * 隐藏与显示事件触发
     *
     * @param hidden 当前显示状态
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown refills the fields; hiding leaves them as they are.
        if (!hidden) initUserData(); // 显示, 重新数据初始化
    }

    /**
     * 生命周期, 页面重新可见, 重新初始化数据
     */
    @Override
    public void onResume() {
        super.onResume();
        initUserData();
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("快速注册成功: " + userInfo.toString());
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", true);
        String userId = "", password = "";
        // Credentials are read back from the fields, so they are what was on screen when the
        // success arrived; each stays empty if its field is null.
        if (userIdInputEditView != null) userId = userIdInputEditView.getEditTextString();
        if (passwordInputEditView != null) password = passwordInputEditView.getEditTextString();
        // 判断权限
        if (PermissionCheckUtils.hasPermissions(BaseFragment.getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Even with permission, nothing is saved unless both the ID and the password are
            // non-empty.
            if (!isEmpty(userId) && !isEmpty(password))
                LoginDialog.getInstance().saveAccountPictureToCamera(userId, password); // 获取到了用户ID和密码, 直接将其保存到相册
        } else {
            // Without the permission a dialog shows the id and password; its save button asks for it.
            saveAccountPictureDialog = SaveAccountPictureDialog.Builder.create(getContextActivity()).setAccount(userId).setPassword(password).build();
            saveAccountPictureDialog.show();
        }
        // Runs on both branches, after the credentials have gone to the save call or the dialog.
        LoginDialog.getInstance().clearAll(); // 清除所有登录数据
    }

    @Override
    public void sendVerifyCodeSuccess() {
        //快速注册界面其实不需要任何方法
    }

    @Override
    public void sendVerifyCodeFail(int code, String errorInfo) {
        //快速注册界面其实不需要任何方法
    }

    @Override
    public void cancelLoginFail(String message) {

    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("取消快速注册成功");
        // Unlike the other callbacks, this one also hides the loading indicator before telling the
        // app's LoginListener, if one is registered.
        hideLoading();
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", true);
        LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
        if (loginListener != null) loginListener.onLoginCancel();
    }

    @Override
    public void loginFail(int code, String message) {
        LogUtils.e("快速注册失败：code：" + code + " | msg：" + message);
        // The message is shown as received, and the button is re-enabled so the user can try
        // again.
        setViewEnabled("jy_sdk_account_register_fragment_registerBtn", true);
        ToastUtils.showToast(BaseFragment.getBaseContext(), message);
    }
}
