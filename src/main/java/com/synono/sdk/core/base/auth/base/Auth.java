/*
 * Acts as the static entry point for WeChat and QQ requests. init() returns the single
 * AuthBuilderInit, which holds the app ids, the pid and one factory per platform. withWX and
 * withQQ each ask that platform's factory for a new request object. mCurrentBuild is the shared
 * slot that BaseAuthBuild.build fills and destroy empties; AuthBuildForQQ.onActivityResult reads
 * it to route QQ's answer. The factories, and for QQ the app id, must be set before the first
 * withXX call.
 */
package com.synono.sdk.core.base.auth.base;

import android.content.Context;

import com.synono.sdk.core.base.auth.qq.AuthBuildForQQ;

/**
 * Login and share requests to WeChat and QQ. Auth.init() … build() gives the app ids and the
 * factories once; each withXX call then makes a new request.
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

    public static BaseAuthBuildForWX withWX(Context context) {
        // Throws NullPointerException if addFactoryForWX was never called. T is inferred as
        // BaseAuthBuildForWX, so a factory that returns another kind fails here with
        // ClassCastException.
        return AuthBuilderInit.getInstance().mFactoryForWX.getAuthBuild(context);
    }

    public static AuthBuildForQQ withQQ(Context context) {
        // Needs addFactoryForQQ first, and the QQ app id set, because the QQ request checks the id
        // in its constructor.
        return AuthBuilderInit.getInstance().mFactoryForQQ.getAuthBuild(context);
    }

    public static class AuthBuilderInit {

        /**
         * volatile so that a thread passing the unlocked null check never sees a half-built
         * instance.
         */
        private static volatile AuthBuilderInit instance;

        private String mWXAppID;
        private String mQQAppID;
        private String mPID;
        /**
         * Each addFactoryFor call replaces the stored factory rather than adding to it.
         */
        private AuthBuildFactory mFactoryForWX;
        private AuthBuildFactory mFactoryForQQ;

        public static AuthBuilderInit getInstance() {
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each making an instance.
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

        public AuthBuilderInit setQQAppID(String qqAppID) {
            mQQAppID = qqAppID;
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

        public AuthBuilderInit addFactoryForQQ(AuthBuildFactory factory) {
            mFactoryForQQ = factory;
            return this;
        }

        public void build() {
        }

        public String getWXAppID() {
            return mWXAppID;
        }

        public String getQQAppID() {
            return mQQAppID;
        }

        public String getPID() {
            return mPID;
        }
    }
}
