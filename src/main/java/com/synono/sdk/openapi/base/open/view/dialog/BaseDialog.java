/*
 * Gives the SDK's MVP dialogs one creation sequence and shared helpers that work on views looked
 * up by id name. onCreate first lets the subclass set its content and then wires the top bar's
 * back and close icons. Next it creates the presenter and hands it this dialog as its view. Only
 * after that are views and listeners set up, so initViewById and initListener can already use
 * mPresenter. The helpers all go through bindingView and do nothing when the named view is
 * missing.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.union.ContextInitializer;

/**
 * Base of the SDK's MVP dialogs. The hooks run once, when the dialog is created (first show):
 * initViewLayout, initPresenter (the presenter then gets this dialog as its view), initViewById,
 * initListener. The back key and the top bar's back icon call onBackPressedClick(); the top bar's
 * close icon dismisses unless setTopBarCloseListener says otherwise.
 */
public abstract class BaseDialog<P extends IBaseContract.IPresenter> extends XBaseDialog implements IBaseContract.IView {

    private static final String TOP_BAR_TITLE = "jy_sdk_top_bar_titleTv";
    private static final String TOP_BAR_BACK = "jy_sdk_top_bar_backIv";
    private static final String TOP_BAR_CLOSE = "jy_sdk_top_bar_closeIv";

    /**
     * Set by the subclass in initPresenter; null until the dialog is first created.
     */
    public P mPresenter;

    public BaseDialog(Context context) {
        super(context);
        // Touching outside does not close the dialog; only the back key, the back icon or the
        // close icon do.
        setCanceledOnTouchOutside(false);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The game Activity the SDK shows over (null before the game hands one over).
     */
    public static Activity getContextActivity() {
        return JYSDK.getInstance().getContextActivity();
    }

    /**
     * The process-wide context, usable before any view or fragment is attached.
     */
    public static Context getBaseContext() {
        Context context = ContextInitializer.getContext();
        // Falls back to the game Activity when no context was kept at startup, and returns null
        // when neither exists.
        return context != null ? context : getContextActivity();
    }

    public abstract void initViewLayout();

    public abstract void initPresenter();

    public abstract void initViewById();

    public abstract void initListener();

    public abstract void adapterViewToScreen(Activity activity);

    public abstract void onBackPressedClick();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: bindingView returns null until content exists, so the top bar wiring
        // below would otherwise find nothing.
        initViewLayout();
        bindingViewListener(TOP_BAR_BACK, v -> onBackPressedClick());
        // Installed before initListener, so a subclass can replace this default by calling
        // setTopBarCloseListener there.
        setTopBarCloseListener(v -> dismiss());
        initPresenter();
        // Only IBasePresenter has the mView field; other presenter types get no view from here.
        if (mPresenter instanceof IBasePresenter) {
            ((IBasePresenter) mPresenter).mView = this;
        }
        initViewById();
        initListener();
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key to the same handler as the top bar's back icon instead of
        // the default cancel.
        onBackPressedClick();
    }

    public View activeViewVisible(String idName, int visibility) {
        View view = bindingView(idName);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return view;
    }

    public void bindingViewListener(String idName, View.OnClickListener listener) {
        View view = bindingView(idName);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * The text of a TextView (or EditText), "" when there is no such view.
     */
    public String getText(String idName) {
        View view = bindingView(idName);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    public void setTextColor(String idName, int color) {
        View view = bindingView(idName);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public void setViewEnabled(String idName, boolean enabled) {
        View view = bindingView(idName);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void clearFocus(String idName) {
        View view = bindingView(idName);
        if (view != null) {
            view.clearFocus();
        }
    }

    public void showTopBarTitle(boolean show, CharSequence title) {
        activeViewVisible(TOP_BAR_TITLE, show ? View.VISIBLE : View.GONE);
        setText(TOP_BAR_TITLE, title);
    }

    public void showTopBarCloseBtn(boolean show) {
        activeViewVisible(TOP_BAR_CLOSE, show ? View.VISIBLE : View.GONE);
    }

    public void showTopBarBackBtn(boolean show) {
        activeViewVisible(TOP_BAR_BACK, show ? View.VISIBLE : View.GONE);
    }

    public void setTopBarCloseListener(View.OnClickListener listener) {
        bindingViewListener(TOP_BAR_CLOSE, listener);
    }

    /**
     * Null and "" both count as empty.
     */
    public boolean isEmpty(String content) {
        return TextUtils.isEmpty(content);
    }

    public void copyStr(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Skips copying when the clipboard service is unavailable.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    @Override
    public void showLoading() {
        // The loading text is a string resource looked up by name; the box opens over mActivity,
        // and nothing shows when there is no Activity.
        showProgressDialog(ResourcesUtils.getStringFromResources(getContext(), "jy_sdk_loading_tip"));
    }

    @Override
    public void hideLoading() {
        removeProgressDialog();
    }
}
