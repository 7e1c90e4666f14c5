/*
 * Registers a new account from a phone number, verification code and password, and treats a
 * successful sign-up as a login. register shows loading, adds the inherited base parameters and
 * calls the injected RegisterApiManager. The callback hides loading and builds a UserInfo from the
 * response. It hands that UserInfo first to the view and then to the global LoginListener.
 * cancelRegister forwards to the same manager.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.RegisterApiManager;
import com.synono.sdk.core.account.contract.RegisterContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册相关Presenter主类
 *
 */
public class RegisterPresenter extends CoreBasePresenter<RegisterContract.View> implements RegisterContract.Presenter {

    /**
     * 注册相关接口管理类
     */
    public RegisterApiManager mRegisterApiManager;

    public RegisterPresenter(RegisterApiManager registerApiManager) {
        super();
        mRegisterApiManager = registerApiManager;
    }

    @Override
    public void cancelRegister() {
        mRegisterApiManager.cancelRegister();
    }

    @Override
    public void register(String phoneNumber, String verCode, String pwd) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("code", verCode);
        params.put("password", pwd);
        mRegisterApiManager.register(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                // The UserInfo gets type 5, matching LoginPresenter.loginByVerCode, so an account
                // created here is tagged the same way as one logged in by code.
                UserInfo userInfo = UserInfo.createUserInfo(5, map);
                if (mView != null) {
                    mView.registerSuccess(userInfo);
                }
                LoginListener loginListener = ResultCallback.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                // Unlike the login flows, a failed registration is reported only to the view; the
                // global LoginListener is not told.
                if (mView != null) {
                    mView.registerFail(code, throwable.getMessage());
                }
            }
        });
    }
}
