/*
 * Runs GET and POST calls to servers that answer with a JSON envelope, and turns each outcome into
 * exactly one observer report on the UI thread. request registers a Call, then does the exchange
 * on a worker thread through BaseHttp.open and send and parses the answer with JsonUtils. finish
 * delivers the result. cancelHttpRequest can race the worker on the same Call; whichever reaches
 * finish first wins, because of the Call's mDone flag.
 */
package com.synono.sdk.openapi.base.open.http.api;

import android.os.Handler;
import android.os.Looper;

import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests to the SDK's servers, which answer {"code":0,"msg":"…","data":{…}}. Each request runs
 * on its own thread; its observer hears on the UI thread onSuccess with the data as a flat map, or
 * onFailure with the server's code and message (-1001 time-out, -1002 cancelled, -1000 no usable
 * answer), then onFinish.
 */
public class BaseApiManager {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Per instance, so a subclass can change it; each request reads it when its worker thread
     * opens the connection.
     */
    protected int mTimeOut = BaseHttp.TIME_OUT;

    /**
     * A copy-on-write list lets cancelHttpRequest iterate while worker threads remove finished
     * calls, without locking.
     */
    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    private static class Call {
        final String mUrl;
        final HttpResultObserver<Map<String, String>> mObserver;
        /**
         * Flips once, from whichever of the worker or cancel reaches finish first; every later
         * outcome for the call is dropped.
         */
        final AtomicBoolean mDone = new AtomicBoolean();
        /**
         * Written by the worker once open returns and read by cancel on another thread; it is null
         * until then.
         */
        volatile HttpURLConnection mConnection;

        Call(String url, HttpResultObserver<Map<String, String>> observer) {
            mUrl = url;
            mObserver = observer;
        }
    }

    /**
     * Hook for subclasses that add their common params; the callers apply it themselves.
     */
    public Map<String, String> assignBaseParams(Map<String, String> requestParam) {
        return requestParam;
    }

    public void createHttpGetObservable(String url, Map<String, String> params, Map<String, String> headers, HttpResultObserver<Map<String, String>> observer) {
        request("GET", url, params, headers, observer);
    }

    public void createHttpPostObservable(String url, Map<String, String> params, Map<String, String> headers, HttpResultObserver<Map<String, String>> observer) {
        request("POST", url, params, headers, observer);
    }

    /**
     * Every running request to this URL reports -1002 and is dropped.
     */
    public void cancelHttpRequest(String url) {
        for (Call call : mCalls) {
            if (call.mUrl.equals(url)) {
                // finish runs before disconnect, so the -1000 the worker hits when its connection
                // is cut arrives second and is dropped.
                finish(call, null, -1002, new IOException("request cancelled"));
                HttpURLConnection connection = call.mConnection;
                // A cancel that comes before open leaves no connection to cut; the worker still
                // runs the exchange, but its outcome is dropped.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void request(String method, String url, Map<String, String> params, Map<String, String> headers, HttpResultObserver<Map<String, String>> observer) {
        Call call = new Call(url, observer);
        mCalls.add(call);
        new Thread(() -> {
            try {
                call.mConnection = BaseHttp.open(method, url, params, headers, mTimeOut);
                String body = BaseHttp.send(call.mConnection, params);
                Map<String, String> answer = JsonUtils.getKeyMap(body);
                String code = answer.get("code");
                // An answer without a code, including a body that is not JSON, throws here and is
                // reported as -1000 by the catch below.
                if (code == null) {
                    throw new IOException("no code in answer: " + body);
                }
                if ("0".equals(code)) {
                    finish(call, JsonUtils.getKeyMap(answer.get("data")), 0, null);
                } else {
                    // A code such as "1003" reports onFailure(1003) with the server's msg. A code
                    // that is not a number throws NumberFormatException, which becomes -1000.
                    finish(call, null, Integer.parseInt(code), new Exception(answer.get("msg")));
                }
            } catch (SocketTimeoutException e) {
                finish(call, null, -1001, e);
            } catch (Exception e) {
                finish(call, null, -1000, e);
            }
        }, "jysdk-api").start();
    }

    /**
     * Hands the first outcome of a call to its observer on the UI thread; later ones are dropped.
     */
    private void finish(Call call, Map<String, String> data, int code, Throwable error) {
        // The atomic check makes the first caller the only one that removes and reports the call.
        if (!call.mDone.compareAndSet(false, true)) {
            return;
        }
        // Removed before the post, so a cancel arriving meanwhile no longer finds the call.
        mCalls.remove(call);
        sMainHandler.post(() -> {
            // Every failure path passes a non-null error, so a null error is what marks success.
            if (error == null) {
                call.mObserver.onSuccess(data);
            } else {
                call.mObserver.onFailure(code, error);
            }
            call.mObserver.onFinish();
        });
    }
}
