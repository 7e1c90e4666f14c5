/*
 * Checks a phone number with a verification code and resets a password, both through the injected
 * ResetPasswordApiManager. Each request shows loading, adds the inherited base parameters and
 * reports to the attached view when it ends. Neither request reads the response body; only
 * success, or the failure code and message, reaches the view. The two cancel methods forward to
 * the manager, one for each request.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.ResetPasswordApiManager;
import com.synono.sdk.core.account.contract.VerifyMobileContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机号相关Presenter主类
 *
 */
public class VerifyMobilePresenter extends CoreBasePresenter<VerifyMobileContract.View> implements VerifyMobileContract.Presenter {

    /**
     * 重置密码相关接口管理类
     */
    public ResetPasswordApiManager mResetPasswordApiManager;

    public VerifyMobilePresenter(ResetPasswordApiManager resetPasswordApiManager) {
        super();
        mResetPasswordApiManager = resetPasswordApiManager;
    }

    @Override
    public void cancelResetPassword() {
        mResetPasswordApiManager.cancelResetPassword();
    }

    @Override
    public void cancelVerify() {
        mResetPasswordApiManager.cancelVerify();
    }

    @Override
    public void resetPasssword(String phoneNumber, String pwd) {
        if (mView != null) {
            mView.showLoading();
        }
        // Only the phone number and new password are sent, without the verification code used in
        // verify.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("password", pwd);
        mResetPasswordApiManager.resetPasssword(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                // The response map is ignored; success alone triggers resetPasswordSuccess.
                if (mView != null) {
                    mView.resetPasswordSuccess();
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (mView != null) {
                    mView.resetPasswordFail(code, throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void verify(int purpose, String phoneNumber, String verCode) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        // purpose is sent as its decimal string, for example 2 becomes "2", the same way
        // BindingAccountPresenter sends it.
        params.put("purpose", String.valueOf(purpose));
        params.put("mobile", phoneNumber);
        params.put("code", verCode);
        mResetPasswordApiManager.verify(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                if (mView != null) {
                    // The phone number handed back is the verify argument captured by the
                    // callback, not a value read from the response.
                    mView.verifyCodeSuccess(phoneNumber);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (mView != null) {
                    // A failed check leaves the view to handle the code and message; no retry
                    // happens here.
                    mView.verifyCodeFail(code, throwable.getMessage());
                }
            }
        });
    }
}
