/*
 * Sends a QQ login or an image-and-link share through the Tencent SDK and turns QQ's answer into
 * AuthCallback calls. The factory makes a request, and its constructor runs init, which checks the
 * QQ app id and creates the shared Tencent client once. The share setters fill the fields, and
 * build registers the request as Auth's current one and calls the SDK with mListener. QQ's result
 * comes back to the game Activity, which must pass it to the static onActivityResult; that routes
 * it to the current request's listener. The listener reports to the callback and then destroys the
 * request.
 */
package com.synono.sdk.core.base.auth.qq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.synono.sdk.core.base.auth.base.Auth;
import com.synono.sdk.core.base.auth.base.AuthCallback;
import com.synono.sdk.core.base.auth.base.BaseAuthBuild;
import com.synono.sdk.core.base.auth.base.UserInfoForThird;
import com.synono.sdk.openapi.JYSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * A QQ request: login (121) or an image-and-link share to QQ or QZone (133).
 */
public class AuthBuildForQQ extends BaseAuthBuild {

    /**
     * Static and created only once, with the QQ app id seen by the first request. Later requests
     * reuse it even if that id changes.
     */
    public static Tencent mTencent; // 客户端实例

    public boolean mShareToQzone;
    public String mName;
    public String mTitle;
    public String mDescription;
    public String mImageUrl;
    public String mTargetUrl;

    public AuthBuildForQQ(Context context) {
        super(context);
    }

    public static Auth.AuthBuildFactory getFactory() {
        return new Auth.AuthBuildFactory() {
            @Override
            public <T extends BaseAuthBuild> T getAuthBuild(Context context) {
                // Unchecked cast; it works because the caller, Auth.withQQ, expects exactly
                // AuthBuildForQQ.
                return (T) new AuthBuildForQQ(context);
            }
        };
    }

    /**
     * Hands the QQ app's answer, which the game's Activity receives, to the current QQ request.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without touching the data when the current request is not a QQ one, so the
        // game can handle the result itself; otherwise it returns whether Tencent took the result.
        return Auth.mCurrentBuild instanceof AuthBuildForQQ
                && Tencent.onActivityResultData(requestCode, resultCode, data, ((AuthBuildForQQ) Auth.mCurrentBuild).mListener);
    }

    @Override
    public void init() {
        if (TextUtils.isEmpty(Auth.AuthBuilderInit.getInstance().getQQAppID())) {
            // The exception leaves the constructor, so Auth.withQQ throws before any request
            // exists.
            throw new IllegalArgumentException("QQ_APPID was empty");
        }
        if (mTencent == null) {
            mTencent = Tencent.createInstance(Auth.AuthBuilderInit.getInstance().getQQAppID(), mContext.getApplicationContext());
        }
    }

    @Override
    public AuthBuildForQQ setAction(int action) {
        super.setAction(action);
        return this;
    }

    public AuthBuildForQQ shareToQzone(boolean toQzone) {
        mShareToQzone = toQzone;
        return this;
    }

    public AuthBuildForQQ shareImageName(String name) {
        mName = name;
        return this;
    }

    public AuthBuildForQQ shareImageTitle(String title) {
        mTitle = title;
        return this;
    }

    public AuthBuildForQQ shareImageDescription(String description) {
        mDescription = description;
        return this;
    }

    public AuthBuildForQQ shareImageUrl(String url) {
        mImageUrl = url;
        return this;
    }

    public AuthBuildForQQ shareImageTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    /**
     * The listener for the QQ app's answer to the request now being made.
     */
    public IUiListener mListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Action 121 is a login. Any other action here is a share, since build only sends 121
            // and 133 and destroys the request for every other code.
            if (mAction == 121) {
                try {
                    // A response that is not a JSONObject throws ClassCastException. The catch
                    // turns it into -9996.
                    JSONObject json = (JSONObject) response;
                    UserInfoForThird userInfo = new UserInfoForThird().initForQQ(json, json.optString("openid"), json.optString("unionid"));
                    if (userInfo != null) {
                        mCallback.onSuccessForLogin(userInfo);
                    } else {
                        // When initForQQ gives null, QQ's own ret and msg are reported, with -1
                        // and a fixed login-failed message when they are missing.
                        mCallback.onFailed(json.optInt("ret", -1), json.optString("msg", "QQ登录失败"));
                    }
                } catch (Exception e) {
                    mCallback.onFailed(-9996, "QQ登录失败");
                }
            } else {
                mCallback.onSuccessForShare();
            }
            // Destroying after each answer clears Auth.mCurrentBuild, so a later onActivityResult
            // no longer reaches this request.
            destroy();
        }

        @Override
        public void onError(UiError error) {
            // All three answers call mCallback directly, so build must be given a non-null
            // callback.
            mCallback.onFailed(error.errorCode, error.errorMessage);
            destroy();
        }

        @Override
        public void onCancel() {
            mCallback.onCancel();
            destroy();
        }
    };

    @Override
    public void build(AuthCallback callback) {
        // super.build runs first so the callback and the current-request slot are set before the
        // SDK can answer.
        super.build(callback);
        switch (mAction) {
            case 121:
                // Login and share use the Activity from JYSDK, not mContext, because the Tencent
                // calls need an Activity. "all" is the scope string passed to login.
                mTencent.login(JYSDK.getInstance().getContextActivity(), "all", mListener);
                break;
            case 133:
                // The bundle keys are the Tencent share parameter names. Fields never set go in as
                // null.
                Bundle params = new Bundle();
                params.putString("appName", mName);
                params.putString("title", mTitle);
                params.putString("summary", mDescription);
                params.putString("imageUrl", mImageUrl);
                params.putString("targetUrl", mTargetUrl);
                if (mShareToQzone) {
                    mTencent.shareToQzone(JYSDK.getInstance().getContextActivity(), params, mListener);
                } else {
                    mTencent.shareToQQ(JYSDK.getInstance().getContextActivity(), params, mListener);
                }
                break;
            default:
                // An unsupported action fails at once with -9993 and clears the current request,
                // since nothing was sent to QQ.
                mCallback.onFailed(-9993, "QQ暂未支持的 Action");
                destroy();
                break;
        }
    }
}
