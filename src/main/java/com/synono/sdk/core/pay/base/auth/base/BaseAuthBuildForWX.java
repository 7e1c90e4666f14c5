/*
 * Adds the values a WeChat payment needs, plus a mini-program id and path, to the base request.
 * The concrete subclass supplies the Controller. Every setter returns this typed as
 * BaseAuthBuildForWX, so chained calls stay on this type.
 */
package com.synono.sdk.core.pay.base.auth.base;

import android.app.Activity;
import android.content.Context;

/**
 * A WeChat pay request (100) or the opening of a mini program (137).
 */
public abstract class BaseAuthBuildForWX extends BaseAuthBuild {

    /**
     * Hands WeChat's answer, delivered to the wxapi entry Activity, to the request.
     */
    public interface Controller {
        void callback();

        void destroy();
    }

    public String mPartnerId;
    public String mPrepayId;
    public String mPackageValue;
    public String mNonceStr;
    public String mTimestamp;
    public String mPaySign;
    public String mID;
    public String mPath;

    public BaseAuthBuildForWX(Context context) {
        super(context);
    }

    @Override
    public BaseAuthBuildForWX setAction(int action) {
        super.setAction(action);
        return this;
    }

    /**
     * The base class keeps no reference to the Controller it returns; each call gets one for the
     * given Activity.
     */
    public abstract Controller getController(Activity activity);

    public BaseAuthBuildForWX openMiniProgramId(String id) {
        mID = id;
        return this;
    }

    public BaseAuthBuildForWX openMiniProgramPath(String path) {
        mPath = path;
        return this;
    }

    public BaseAuthBuildForWX payPartnerId(String partnerId) {
        mPartnerId = partnerId;
        return this;
    }

    public BaseAuthBuildForWX payPrepayId(String prepayId) {
        mPrepayId = prepayId;
        return this;
    }

    public BaseAuthBuildForWX payPackageValue(String packageValue) {
        mPackageValue = packageValue;
        return this;
    }

    public BaseAuthBuildForWX payNonceStr(String nonceStr) {
        mNonceStr = nonceStr;
        return this;
    }

    public BaseAuthBuildForWX payTimestamp(String timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public BaseAuthBuildForWX paySign(String sign) {
        mPaySign = sign;
        return this;
    }
}
