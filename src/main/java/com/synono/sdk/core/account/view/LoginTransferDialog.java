/*
 * Shows a small welcome banner for the first stored user and, after RESERVE_TIME milliseconds,
 * logs that user in through LoginPresenter. setDatas must run before show; with no data, show
 * closes the banner and opens LoginDialog instead. The timer thread posts to the UI thread, where
 * isAllowLogin decides whether the login still starts and isTimerRunning records that it has. The
 * switching button either drops the pending timer and switches at once or, once login is under
 * way, asks the presenter to cancel and switches in cancelLoginSuccess. A failed login falls back
 * to LoginDialog.
 */
package com.synono.sdk.core.account.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.synono.sdk.core.account.api.LoginApiManager;
import com.synono.sdk.core.account.config.LoginResponseCode;
import com.synono.sdk.core.account.contract.LoginContract;
import com.synono.sdk.core.account.presenter.LoginPresenter;
import com.synono.sdk.core.account.view.base.AcBaseDialog;
import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.ToastUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动登录专用对话框
 */
public class LoginTransferDialog extends AcBaseDialog<LoginPresenter> implements LoginContract.View {

    /**
     * Set on the UI thread once the timed login starts; switchAccount reads it to choose between
     * switching at once and cancelling first.
     */
    public volatile boolean isTimerRunning = false;
    /**
     * Gate checked when the timer fires; removeTimer clears it so a task already posted to the UI
     * thread does not start a login.
     */
    public volatile boolean isAllowLogin = false;
    /**
     * Delay in milliseconds between show and the automatic login.
     */
    public final int RESERVE_TIME = 3000;
    public volatile Timer autoLoginTimer = new Timer();
    public List<UserInfo> userInfoList = new ArrayList<>();
    /**
     * User logged in automatically: the first entry passed to setDatas.
     */
    public UserInfo mCurrentUserInfo;
    public static volatile LoginTransferDialog mInstance;

    public LoginTransferDialog(Context context) {
        super(context, ResourcesUtils.getStyleId(context, "jy_sdk_isfloating_dialog"));
    }

    public static LoginTransferDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoginTransferDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoginTransferDialog(BaseDialog.getContextActivity());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initPresenter() {
        mPresenter = new LoginPresenter(LoginApiManager.getInstance());
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(BaseDialog.getBaseContext(), "jy_sdk_login_transfer_layout"));
        // The banner sits at the top centre, lowered by 30 dp in landscape and by 60 dp in
        // portrait.
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = -1;

        if (BaseDialog.getContextActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.y = ConvertUtils.dp2px(getContext(), 30.0F);
        } else {
            lp.y = ConvertUtils.dp2px(getContext(), 60.0F);
        }

        getWindow().setAttributes(lp);
    }

    @Override
    public void initViewById() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void initListener() {
        bindingViewListener("jy_sdk_login_transfer_switchingBtn", v -> { switchAccount(v); });
    }

    @Override
    public void show() {
        super.show();

        // super.show runs first. Without a user list or current user, the banner closes itself and
        // the main login dialog opens instead.
        if (userInfoList == null || userInfoList.isEmpty() || mCurrentUserInfo == null) {
            dismiss();
            LoginDialog.getInstance().show();
            return;
        }

        // The welcome text names the first stored user, the same one setDatas made current, and
        // each show starts a fresh timer.
        setText("jy_sdk_login_transfer_welcomeTv", String.format(ResourcesUtils.getStringFromResources(BaseDialog.getBaseContext(), "jy_sdk_login_welcome"), userInfoList.get(0).getUserId()));
        createTimer();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mInstance = null;
    }

    @Override
    public void onBackPressedClick() {
    }

    public LoginTransferDialog setDatas(List<UserInfo> list) {
        // A null or empty list leaves earlier data untouched; returns this so the call can chain
        // into show.
        if (userInfoList != null && list != null && !list.isEmpty()) {
            userInfoList.clear();
            userInfoList.addAll(list);
            mCurrentUserInfo = list.get(0);
        }
        return this;
    }

    /**
     * 切换账号：自动登录尚未开始时直接切换，否则先取消自动登录
     *
     * @param view 触发的控件
     */
    private void switchAccount(View view) {
        // The button is disabled first so repeated taps do nothing; only cancelLoginFail turns it
        // back on.
        setViewEnabled("jy_sdk_login_transfer_switchingBtn", false);
        if (!isTimerRunning) {
            removeTimer();
            dismiss();
            JYBridge.getInstance().switching();
            return;
        }

        if (mPresenter != null) {
            mPresenter.cancelLoginByRecords();
        }
    }

    private void createTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The Timer's own thread: the views and the request start on the UI thread.
                Run.onUiAsync(() -> {
                if (!isAllowLogin) {
                    return;
                }
                isTimerRunning = true;
                setViewEnabled("jy_sdk_login_transfer_switchingBtn", false);
                if (mPresenter != null && mCurrentUserInfo != null)
                    mPresenter.loginByRecords(mCurrentUserInfo);
                });
            }
        };

        isAllowLogin = true;
        isTimerRunning = false;
        // A new Timer is made each time because a cancelled java.util.Timer cannot schedule again.
        autoLoginTimer = new Timer();
        autoLoginTimer.schedule(task, RESERVE_TIME);
    }

    private void removeTimer() {
        if (autoLoginTimer != null) {
            isAllowLogin = false;
            isTimerRunning = false;
            autoLoginTimer.cancel();
            autoLoginTimer = null;
        }
    }

    @Override
    public void loginSuccess(UserInfo userInfo) {
        LogUtils.d("自动登录-登录成功: " + userInfo.toString());
        clearAll();
    }

    @Override
    public void loginFail(int errorCode, String message) {
        LogUtils.e("自动登录-登录失败：code：" + errorCode + " | msg：" + message);
        // The banner always closes. An under-age code shows the exit view when a presenter exists;
        // otherwise LoginDialog opens and a toast follows.
        dismiss();

        // 未成年人退出游戏
        if (errorCode == LoginResponseCode.UNDER_AGE) {
            if (mPresenter != null) {
                mPresenter.showUnderAgeExitGameView(BaseDialog.getContextActivity(), message);
                return;
            }
        }

        LoginDialog.getInstance().show();

        // Codes -1002 and -1001 replace the message with the jy_sdk_login_cancel_tip and
        // jy_sdk_login_time_out resource strings; other codes show the message as given.
        if (errorCode == -1002)
            message = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_cancel_tip");
        else if (errorCode == -1001)
            message = ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_login_time_out");

        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void cancelLoginSuccess() {
        LogUtils.d("自动登录-取消登录成功");
        // Cancelling succeeded, so the timer stops, the banner closes and JYBridge.switching is
        // called.
        removeTimer();
        dismiss();
        JYBridge.getInstance().switching();
    }

    @Override
    public void cancelLoginFail(String message) {
        LogUtils.d("自动登录-取消登录失败：" + message);
        setViewEnabled("jy_sdk_login_transfer_switchingBtn", true);
    }

    @Override
    public void sendVerifyCodeSuccess() {

    }

    @Override
    public void sendVerifyCodeFail(int error, String message) {

    }
}
