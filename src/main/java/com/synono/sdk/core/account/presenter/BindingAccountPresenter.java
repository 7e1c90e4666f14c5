/*
 * Sends an account binding request for a phone number, WeChat or QQ and reports the result to the
 * attached view. binding picks an endpoint from the binding type and packs every argument into one
 * parameter map. It adds the inherited base parameters and hands the map to the injected
 * BindingApiManager with a callback. The callback hides the loading state when the request
 * finishes. On success it turns the response map into a UserInfo carrying the current user's login
 * type.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.BindingApiManager;
import com.synono.sdk.core.account.contract.BindingAccountContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号绑定相关Presenter主类
 *
 */
public class BindingAccountPresenter extends CoreBasePresenter<BindingAccountContract.View> implements BindingAccountContract.Presenter {

    /**
     * 账号绑定相关接口管理类
     */
    public BindingApiManager mBindingApiManager;

    /** 手机号绑定 */
    public final int BINDING_TYPE_OF_MOBILE = 1;
    /** 微信绑定 */
    public final int BINDING_TYPE_OF_WX = 2;
    /** QQ绑定 */
    public final int BINDING_TYPE_OF_QQ = 3;

    public BindingAccountPresenter(BindingApiManager bindingApiManager) {
        super();
        mBindingApiManager = bindingApiManager;
    }

    @Override
    public void binding(int bindingType, int purpose, String mobile, String code, String openId,
                        String unionId, String nickname, String avatar) {
        // mView may be null when no view is attached; this and every view call in the callbacks is
        // guarded, so the request is still sent and no call is made on a missing view.
        if (mView != null) {
            mView.showLoading();
        }

        // Any binding type other than 2 or 3 falls through to the mobile endpoint, so a type of 0
        // or 7 is sent as a phone-number binding.
        String url;
        switch (bindingType) {
            case BINDING_TYPE_OF_WX:
                url = "https://sdk-account.gamestudio.example/api/v2/account/wechat_binding";
                break;
            case BINDING_TYPE_OF_QQ:
                url = "https://sdk-account.gamestudio.example/api/v2/account/qq_binding";
                break;
            case BINDING_TYPE_OF_MOBILE:
            default:
                url = "https://sdk-account.gamestudio.example/api/v2/account/mobile_binding";
                break;
        }

        // All seven fields go into the map whatever the binding type, so a WeChat binding still
        // carries mobile and code keys, possibly with null values. purpose is sent as its decimal
        // string, for example 2 becomes "2".
        Map<String, String> params = new HashMap<>();
        params.put("purpose", String.valueOf(purpose));
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nickname", nickname);
        params.put("avatar", avatar);

        mBindingApiManager.binding(url, assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
                // 取当前用户的登录类型，无当前用户时默认为4
                int localLoginType = currentUserInfo == null ? 4 : currentUserInfo.getLocalLoginType();
                // The login type is carried over from the current user, or 4 when none is logged
                // in, rather than taken from bindingType.
                UserInfo userInfo = UserInfo.createUserInfo(localLoginType, map);
                if (mView != null) {
                    mView.bindingSuccess(userInfo);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (mView != null) {
                    mView.bindingFail(code, throwable.getMessage());
                }
            }
        });
    }
}
