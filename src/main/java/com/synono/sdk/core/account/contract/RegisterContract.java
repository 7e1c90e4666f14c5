/*
 * Pairs a register view with its presenter: register takes a mobile number, verification code and
 * password, and the view hears success with the resulting UserInfo or a coded failure.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * Description：注册通信契约类
 */
public interface RegisterContract {

    interface View extends CoreBaseContract.CoreView {
        void registerSuccess(UserInfo userInfo);

        void registerFail(int code, String message);

        void cancelRegisterSucccess();

        /**
         * A cancel failure carries only a message, with no code.
         */
        void cancelRegisterFail(String message);
    }

    interface Presenter extends CoreBaseContract.CorePresenter<View> {
        void register(String mobile, String verifyCode, String password);

        void cancelRegister();
    }

}
