/*
 * Receives one request's outcome from BaseApiManager.
 */
package com.synono.sdk.openapi.base.open.http.network;

/**
 * The answer to one request, on the UI thread: onSuccess or onFailure, then onFinish.
 */
public abstract class HttpResultObserver<T> {

    /**
     * For BaseApiManager, T is the answer's data object as a flat string map.
     */
    public abstract void onSuccess(T data);

    /**
     * @param code the server's business code with its message in the Throwable, or
     *             -1001 time-out, -1002 cancelled, -1000 no usable answer
     */
    public abstract void onFailure(int code, Throwable e);

    public abstract void onFinish();
}
