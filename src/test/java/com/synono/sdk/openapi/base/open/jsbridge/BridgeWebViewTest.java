package com.synono.sdk.openapi.base.open.jsbridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Robolectric's WebView runs no JavaScript: the page's side is played by calling the
// JavaScript interface as the injected script does, and by reading the script the bridge runs.
@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

    @Test
    public void pageAndNativeCallEachOthersHandlersWithoutUrlLoading() {
        BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication(), null);
        ShadowWebView shadow = shadowOf(webView);
        webView.setWebViewClient(new BridgeWebViewClient(webView));
        shadow.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl("about:blank");
        ShadowLooper.idleMainLooper();
        assertTrue(shadow.getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));

        // page → native, a registered handler and then an unknown one (the default handler)
        webView.registerHandler("getOrderInfo", (data, function) -> function.onCallBack("order of " + data));
        BridgeWebView.JsInterface page = (BridgeWebView.JsInterface) shadow.getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME);
        page.send("getOrderInfo", "u1", "js_1");
        ShadowLooper.idleMainLooper();
        assertEquals("WebViewJavascriptBridge._reply(\"js_1\",\"order of u1\")", shadow.getLastEvaluatedJavascript());
        page.send("nobody", "x", "js_2");
        ShadowLooper.idleMainLooper();
        assertEquals("WebViewJavascriptBridge._reply(\"js_2\",\"\")", shadow.getLastEvaluatedJavascript());

        // native → page, and the page's reply
        List<String> replies = new ArrayList<>();
        webView.callHandler("dismissAlertDialogCallback", "flag\"1", replies::add);
        Matcher call = Pattern.compile("_handle\\(\"dismissAlertDialogCallback\",\"flag\\\\\"1\",\"(\\w+)\"\\)")
                .matcher(shadow.getLastEvaluatedJavascript());
        assertTrue(shadow.getLastEvaluatedJavascript(), call.find());
        page.reply(call.group(1), "done");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("done"), replies);
    }
}
