/*
 * Drives WeChat payment and mini-program launches through the WeChat open SDK as a builder in the
 * Auth framework. init creates the one static IWXAPI that all instances share. build checks the
 * client, then dispatches on mAction to pay or openMiniProgram, and each of these validates
 * inherited fields before sending a request. WeChat's reply comes back through a Controller bound
 * to an Activity, which reports to mCallback and then tears down both the activity and the
 * builder. Local checks report codes -9991 to -9995 before any request is sent.
 */
package com.synono.sdk.core.pay.base.auth.weixin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.synono.sdk.core.pay.base.auth.base.Auth;
import com.synono.sdk.core.pay.base.auth.base.AuthCallback;
import com.synono.sdk.core.pay.base.auth.base.BaseAuthBuild;
import com.synono.sdk.core.pay.base.auth.base.BaseAuthBuildForWX;
import com.synono.sdk.openapi.base.open.utils.Utils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AuthBuildForWX extends BaseAuthBuildForWX {
    /**
     * The field is static, so one instance serves every builder and Controller; it stays null
     * until init runs.
     */
    public static IWXAPI mApi;             // 微信 API

    public AuthBuildForWX(Context context) {
        super(context);
    }

    /**
     * Each call gives a factory that creates a new AuthBuildForWX. Because of the unchecked cast,
     * a caller asking for another BaseAuthBuild subtype gets a ClassCastException where the result
     * is assigned.
     */
    public static Auth.AuthBuildFactory getFactory() {
        return new Auth.AuthBuildFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T extends BaseAuthBuild> T getAuthBuild(Context context) {
                return (T) new AuthBuildForWX(context);
            }
        };
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void init() {
        // An empty app id is a setup error, so it throws instead of reporting through the
        // callback.
        if (TextUtils.isEmpty(Auth.AuthBuilderInit.getInstance().getWXAppID())) {
            throw new IllegalArgumentException("WECHAT_APPID was empty");
        }

        // Only the first init creates and registers the API; later calls reuse it even if the
        // configured app id has changed since.
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, Auth.AuthBuilderInit.getInstance().getWXAppID(), true);
            mApi.registerApp(Auth.AuthBuilderInit.getInstance().getWXAppID());
        }
    }

    @Override
    public BaseAuthBuildForWX.Controller getController(Activity activity) {
        return new Controller(this, activity);
    }

    @Override
    public void build(AuthCallback authCallback) {
        super.build(authCallback);
        // The client checks run before the action switch, so the pay-version minimum also applies
        // to mini-program launches. The failure has already been reported, and destroy only ends
        // the builder.
        if (!isWXAppInstalled()) {
            destroy();
            return;
        }

        // Any action other than 100 or 137 fails with -9993 without contacting WeChat.
        switch (mAction) {
            case 100:// PAY
                pay();
                break;
            case 137:
                openMiniProgram();
                break;

            default:
                mCallback.onFailed(-9993, "微信暂未支持的 Action");
                destroy();
                break;
        }
    }

    /**
     * 检查微信是否已经安装
     */
    private boolean isWXAppInstalled() {
        // Checks run in order: the client is present (-9991), it reports a non-zero API level
        // (-9995), and that level reaches the pay minimum (-9994). Only the first failing check is
        // reported, and mApi must already exist from init.
        if (!Utils.isWXClientAvilible(mContext)) {
            mCallback.onFailed(-9991, "请安装微信客户端");
            return false;
        }

        if (mApi.getWXAppSupportAPI() == 0) {
            mCallback.onFailed(-9995, "请启动微信客户端");
            return false;
        }

        // 最低支持的微信 API 版本
        if (mApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            mCallback.onFailed(-9994, "微信客户端版本过低");
            return false;
        }

        return true;
    }

    /**
     * 支付
     */
    private void pay() {
        // Fields are checked in a fixed order, and the first empty one ends the call with -9993
        // and destroy, so each attempt names only one missing field.
        if (TextUtils.isEmpty(mPartnerId)) {
            mCallback.onFailed(-9993, "必须添加 " + "PartnerId" + ", 使用 pay" + "PartnerId" + "(id) ");
            destroy();
            return;
        }

        if (TextUtils.isEmpty(mPrepayId)) {
            mCallback.onFailed(-9993, "必须添加 " + "PrepayId" + ", 使用 pay" + "PrepayId" + "(id) ");
            destroy();
            return;
        }

        if (TextUtils.isEmpty(mPackageValue)) {
            mCallback.onFailed(-9993, "必须添加 " + "PackageValue" + ", 使用 pay" + "PackageValue" + "(value) 固定值: \"Sign=WXPay\" ");
            destroy();
            return;
        }

        if (TextUtils.isEmpty(mNonceStr)) {
            mCallback.onFailed(-9993, "必须添加 " + "NonceStr" + ", 使用 pay" + "NonceStr" + "(str) ");
            destroy();
            return;
        }

        if (TextUtils.isEmpty(mTimestamp)) {
            mCallback.onFailed(-9993, "必须添加 " + "Timestamp" + ", 使用 pay" + "Timestamp" + "(time) ");
            destroy();
            return;
        }

        if (TextUtils.isEmpty(mPaySign)) {
            mCallback.onFailed(-9993, "必须添加 " + "Sign" + ", 使用 pay" + "Sign" + "(sign) ");
            destroy();
            return;
        }

        // mSign is inherited, so any code that reads it after this point sees the prepay id, which
        // is also sent as the transaction.
        mSign = mPrepayId;          //设置为 PrepayId

        PayReq request = new PayReq();
        request.transaction = mSign;
        request.appId = Auth.AuthBuilderInit.getInstance().getWXAppID();
        request.partnerId = mPartnerId;
        request.prepayId = mPrepayId;
        request.packageValue = mPackageValue;
        request.nonceStr = mNonceStr;
        request.timeStamp = mTimestamp;
        request.sign = mPaySign;
        // The payment result does not return here; it arrives later through Controller.onResp.
        mApi.sendReq(request);
    }

    /**
     * 打开小程序
     */
    private void openMiniProgram() {
        // Only the mini-program id is required; the path is set only when non-empty, and the
        // release version is always requested.
        if (Utils.isWXClientAvilible(mContext)) {
            if (TextUtils.isEmpty(mID)) {
                mCallback.onFailed(-9993, "必须添加 " + "miniProgramId" + ", 使用 open" + "MiniProgramId" + "(id) ");
                destroy();
                return;
            }

            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = mID;                             // 小程序原始id
            if (!TextUtils.isEmpty(mPath)) {
                req.path = mPath;                           // 拉起小程序页面的路径
            }
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 正式版
            mApi.sendReq(req);
        } else {
            mCallback.onFailed(-9991, "请安装微信客户端");
        }
    }

    public IWXAPI getApi() {
        return mApi;
    }

    /**
     * Passes WeChat's callbacks back to one builder and activity, and uses the shared static mApi
     * directly rather than going through mBuild.
     */
    public static class Controller implements IWXAPIEventHandler, BaseAuthBuildForWX.Controller {
        public AuthBuildForWX mBuild;
        public Activity mActivity;

        public Controller(AuthBuildForWX build, Activity activity) {
            mBuild = build;
            mActivity = activity;
        }

        @Override
        public void callback() {
            if (mApi != null) {
                // handleIntent parses the activity's intent and calls back onReq or onResp on this
                // controller.
                mApi.handleIntent(mActivity.getIntent(), this);
            }
        }

        @Override
        public void destroy() {
            // Finishes the activity and destroys the builder, nulling both so that a repeated
            // destroy does nothing.
            if (mActivity != null) {
                mActivity.finish();
                mActivity = null;
            }
            if (mBuild != null) {
                mBuild.destroy();
                mBuild = null;
            }
        }

        @Override
        public void onReq(BaseReq baseReq) {
            // Only action 111 reports here, passing the request type; every request still ends the
            // controller.
            if (mBuild.mAction == 111) {
                mBuild.mCallback.onSuccessForRouse(String.valueOf(baseReq.getType()), "微信签约成功");
            }

            destroy();
        }

        @Override
        public void onResp(BaseResp baseResp) {
            if (baseResp != null) {
                switch (baseResp.errCode) {
                    // A user cancel and an auth denial both report as a cancel, and a null
                    // response reports nothing before teardown.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        mBuild.mCallback.onCancel();
                        break;

                    case BaseResp.ErrCode.ERR_OK:
                        // An OK response of any other type reports nothing.
                        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                            mBuild.mCallback.onSuccessForPay(String.valueOf(0), "微信支付成功");
                        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                            mBuild.mCallback.onSuccessForOpenMiniProgram((WXLaunchMiniProgram.Resp) baseResp);
                        }
                        break;

                    default:
                        // Other error codes are reported only for actions 100 and 137, using
                        // WeChat's errStr or a fixed text when it is empty.
                        if (mBuild.mAction == 100) {
                            mBuild.mCallback.onFailed(baseResp.errCode, TextUtils.isEmpty(baseResp.errStr) ? "微信支付失败" : baseResp.errStr);
                        } else if (mBuild.mAction == 137) {
                            mBuild.mCallback.onFailed(baseResp.errCode, TextUtils.isEmpty(baseResp.errStr) ? "打开小程序失败" : baseResp.errStr);
                        }
                        break;
                }
            }
            destroy();
        }
    }
}
