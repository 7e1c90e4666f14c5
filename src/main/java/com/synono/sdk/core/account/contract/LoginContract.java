/*
 * Pairs a login view with its presenter, which offers a general login, a verification-code login
 * and a login from a stored UserInfo record, each with its own cancel.
 */
package com.synono.sdk.core.account.contract;

import android.app.Activity;
import android.content.Context;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * Description：登录通信契约类
 */
public interface LoginContract {

    interface View extends CoreBaseContract.CoreView {
        void loginSuccess(UserInfo loginUserInfo);

        void loginFail(int code, String message);

        void cancelLoginSuccess();

        /**
         * A cancel failure carries only a message, with no code, unlike loginFail.
         */
        void cancelLoginFail(String message);
    }

    interface Presenter extends CoreBaseContract.CorePresenter<View> {
        void login(Context context, String openId, String unionId, String nickName, String avatarUrl, int loginType, String mobile, String userId, String password);

        void cancelLogin();

        void loginByVerCode(String mobile, String verifyCode);

        void cancelLoginByVerCode();

        void loginByRecords(UserInfo currentUserInfo);

        void cancelLoginByRecords();

        /**
         * Takes an Activity rather than the Context that login uses, along with the text to
         * display.
         */
        void showUnderAgeExitGameView(Activity activity, String content);
    }

}
