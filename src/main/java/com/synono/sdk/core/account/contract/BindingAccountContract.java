/*
 * Pairs a binding view with its presenter: binding takes a type, a purpose, and mobile, code or
 * profile fields, and the view receives the bound UserInfo or a coded failure.
 */
package com.synono.sdk.core.account.contract;

import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * Description：绑定账号通信契约类
 */
public interface BindingAccountContract {

    interface View extends CoreBaseContract.CoreView {
        void bindingSuccess(UserInfo userInfo);

        void bindingFail(int code, String message);
    }

    interface Presenter extends CoreBaseContract.CorePresenter<View> {
        void binding(int bindingType, int purpose, String mobile, String code, String openId, String unionId, String nickname, String avatar);
    }

}
