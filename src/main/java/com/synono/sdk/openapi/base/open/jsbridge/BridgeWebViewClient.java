/*
 * Hooks page loading so the bridge script is injected into the BridgeWebView after every finished
 * load.
 */
package com.synono.sdk.openapi.base.open.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Puts the bridge's script into every page once it has loaded. The bridge does not use
 * shouldOverrideUrlLoading, so subclasses may override it freely.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every finished load, reloads included, because each load starts a new window
        // without the bridge object.
        if (mWebView != null) {
            mWebView.injectBridgeScript();
        }
    }
}
