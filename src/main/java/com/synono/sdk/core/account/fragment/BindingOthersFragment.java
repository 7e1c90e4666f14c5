/*
 * Shows a screen for linking WeChat or QQ accounts to the current user and for replacing an
 * existing link. initViewById hides each provider row unless the app info enables it, and initData
 * sets each row's bound or unbound tag from the user's stored open IDs whenever the screen is
 * built, resumed or unhidden. A tap shows loading, sets isThirdLoginClick and starts authorization
 * through AuthProxy with an InnerThirdLoginListener carrying type 2 for WeChat or 3 for QQ. On
 * success the listener either warns that the account is already bound, asks the user to confirm
 * replacing an existing binding, or sends the binding request to the presenter. The presenter
 * answers through bindingSuccess or bindingFail, which show a toast and notify the global
 * BindingListener; bindingSuccess also returns to the account center when nested.
 */
package com.synono.sdk.core.account.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.contract.BindingAccountContract;
import com.synono.sdk.core.account.fragment.base.AcBaseFragment;
import com.synono.sdk.core.account.fragment.main.SlideMenuMainFragment;
import com.synono.sdk.core.account.presenter.BindingAccountPresenter;
import com.synono.sdk.core.base.auth.AuthProxy;
import com.synono.sdk.core.base.auth.listener.ThirdLoginListener;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.fragment.BaseFragment;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.listener.BindingListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

public class BindingOthersFragment extends AcBaseFragment<BindingAccountPresenter> implements BindingAccountContract.View {
    /**
     * Kept so that a second login success cannot stack another replace dialog while one is open;
     * the dismiss listener sets it back to null.
     */
    public ConfirmDialog confirmDialog;
    /**
     * Non-null only when the parent fragment is SlideMenuMainFragment; it enables the back button
     * and the return to the account center after a successful binding.
     */
    public SlideMenuMainFragment slideMenuMainFragment;
    // 是否是第三方登录返回
    public boolean isThirdLoginClick = false;

    @Override
    public String initViewLayout() {
        // The layout is found by resource name, not by a generated id.
        return "jy_sdk_binding_others_fragment_layout";
    }

    @Override
    public void adapterViewToScreen(Activity activity) {

    }

    @Override
    public void initViewById() {
        initData();
        activeViewVisible("jy_sdk_top_bar_titleTv", View.VISIBLE);
        setText("jy_sdk_top_bar_titleTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_others"));
        // Both flags default to false, so with no app info both provider rows are hidden.
        boolean isOpenWX = false;
        boolean isOpenQQ = false;
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo != null) {
            isOpenWX = appInfo.isOpenWXLogin();
            isOpenQQ = appInfo.isOpenQQLogin();
        }
        activeViewVisible("jy_sdk_binding_others_fragment_wxRl", isOpenWX ? View.VISIBLE : View.GONE);
        activeViewVisible("jy_sdk_binding_others_fragment_qqRl", isOpenQQ ? View.VISIBLE : View.GONE);
        // 判断该页面是否存在slideMenuMainFragment中
        if (null != getParentFragment() && getParentFragment() instanceof SlideMenuMainFragment) {
            // initListener reads this field to decide whether to wire the back button, so it only
            // has an effect if this method has already run.
            slideMenuMainFragment = (SlideMenuMainFragment) getParentFragment();
        }
    }

    @Override
    public void initPresenter() {
        mPresenter = new BindingAccountPresenter(BindingApiManager.getInstance());
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_binding_others_fragment_qqIv", v -> onQqLoginClick(v));
        bindingViewListener("jy_sdk_binding_others_fragment_wxIv", view -> onWxLoginClick(view));
        // When nested in the slide menu, the close icon is hidden and back switches to the account
        // center instead.
        if (null != slideMenuMainFragment) {
            activeViewVisible("jy_sdk_top_bar_closeIv", View.GONE);
            bindingViewListener("jy_sdk_top_bar_backIv", v -> onBackClick(v));
        }
    }

    @Override
    public void onBackPressedClick() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched by hide and show get no onResume, so the binding tags are refreshed
        // here when the page becomes visible again.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // 第三方登录返回
        if (isThirdLoginClick) {
            // Coming back from the provider's login screen after a tap here clears the flag and
            // dismisses the spinner shown by the click handler.
            isThirdLoginClick = false;
            hideLoading();
        }
    }

    /**
     * 第三方登录-第三方登录监听
     */
    public class InnerThirdLoginListener implements ThirdLoginListener {
        // 2：微信，3：QQ
        public int loginType;

        /**
         * 2 means WeChat and 3 means QQ, the values passed by the two click handlers.
         */
        public InnerThirdLoginListener(int loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            LogUtils.d("第三方登录-登录成功：" + bundle.toString());
            // Each field is read by key from the provider's result bundle; a missing key gives
            // null, and a null unionId skips all duplicate and replacement checks.
            String openId = bundle.getString("openid");
            String unionId = bundle.getString("unionid");
            String nickName = bundle.getString("nickname");
            String figureUrl = bundle.getString("headimgurl");
            // 当前用户绑定的第三方微信和QQ的unionId
            String bindWXUnionId = "";
            String bindQQUnionId = "";
            UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
            if (userInfo != null) {
                bindWXUnionId = userInfo.getWXUnionId();
                bindQQUnionId = userInfo.getQQUnionId();
                // 当前第三方登录的unionID有效
                if (!isEmpty(unionId)) {
                    // 获取当前授权的第三方登录类型
                    String loginTypeTip = ResourcesUtils.getStringFromResources(getBaseContext(), loginType == 2 ? "jy_sdk_wechat" : "jy_sdk_qq");
                    // 判断当前授权获取的账号是否与已绑定账号一致，如果一致，则不用请求服务器，提示该帐号已绑定着
                    if (unionId.equals(bindWXUnionId) || unionId.equals(bindQQUnionId)) {
                        // The new unionId is compared with both stored IDs, so an account already
                        // bound as either provider is refused with a toast and no request is sent.
                        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_account_has_binding"), loginTypeTip));
                        return;
                    }
                    // 判断是否之前已绑定第三方
                    boolean isExchangeBinding = (loginType == 2 && !isEmpty(bindWXUnionId) && !unionId.equals(bindWXUnionId))
                            || (loginType == 3 && !isEmpty(bindQQUnionId) && !unionId.equals(bindQQUnionId));
                    // Example: loginType 2, stored WeChat unionId "A", new unionId "B" gives true
                    // and asks for confirmation. If the stored WeChat ID is empty, the value is
                    // false and binding goes ahead directly.
                    if (isExchangeBinding) {
                        // 确认换绑弹窗
                        if (null != confirmDialog && confirmDialog.isShowing()) {
                            // A confirmation dialog is already on screen, so this result is
                            // dropped.
                            return;
                        }
                        String tip = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_tip");
                        String content = String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_content"), loginTypeTip);
                        String cancelText = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_cancel");
                        String exchangeText = ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_exchange_binding_confirm");
                        // Only the confirm button sends the binding request, through
                        // confirmBinding; cancel just logs the provider name.
                        confirmDialog = new ConfirmDialog.Builder(getContextActivity())
                                .setTitle(tip)
                                .setMsg(content)
                                .setCancelText(cancelText)
                                .setConfirmText(exchangeText)
                                .setCancelCilck(v -> LogUtils.i(String.format("取消换绑,当前换绑类型：%s", loginTypeTip)))
                                .setConfirmClick(view -> confirmBinding(loginTypeTip, openId, unionId, nickName, figureUrl, view))
                                .build();
                        // Setting the field back to null on dismiss lets the guard above allow a
                        // new dialog later.
                        confirmDialog.setOnDismissListener(this::onDialogDismissed);
                        confirmDialog.show();
                        return;
                    }
                }
            }
            // Reached when there is no current user, when unionId is empty, or when no other
            // account of this provider is bound yet.
            if (mPresenter != null) {
                int thirdType;
                if (loginType == 2) {
                    // Types 2 and 3 pass through unchanged, and any other value falls back to 2.
                    thirdType = 2;
                } else if (loginType == 3) {
                    thirdType = 3;
                } else {
                    thirdType = 2;
                }
                // The same call as in confirmBinding; the result comes back through bindingSuccess
                // or bindingFail.
                mPresenter.binding(thirdType, 0, null, null, openId, unionId, nickName, figureUrl);
            }
        }


        @Override
        public void onCancel() {
            LogUtils.i("第三方登录-登录取消");
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtils.e("第三方登录-登录失败：code：" + code + " | msg：" + msg);
            // A provider failure is reported through the same toast and BindingListener path as a
            // failed server binding.
            bindingFail(code, msg);
        }

        @Override
        public void onFinish() {
            LogUtils.i("第三方登录-登录结束");
            // Clears the spinner and the flag so that onResume does not hide the loading a second
            // time.
            hideLoading();
            isThirdLoginClick = false;
        }

        /**
         * 确定换绑第三方
         */
        private void confirmBinding(String loginTypeTip, String openId, String unionId, String nickName, String figureUrl, View v) {
            // Runs only from the confirm button of the replace dialog, with the values captured in
            // onSuccess.
            LogUtils.d(String.format("确定换绑,当前换绑类型：%s", loginTypeTip));
            if (mPresenter != null) {
                int thirdType;
                if (loginType == 2) {
                    thirdType = 2;
                } else if (loginType == 3) {
                    thirdType = 3;
                } else {
                    thirdType = 2;
                }
                // Uses the same type mapping as onSuccess, with any unknown type sent as 2.
                mPresenter.binding(thirdType, 0, null, null, openId, unionId, nickName, figureUrl);
            }
        }

        private void onDialogDismissed(DialogInterface dialogInterface) {
            // Clears the field no matter how the dialog was closed.
            confirmDialog = null;
        }
    }

    /**
     * QQ-登录
     */
    private void onQqLoginClick(View view) {
        showLoading();
        isThirdLoginClick = true;
        // Type 3 tells the listener this is a QQ login, for the type checks and messages.
        AuthProxy.getInstance().loginQQ(BaseFragment.getBaseContext(), new InnerThirdLoginListener(3));
    }

    /**
     * 微信-登录
     */
    private void onWxLoginClick(View v) {
        showLoading();
        isThirdLoginClick = true;
        // Type 2 marks a WeChat login for the listener.
        AuthProxy.getInstance().loginWX(BaseFragment.getBaseContext(), new InnerThirdLoginListener(2));
    }

    /**
     * 返回-点击
     */
    private void onBackClick(View v) {
        // This handler is only wired when slideMenuMainFragment is non-null, so it needs no null
        // check.
        slideMenuMainFragment.switchFragment("fragment_of_account_center");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no current user the tags keep whatever text the layout or an earlier call gave
        // them.
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        if (null != userInfo) {
            // Bound status here is decided by open ID, while onSuccess compares union IDs.
            boolean isBindWX = !isEmpty(userInfo.getWXOpenId());
            boolean isBindQQ = !isEmpty(userInfo.getQQOpenId());
            if (isBindWX) {
                // The bound and unbound states each pair a text with their own background
                // drawable, so both must be changed together.
                setText("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_binding"));
                setBackground("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_fffc524d_shape"));
            } else {
                setText("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_not_binding"));
                setBackground("jy_sdk_binding_others_fragment_wxStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_90000000_shape"));
            }
            if (isBindQQ) {
                setText("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_has_binding"));
                setBackground("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_fffc524d_shape"));
            } else {
                setText("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_not_binding"));
                setBackground("jy_sdk_binding_others_fragment_qqStatusTipTv", ResourcesUtils.getDrawableId(getBaseContext(), "jy_sdk_tl_tr_br_corner_8_90000000_shape"));
            }
        }
    }

    /**
     * 发送验证码成功
     */
    @Override
    public void sendVerifyCodeSuccess() {
    }

    /**
     * 发送验证码失败
     */
    @Override
    public void sendVerifyCodeFail(int code, String msg) {
    }

    /**
     * 绑定用户信息成功
     */
    @Override
    public void bindingSuccess(UserInfo userInfo) {
        LogUtils.d("绑定成功");
        // The toast comes first; the page switch and the listener call follow.
        ToastUtils.showToast(getBaseContext(), ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_success"));
        if (slideMenuMainFragment != null) {
            slideMenuMainFragment.switchFragment("fragment_of_account_center");
        }
        // The global listener may be unset, and then only the toast and page switch take place.
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (null != bindingListener) {
            bindingListener.onBindingSuccess(userInfo);
        }
    }

    /**
     * 绑定用户信息失败
     */
    @Override
    public void bindingFail(int code, String msg) {
        LogUtils.e("绑定失败：code：" + code + " | msg：" + msg);
        // The error message is inserted into the localized failure text through String.format.
        ToastUtils.showToast(getBaseContext(), String.format(ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_binding_fail"), msg));
        BindingListener bindingListener = ResultCallback.getInstance().getBindingListener();
        if (null != bindingListener) {
            bindingListener.onBindingFailure(code, msg);
        }
    }
}
