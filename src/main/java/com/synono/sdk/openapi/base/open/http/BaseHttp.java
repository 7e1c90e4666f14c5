/*
 * Sends plain HTTP requests in three steps that callers must use in order. open builds a
 * connection: GET params go into the query string, while other methods are set up for a form body.
 * send writes that body and reads the answer, and post runs both on a worker thread, reporting
 * back on the UI thread. Every URL first passes through resolveUrl, which can point all traffic at
 * the host named by a system property.
 */
package com.synono.sdk.openapi.base.open.http;

import android.os.Handler;
import android.os.Looper;

import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.ToolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP on the platform's HttpURLConnection. Every request goes through {@link #resolveUrl}.
 */
public class BaseHttp {

    /**
     * The one server setting: a system property holding scheme, host and port (for example
     * http://127.0.0.1:40123) that every request of the SDK is sent to, keeping its path and query.
     */
    public static final String SERVER_SETTING = "jysdk.server";

    /**
     * Fifteen seconds, in milliseconds, used by open as both the connect and the read time-out.
     */
    public static final int TIME_OUT = 15 * 1000;

    /**
     * Bound to the main looper, so every callback that post queues here runs on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface DataCallBack {
        void requestFailure(int code, String msg);

        void requestNoConnect(String code, String type, String msg);

        void requestSuccess(String json);
    }

    /**
     * The URL with its scheme, host and port replaced by the server setting when that is set.
     */
    public static String resolveUrl(String url) {
        // The property is read on every request, so a change applies from the next call on.
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            return server.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            LogUtils.e("bad url: " + url);
            // The bad URL is returned unchanged, so the new URL call in open then throws
            // MalformedURLException, an IOException, and post reports it through requestNoConnect.
            return url;
        }
    }

    /**
     * Posts the params as a form on a background thread; the answer comes on the UI thread:
     * requestSuccess with the body of a 200 answer, requestFailure with any other HTTP status,
     * requestNoConnect when no answer came.
     */
    public static void post(String url, Map<String, String> params, Map<String, String> headers, DataCallBack callBack) {
        new Thread(() -> {
            Runnable result;
            try {
                // open and send both take the params: open only sets POST up for a body, and send
                // writes it.
                HttpURLConnection connection = open("POST", url, params, headers, TIME_OUT);
                String body = send(connection, params);
                // Asked after send, so this reuses the status send already waited for.
                int status = connection.getResponseCode();
                result = status == HttpURLConnection.HTTP_OK
                        ? () -> callBack.requestSuccess(body)
                        : () -> callBack.requestFailure(status, body);
            } catch (IOException e) {
                // Every IOException, time-outs and bad URLs included, becomes code "-1000" with
                // the exception's class name as the type. String.valueOf turns a null message into
                // the text "null".
                result = () -> callBack.requestNoConnect("-1000", e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
            }
            // Exactly one runnable is queued for each request that ends in a status or an
            // IOException.
            sMainHandler.post(result);
        }, "jysdk-http").start();
    }

    /**
     * A request not yet sent: GET carries the params in the query, other methods as a form body
     * that {@link #send} writes.
     */
    public static HttpURLConnection open(String method, String url, Map<String, String> params, Map<String, String> headers, int timeOut) throws IOException {
        // Only the exact upper-case "GET" counts, so every other method string gets a form body.
        boolean isGet = "GET".equals(method);
        if (isGet && params != null && !params.isEmpty()) {
            // Appends with & when the URL already has a query: a URL ending in ?a=1 plus params
            // gives ?a=1& followed by the encoded params.
            url += (url.contains("?") ? "&" : "?") + ToolUtils.buildQuery(params);
        }
        // resolveUrl runs after the query is added, and getFile carries it over, so GET params
        // survive the host swap.
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(timeOut);
        connection.setReadTimeout(timeOut);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Non-GET requests are always marked as a form with output on, even without params; send
        // uses getDoOutput to decide whether to write.
        if (!isGet) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        return connection;
    }

    /**
     * Sends the request and gives the answer's body, whatever its HTTP status.
     */
    public static String send(HttpURLConnection connection, Map<String, String> params) throws IOException {
        if (connection.getDoOutput()) {
            try (OutputStream out = connection.getOutputStream()) {
                // The body is the same encoding buildQuery gives the GET query string, sent as
                // UTF-8 bytes.
                out.write(ToolUtils.buildQuery(params).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above are read from the error stream, so a failing status still yields
        // its body instead of throwing. getErrorStream may return null, which the check below
        // handles by returning an empty string.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = input.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
        }
        // Decoded as UTF-8 whatever charset the server declares.
        return body.toString("UTF-8");
    }
}
