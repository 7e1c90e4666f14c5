/*
 * Shared presenter for account views: it stamps request maps with the SDK's common fields and a
 * signature, and sends verification-code requests through CommonApiManager, reporting the outcome
 * back to the attached view. Subclasses can reuse assignBaseParams so each account call carries
 * the same pid, uuid, t and sign entries.
 */
package com.synono.sdk.core.account.presenter.base;

import android.content.Context;

import com.synono.sdk.core.account.api.CommonApiManager;
import com.synono.sdk.core.account.contract.base.CoreBaseContract;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

public class CoreBasePresenter<T extends CoreBaseContract.CoreView> extends IBasePresenter<T> implements CoreBaseContract.CorePresenter<T> {

    /**
     * Writes into the map it is given and returns that same map, so callers can wrap it inline; a
     * null map comes back as null with nothing added. Existing pid, uuid, t or sign keys are
     * overwritten.
     */
    public Map<String, String> assignBaseParams(Map<String, String> params) {
        if (params != null) {
            Context context = AppUtils.getContext();
            String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
            String uuid = UUIDUtils.getUUID(context);
            // One read of the clock feeds both the signed string and the t entry, so the two
            // always match.
            long t = TimeUtils.getTimeStamp();
            // sign = md5(pid + uuid + salt + timestamp)
            String sign = MD5Utils.getMD5Str(pid + uuid + "YOUR_SIGN_SALT" + t);
            params.put("pid", pid);
            params.put("uuid", uuid);
            params.put("t", String.valueOf(t));
            params.put("sign", sign);
        }
        return params;
    }

    @Override
    public void sendVerifyCode(String mobile, int purposeCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // purposeCode is sent as its decimal string, e.g. 3 becomes "3".
        params.put("purpose", String.valueOf(purposeCode));
        CommonApiManager.getInstance().sendVerifyCode(assignBaseParams(params), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                // The view is checked in each callback because the response comes after the
                // request returns, and the view may have been cleared by then.
                if (mView != null) {
                    mView.sendVerifyCodeSuccess();
                }
            }

            @Override
            public void onFailure(int httpCode, Throwable e) {
                if (mView != null) {
                    mView.sendVerifyCodeFail(httpCode, e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
