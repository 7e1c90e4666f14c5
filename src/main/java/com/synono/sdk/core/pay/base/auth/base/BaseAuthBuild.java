/*
 * Holds the context, callback, action and request id that the WeChat and Alipay builders share. It
 * also keeps Auth.mCurrentBuild pointing at the request whose answer is awaited.
 */
package com.synono.sdk.core.pay.base.auth.base;

import android.content.Context;

/**
 * One pay request to a third-party app. The builder is made by its factory (init runs at once),
 * configured by its setters, and sent by build; it stays Auth's current request until destroyed.
 */
public abstract class BaseAuthBuild {

    public Context mContext;
    public AuthCallback mCallback;
    public int mAction;
    /**
     * 请求的唯一标识
     */
    public String mSign;

    public BaseAuthBuild(Context context) {
        mContext = context;
        // init runs before a subclass's own field initializers, so it must not rely on them.
        init();
    }

    public abstract void init();

    public BaseAuthBuild setAction(int action) {
        mAction = action;
        return this;
    }

    public void build(AuthCallback callback) {
        mCallback = callback;
        // A newer build replaces whatever request was current.
        Auth.mCurrentBuild = this;
    }

    public void destroy() {
        // The identity check stops a finished older request from clearing a newer one.
        if (Auth.mCurrentBuild == this) {
            Auth.mCurrentBuild = null;
        }
    }
}
