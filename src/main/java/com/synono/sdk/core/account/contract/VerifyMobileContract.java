package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;

/**
 * Description：重置密码验证手机号通信契约类
 */
public interface VerifyMobileContract {

    /**
     * Verify and reset each have their own result and cancel callbacks. Only verifyCodeSuccess
     * hands back a value, the verified mobile number.
     */
    interface View extends CoreBaseContract.CoreView {
        void verifyCodeSuccess(String mobile);

        void verifyCodeFail(int code, String message);

        void resetPasswordSuccess();

        void resetPasswordFail(int code, String message);

        void cancelResetPasswordSuccess();

        void cancelResetPasswordFail(String message);

        void cancelVerifySuccess();

        void cancelVerifyFail(String message);
    }

    interface Presenter extends CoreBaseContract.CorePresenter<View> {
        void verify(int purpose, String mobile, String verCode);

        void cancelVerify();

        /**
         * Takes the verified mobile number and the new password. The name keeps the spelling
         * used in ResetPasswordApiManager.
         */
        void resetPasssword(String mobile, String password);

        void cancelResetPassword();
    }

}
