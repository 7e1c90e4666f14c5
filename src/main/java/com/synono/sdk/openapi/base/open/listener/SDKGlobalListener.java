/*
 * Gives the SDK one catch-all callback, keyed by integer result code, for results that have no
 * dedicated listener. It carries an optional user and an optional Error. Error values are
 * immutable and are made only through their Builder.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

/**
 * Receives the SDK results that have no listener of their own: -1000 user data, 2000 login
 * success, 2001 login failure, 2002 login cancel, 3000 logout success, 3001 logout failure.
 */
public interface SDKGlobalListener {

    void onResult(int code, UserInfo userInfo, Error error);

    class Error {
        private final int errorCode;
        private final String errorMsg;

        /**
         * Private, so an Error can only come from Builder.build; fields never set stay 0 and null.
         */
        private Error(Builder builder) {
            errorCode = builder.errorCode;
            errorMsg = builder.errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public static class Builder {
            private int errorCode;
            private String errorMsg;

            /**
             * A fresh Builder with code 0 and no message, ready for chained setters.
             */
            public static Builder create() {
                return new Builder();
            }

            public Builder setErrorCode(int errorCode) {
                this.errorCode = errorCode;
                return this;
            }

            public Builder setErrorMsg(String errorMsg) {
                this.errorMsg = errorMsg;
                return this;
            }

            public Error build() {
                // Copies the builder's current values, so later setter calls do not change Errors
                // already built.
                return new Error(this);
            }
        }
    }
}
