/*
 * Shows a web page in a full-screen BaseDialog that has no presenter. The Builder copies the title
 * and URL onto the dialog before it is first shown, so initViewLayout, which runs during the first
 * show, can put the title in the top bar. show loads the URL after the base show, because only
 * then has creation found the WebView. The back key and back icon step back through the page
 * history before closing.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * A page (user agreement, privacy policy) under a top bar with its title and a close icon.
 */
public class WebViewDialog extends BaseDialog<IBaseContract.IPresenter<?>> {

    private String mTitle, mUrl;
    private WebView mWebView;

    private WebViewDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void initViewLayout() {
        setContentView(ResourcesUtils.getLayoutId(getContext(), "jy_sdk_web_view_dialog_layout"));
        // Set after setContentView so the window fills the screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showTopBarTitle(true, mTitle);
        showTopBarCloseBtn(true);
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initViewById() {
        mWebView = (WebView) bindingView("jy_sdk_web_view_dialog_webView");
        if (mWebView != null) {
            // Links open inside the dialog, not in a browser.
            mWebView.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public void adapterViewToScreen(Activity activity) {
    }

    @Override
    public void onBackPressedClick() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show, so reopening the dialog reloads the page; nothing loads when the URL
        // is null or empty or the layout has no WebView.
        if (mWebView != null && !isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private String mTitle, mUrl;

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public WebViewDialog build() {
            WebViewDialog dialog = new WebViewDialog(mActivity);
            // Written straight onto the dialog's fields, which initViewLayout reads on the first
            // show.
            dialog.mTitle = mTitle;
            dialog.mUrl = mUrl;
            return dialog;
        }
    }
}
