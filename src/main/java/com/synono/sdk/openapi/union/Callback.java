/*
 * Receives a Request's result: onSuccess with the work's value, or onFailure with what it threw.
 */
package com.synono.sdk.openapi.union;

/**
 * The result of one asynchronous DatabaseManager call.
 */
public interface Callback<T> {

    void onSuccess(T response);

    void onFailure(Throwable e);
}
