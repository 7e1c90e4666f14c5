/*
 * Submits a real-name check made of a person's name and ID number and tells the attached view
 * whether it went through. realNameAuth shows loading, adds the inherited base parameters and
 * calls the injected CommonApiManager. The callback hides loading when the request finishes, then
 * reports success, or the failure code and message, to the view. cancelRealNameAuth forwards to
 * the same manager to stop the request.
 */
package com.synono.sdk.core.account.presenter;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.contract.RealNameAuthContract;
import com.synono.sdk.core.account.presenter.base.CoreBasePresenter;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证相关实现类
 *
 */
public class RealNameAuthPresenter extends CoreBasePresenter<RealNameAuthContract.View> implements RealNameAuthContract.Presenter {

    /**
     * 通用相关接口管理类
     */
    public CommonApiManager mCommonApiManager;

    public RealNameAuthPresenter(CommonApiManager commonApiManager) {
        super();
        mCommonApiManager = commonApiManager;
    }

    @Override
    public void cancelRealNameAuth() {
        mCommonApiManager.cancelRealNameAuth();
    }

    /**
     * Only the name and ID number are sent. The server answers with the user, whose new real-name
     * state becomes the current user's.
     */
    @Override
    public void realNameAuth(String userName, String certNo) {
        if (mView != null) {
            mView.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("id_number", certNo);
        mCommonApiManager.realNameAuth(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }

            @Override
            public void onSuccess(Map<String, String> map) {
                UserInfo currentUserInfo = UserHelper.getInstance().getCurrentUserInfo();
                // As in BindingAccountPresenter, the login type comes from the current user, or 4
                // when no user is logged in. The returned UserInfo is neither stored here nor
                // passed on; the view gets only a bare success notice.
                UserInfo.createUserInfo(currentUserInfo == null ? 4 : currentUserInfo.getLocalLoginType(), map);
                if (mView != null) {
                    mView.realNameAuthSendSuccess();
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                // Failures go only to the view; no global listener is told here.
                if (mView != null) {
                    mView.realNameAuthSendFail(code, throwable.getMessage());
                }
            }
        });
    }
}
