/*
 * Extends WebView with a two-way call bridge between the page and native code. The constructor
 * adds a JavaScript interface. injectBridgeScript, run by BridgeWebViewClient after each page
 * load, installs the page-side object that uses it. Calls from the page arrive on JsInterface.send
 * and are routed on the UI thread to registered handlers or the default handler. Native calls
 * through callHandler keep their callbacks in mCallbacks until the page answers through
 * JsInterface.reply.
 */
package com.synono.sdk.openapi.base.open.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose page and native code call each other's named handlers.
 * Page → native: window.WebViewJavascriptBridge.callHandler(name, data, callback), carried by a
 * JavaScript interface. Native → page: callHandler here runs the page's handler registered with
 * window.WebViewJavascriptBridge.registerHandler(name, function (data, reply) {...}).
 */
public class BridgeWebView extends WebView {

    /**
     * The script reads the interface as window.JYBridgeNative, so this name must match the name
     * used by addJavascriptInterface.
     */
    static final String JS_INTERFACE_NAME = "JYBridgeNative";

    // The page side, put into each page by BridgeWebViewClient.onPageFinished.
    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + JS_INTERFACE_NAME + ",cbs={},hs={},seq=0;"
            + "function s(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js_'+(++seq);cbs[id]=cb;}n.send(name,s(data),id);},"
            + "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);},"
            + "_handle:function(name,data,id){var h=hs[name];if(h)h(data,function(r){n.reply(id,s(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    /**
     * Holds native callbacks by id until the page replies; an entry is removed only by reply.
     */
    private final Map<String, CallBackFunction> mCallbacks = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler mDefaultHandler = new DefaultHandler();
    /**
     * Counts native calls that want a reply, giving ids native_1, native_2 and so on, which stay
     * apart from the page's own js_ ids.
     */
    private int mCallbackSeq;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added in the constructor so the interface is already in place for the first page this
        // view loads.
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    /**
     * Runs the page's handler handlerName with data; its reply comes to function. Call it on the
     * UI thread after the page has loaded.
     */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        String callbackId = "";
        if (function != null) {
            // The second call with a callback gets id native_2. A call without one sends an empty
            // id, and the page then sends no reply.
            callbackId = "native_" + (++mCallbackSeq);
            mCallbacks.put(callbackId, function);
        }
        // JSONObject.quote turns each value into a JavaScript string literal. The leading window
        // check makes the call do nothing before the script is injected, in which case the stored
        // callback never fires.
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handle("
                + JSONObject.quote(handlerName) + "," + JSONObject.quote(data) + ","
                + JSONObject.quote(callbackId) + ")", null);
    }

    void injectBridgeScript() {
        // The script returns at once if the bridge object already exists, so repeated injection
        // into one page does nothing.
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    /**
     * Called by the page's script on a WebView thread; the work moves to the UI thread.
     */
    final class JsInterface {

        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            // Runs on a WebView thread, so the handler lookup and the handler itself are moved to
            // the UI thread.
            mMainHandler.post(() -> {
                BridgeHandler handler = mHandlers.get(handlerName);
                if (handler == null) {
                    handler = mDefaultHandler;
                }
                // setDefaultHandler may have set null; the call is then dropped, and the page's
                // callback never runs.
                if (handler == null) {
                    return;
                }
                handler.handler(data, response -> {
                    // An empty id means the page passed no callback, so the handler's response is
                    // discarded.
                    if (!TextUtils.isEmpty(callbackId)) {
                        evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
                                + "," + JSONObject.quote(response) + ")", null);
                    }
                });
            });
        }

        @JavascriptInterface
        public void reply(String callbackId, String data) {
            mMainHandler.post(() -> {
                // remove makes each callback fire at most once; an unknown or repeated id is
                // ignored.
                CallBackFunction function = mCallbacks.remove(callbackId);
                if (function != null) {
                    function.onCallBack(data);
                }
            });
        }
    }
}
