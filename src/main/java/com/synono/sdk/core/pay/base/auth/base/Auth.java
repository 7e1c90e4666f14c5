/*
 * Holds the global pay-request setup and the request now in flight. init() returns the
 * AuthBuilderInit singleton, whose setters store the WeChat app id and the two factories. withWX
 * and withAlipay then ask those factories for a new builder on every call. BaseAuthBuild.build
 * puts a request into mCurrentBuild and destroy takes it out, so only one request is current at a
 * time.
 */
package com.synono.sdk.core.pay.base.auth.base;

import android.content.Context;

import com.synono.sdk.core.pay.base.auth.alipay.AuthBuildForAlipay;

/**
 * Pay requests to WeChat and Alipay. Auth.init() … build() gives the app ids and the factories
 * once; each withXX call then makes a new request.
 */
public class Auth {

    /**
     * The request last sent, which the answer of the third-party app is for.
     */
    public static volatile BaseAuthBuild mCurrentBuild;

    public interface AuthBuildFactory {
        <T extends BaseAuthBuild> T getAuthBuild(Context context);
    }

    public static AuthBuilderInit init() {
        return AuthBuilderInit.getInstance();
    }

    /**
     * addFactoryForWX must have run first; until then the factory field is null.
     */
    public static BaseAuthBuildForWX withWX(Context context) {
        return AuthBuilderInit.getInstance().mFactoryForWX.getAuthBuild(context);
    }

    public static AuthBuildForAlipay withAlipay(Context context) {
        return AuthBuilderInit.getInstance().mFactoryForAlipay.getAuthBuild(context);
    }

    /**
     * Process-wide configuration reached through getInstance. Each setter overwrites the previous
     * value and returns this for chaining.
     */
    public static class AuthBuilderInit {

        private static volatile AuthBuilderInit instance;

        private String mWXAppID;
        private String mPID;
        private AuthBuildFactory mFactoryForWX;
        private AuthBuildFactory mFactoryForAlipay;

        public static AuthBuilderInit getInstance() {
            // Double-checked locking; the volatile field keeps other threads from seeing a partly
            // built instance.
            if (instance == null) {
                synchronized (AuthBuilderInit.class) {
                    if (instance == null) {
                        instance = new AuthBuilderInit();
                    }
                }
            }
            return instance;
        }

        public AuthBuilderInit setWXAppID(String wxAppID) {
            mWXAppID = wxAppID;
            return this;
        }

        public AuthBuilderInit setPID(String pid) {
            mPID = pid;
            return this;
        }

        public AuthBuilderInit addFactoryForWX(AuthBuildFactory factory) {
            mFactoryForWX = factory;
            return this;
        }

        public AuthBuilderInit addFactoryForAlipay(AuthBuildFactory factory) {
            mFactoryForAlipay = factory;
            return this;
        }

        public void build() {
        }

        /**
         * Null until setWXAppID has been called.
         */
        public String getWXAppID() {
            return mWXAppID;
        }
    }
}
