/*
 * View ids and layouts are looked up by name at run time through ResourcesUtils, so each helper
 * takes a string id name. A helper silently skips the call when no such view exists or the view
 * has the wrong type. One LoadingDialog at a time is kept for showLoading and hideLoading, which
 * pair up around long work.
 */
package com.synono.sdk.openapi.base.open.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.contract.IBaseContract;
import com.synono.sdk.openapi.base.open.presenter.IBasePresenter;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.BaseDialog;
import com.synono.sdk.openapi.base.open.view.dialog.LoadingDialog;

/**
 * Base of the SDK's MVP pages. onCreateView inflates the layout named by initViewLayout(), then
 * runs initPresenter (the presenter gets this page as its view), initViewById and initListener.
 * The view helpers look only inside this page's own view and do nothing before it exists.
 */
public abstract class BaseFragment<P extends IBaseContract.IPresenter> extends Fragment implements IBaseContract.IView {

    /**
     * Assigned by the subclass inside initPresenter; it stays null if that hook does not assign
     * it.
     */
    public P mPresenter;
    private View mRootView;
    /**
     * Created lazily by showLoading and dropped by hideLoading, so at most one dialog is held per
     * page.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * The process-wide context; works before the page is attached (in a constructor too).
     */
    public static Context getBaseContext() {
        return BaseDialog.getBaseContext();
    }

    public static Activity getContextActivity() {
        return BaseDialog.getContextActivity();
    }

    /**
     * @return the layout's name
     */
    public abstract String initViewLayout();

    public abstract void initPresenter();

    public abstract void initViewById();

    public abstract void initListener();

    public abstract void adapterViewToScreen(Activity activity);

    public abstract void onBackPressedClick();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; the platform adds the returned view itself.
        mRootView = inflater.inflate(ResourcesUtils.getLayoutId(inflater.getContext(), initViewLayout()), container, false);
        initPresenter();
        // Only presenters extending IBasePresenter get this page as mView; any other presenter
        // type is left without a view reference.
        if (mPresenter instanceof IBasePresenter) {
            ((IBasePresenter) mPresenter).mView = this;
        }
        // Runs after the presenter is wired, so views found here may be handed to it, and the
        // listeners set next may call it.
        initViewById();
        initListener();
        return mRootView;
    }

    public View bindingView(String idName) {
        int id = ResourcesUtils.getViewID(getBaseContext(), idName);
        // Returns null before onCreateView has run and whenever the name maps to id 0, so callers
        // never search with that id.
        return mRootView == null || id == 0 ? null : mRootView.findViewById(id);
    }

    /**
     * Returns the view so the caller can keep working on it; null means nothing was changed.
     */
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

    public void setText(String idName, CharSequence text) {
        View view = bindingView(idName);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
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

    public void setBackground(String idName, int drawableResId) {
        View view = bindingView(idName);
        if (view != null) {
            view.setBackgroundResource(drawableResId);
        }
    }

    public void setImageResource(String idName, int drawableResId) {
        View view = bindingView(idName);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableResId);
        }
    }

    public void copyStr(String label, String text) {
        // Uses the process-wide context, so copying works even while the page is detached; with no
        // clipboard service the call does nothing.
        ClipboardManager clipboard = (ClipboardManager) getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    @Override
    public void showLoading() {
        // Falls back to the activity that BaseDialog.getContextActivity returns when this page is
        // not attached. With neither, no dialog is shown and a later hideLoading has nothing to
        // remove.
        Activity activity = getActivity() != null ? getActivity() : getContextActivity();
        if (activity == null) {
            return;
        }
        // Reused while it exists, so repeated calls without hideLoading show the same dialog again
        // instead of stacking new ones. Its text is read from the jy_sdk_loading_tip string on
        // every call.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(activity);
        }
        mLoadingDialog.showDialog(ResourcesUtils.getStringFromResources(activity, "jy_sdk_loading_tip"));
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.removeDiaog();
            // Cleared so the next showLoading builds a fresh dialog on whatever activity is
            // current then; calling hideLoading twice does nothing the second time.
            mLoadingDialog = null;
        }
    }
}
