/*
 * Shows a dialog that lists previously used accounts so one can be picked from a dropdown and
 * logged in again, deleted, or left for the general LoginDialog. setDatas fills two parallel
 * lists, account ids for the spinner and the matching UserInfo records, and show() hands over to
 * LoginDialog at once when no ids are held. The selection is kept as an index into datas and
 * resolved to mCurrentUserInfo by id lookup in setCurrentUser; the login request goes to the
 * presenter, and the LoginContract.View callbacks below handle results by re-enabling the login
 * button, showing toasts or switching dialogs. One shared instance lives in mInstance: getInstance
 * creates it lazily, dismiss clears it, hide keeps it.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.config.LoginResponseCode;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.proxy.LoginClickListenerHookProxy;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.view.custom.XSpinnerView;
import com.synono.sdk.openapi.base.open.adapter.XSpinnerListAdapter;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserDBHelper;
import com.synono.sdk.openapi.base.open.hook.HookHelper;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the spinner's selection listener and its delete listener, so spinner
 * events drive currentSelectPosition and stored-account removal.
 */
public class LoginByRecordsDialog extends AcBaseDialog<LoginPresenter> implements LoginContract.View, XSpinnerListAdapter.OnSpinnerItemSelectedListener, XSpinnerListAdapter.OnDeleteItemClickListener {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built dialog to
     * other threads.
     */
    public static volatile LoginByRecordsDialog mInstance;
    /**
     * 选中的 item 脚标
     */
    public int currentSelectPosition = 0;
    /**
     * 历史登录过账号集合
     */
    public List<String> datas = new ArrayList<String>();
    /**
     * 历史登录过账号信息集合
     */
    public List<UserInfo> userInfoList = new ArrayList<UserInfo>();
    /**
     * 当前选中的账号信息
     */
    public UserInfo mCurrentUserInfo;

    public LoginByRecordsDialog(Context context) {
        super(context);
    }

    public LoginByRecordsDialog(Context context, int themeResID) {
        super(context, themeResID);
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void initViewById() {
        activeViewVisible("jy_sdk_login_nav_view_exchangeRl", View.VISIBLE);
        setText("jy_sdk_login_nav_view_exchangeTv", ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_others_account"));
        // 下划线
        ((TextView) bindingView("jy_sdk_login_nav_view_exchangeTv")).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) bindingView("jy_sdk_login_nav_view_exchangeTv")).getPaint().setAntiAlias(true);
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(getBaseContext(), "jy_sdk_login_by_records_layout"));
        showTopBarTitle(true, ResourcesUtils.getStringFromResources(getBaseContext(), "jy_sdk_login_account"));
        // A non-empty related company name replaces the title just set from resources.
        String relatedCompanyName = AppInfoHelper.getInstance().getAppInfo().getRelatedCompanyName();
        if (!isEmpty(relatedCompanyName)) {
            showTopBarTitle(true, relatedCompanyName);
        }
        showProtocolAndPrivacy(true);
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_login_by_records_loginnowBtn", v -> {
            loginBySelectedRecord(v);
        });
        // 切换其他登录账号
        bindingViewListener("jy_sdk_login_nav_view_exchangeTv", v -> {
            switchToOtherAccount(v);
        });
        // hook 登录按钮
        HookHelper.hookOnClickListener(bindingView("jy_sdk_login_by_records_loginnowBtn"), new LoginClickListenerHookProxy(this));
    }

    @Override
    public void onBackPressedClick() {
        if (mPresenter != null) {
            mPresenter.cancelLoginByRecords();
        }
    }

    @Override
    public void onSpinnerItemSelected(View view, int position, String content) {
        // The position indexes datas; the account id found there is turned into mCurrentUserInfo
        // by lookup in userInfoList.
        currentSelectPosition = position;
        setCurrentUser(datas.get(currentSelectPosition));
    }

    @Override
    public void onSpinnerDeleteClick(int position, String content, int dataSize) {
        // 移除账号
        removeUser(content);
        // When the count reported by the spinner reaches zero, no record is left to show, so this
        // dialog gives way to LoginDialog.
        if (dataSize == 0) {
            // 数据为空，跳转登录界面
            dismiss();
            LoginDialog.getInstance().show();
        } else {
            // Selection moves to the first record when the removed account was the one selected;
            // a removal above it moves its index up with it.
            if (currentSelectPosition == position) {
                // 删除的是当前显示账号
                currentSelectPosition = 0;
                setCurrentUser(datas.get(currentSelectPosition));
            } else if (position < currentSelectPosition) {
                // Keeps the selection on the same account: with account 3 selected and account 1
                // deleted, the selection becomes 2.
                currentSelectPosition--;
            }
        }
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int errorCode, String message) {

    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("已有账号登录-登录成功: " + userInfo.toString());
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", true);
        clearAll();
    }

    @Override
    public void loginFail(int errorCode, String message) {
        LogUtils.e("已有账号登录-登录失败：code：" + errorCode + " | msg：" + message);
        // With a presenter, an under-age failure shows the exit view and returns before the toast;
        // without one it falls through to the generic handling below.
        if (errorCode == LoginResponseCode.UNDER_AGE) {
            // 用户限制年龄 退出游戏类型文案
            if (mPresenter != null) {
                mPresenter.showUnderAgeExitGameView(BaseDialog.getContextActivity(), message);
                clearAll();
                return;
            }
        }
        // Cancel and timeout codes have their message replaced by localized text before the toast.
        if (errorCode == -1002) {
            // 登录取消
            message = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_cancel_tip");
        } else if (errorCode == -1001) {
            // 登录超时
            message = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_time_out");
        }
        ToastUtils.showToast(getContext(), message);
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", true);
        // These codes close this dialog and open LoginDialog; the login button has already been
        // re-enabled above.
        if (errorCode == 1002 || errorCode == 1003) {
            dismiss();
            LoginDialog.getInstance().show();
        }
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("已有账号登录-取消登录成功");
        hideLoading();
        // Re-enables the button that loginBySelectedRecord disabled, then tells the game's login
        // listener, if one is registered, that login was cancelled.
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", true);
        LoginListener mLoginListener = ResultCallback.getInstance().getLoginListener();
        if (mLoginListener != null) {
            mLoginListener.onLoginCancel();
        }
    }

    @Override
    public void cancelLoginFail(String message) {
        LogUtils.d("已有账号登录-取消登录失败：" + message);
    }

    @Override
    public void show() {
        super.show();
        // Checked after super.show, so with no records the dialog is shown and dismissed at once
        // and LoginDialog appears instead.
        if (datas == null || datas.isEmpty()) {
            // 数据为空。关闭当前界面、显示登录界面，展示游戏内登录界面
            dismiss();
            LoginDialog.getInstance().show();
            return;
        }
        // 置顶账号
        setCurrentUser(datas.get(currentSelectPosition));
        // The spinner is set up only if the layout has that view; it receives the id list and this
        // dialog as its selection and delete listener.
        if (bindingView("jy_sdk_login_by_records_phone") != null) {
            ((XSpinnerView) bindingView("jy_sdk_login_by_records_phone"))
                    .setMaxFixItemCount(3.8f)
                    .addDatas(datas)
                    .showItemDeleteView(true)
                    .addSpinnerItemSelectedListener(this)
                    .addDeleteItemClickListener(this);// 设置删除函数
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the singleton here is what lets getInstance() create a new dialog later; hide()
        // in switchToOtherAccount keeps the instance and its selection.
        mInstance = null;
    }

    public static LoginByRecordsDialog getInstance() {
        if (mInstance == null) {//不存在，生成新的
            synchronized (LoginByRecordsDialog.class) {
                if (mInstance == null) {
                    // Built on whatever activity BaseDialog.getContextActivity returns at the
                    // first call after creation or after a dismiss.
                    mInstance = new LoginByRecordsDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    private void loginBySelectedRecord(View v) {
        // Re-resolves the selected account before sending, then disables the button so a second
        // tap cannot start another login while one is in progress.
        setCurrentUser(datas.get(currentSelectPosition));
        setViewEnabled("jy_sdk_login_by_records_loginnowBtn", false);
        // The request is sent only when both a presenter and a resolved account exist.
        if (mPresenter != null && mCurrentUserInfo != null) {
            mPresenter.loginByRecords(mCurrentUserInfo);
        }
    }

    private void switchToOtherAccount(View v) {
        // hide rather than dismiss, so mInstance and the account lists stay for a later return.
        hide();
        LoginDialog.getInstance().show();
    }

    public LoginByRecordsDialog setDatas(List<UserInfo> list) {
        if (userInfoList != null) {
            // A null or empty list leaves the previous contents untouched; otherwise both lists
            // are rebuilt together.
            if (list != null && !list.isEmpty()) {
                datas.clear();
                userInfoList.clear();
                for (UserInfo userInfo : list) {
                    // Entries without a user id are skipped in both lists, keeping index i of
                    // datas paired with index i of userInfoList.
                    if (!isEmpty(userInfo.getUserId())) {
                        datas.add(userInfo.getUserId());
                        userInfoList.add(userInfo);
                    }
                }
            }
        }
        // Returns this so callers can chain setDatas(...).show().
        return this;
    }

    /**
     * 设置当前登录用户
     *
     * @param userId 用户id
     */
    private void setCurrentUser(String userId) {
        // The first record with a matching id wins; an empty id or no match leaves
        // mCurrentUserInfo as it was.
        if (userInfoList != null && !userInfoList.isEmpty() && !isEmpty(userId)) {
            for (UserInfo userInfo : userInfoList) {
                if (userId.equals(userInfo.getUserId())) {
                    mCurrentUserInfo = userInfo;
                    break;
                }
            }
        }

    }

    /**
     * 移除账号
     *
     * @param userId 用户id
     */
    private void removeUser(String userId) {
        // Deletes only the first matching record from storage through UserDBHelper; datas and
        // userInfoList are not changed here.
        if (userInfoList != null && !userInfoList.isEmpty() && !isEmpty(userId)) {
            for (UserInfo userInfo : userInfoList) {
                if (userId.equals(userInfo.getUserId())) {
                    // 移除存储的用户账号
                    UserDBHelper.deleteUserInfo(userInfo);
                    break;
                }
            }
        }
    }
}
