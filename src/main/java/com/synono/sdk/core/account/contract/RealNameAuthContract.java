/*
 * Pairs a real-name view with its presenter: realNameAuth takes a name and ID number,
 * cancelRealNameAuth aborts it, and the view gets success, coded failure or cancel outcomes.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;

/**
 * Description：实名认证通信契约类
 */
public interface RealNameAuthContract {

    interface View extends CoreBaseContract.CoreView {
        void realNameAuthSendSuccess();

        void realNameAuthSendFail(int code, String message);

        void cancelRealNameAuthSuccess();

        void cancelRealNameAuthFail(String message);
    }

    interface Presenter extends CoreBaseContract.CorePresenter<View> {
        void realNameAuth(String realName, String idCardNum);

        void cancelRealNameAuth();
    }

}
