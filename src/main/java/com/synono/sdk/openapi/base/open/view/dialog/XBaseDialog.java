/*
 * Base of all SDK dialogs: it removes the window title and remembers the given context and an
 * Activity. That Activity is the given context when it is one, otherwise the game Activity from
 * JYSDK. Views are looked up by resource name through bindingView. A lazily created LoadingDialog
 * over that Activity serves showProgressDialog and removeProgressDialog.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * Plain SDK dialog without a title bar; views are found by their id names.
 */
public class XBaseDialog extends Dialog {

    public Activity mActivity;
    public Context mContext;
    public LoadingDialog mProgressDialog;

    public XBaseDialog(Context context) {
        this(context, 0);
    }

    public XBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mActivity = context instanceof Activity ? (Activity) context : JYSDK.getInstance().getContextActivity();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The view with that id name, or null when there is none or no content has been set yet.
     */
    public View bindingView(String idName) {
        // An id of 0 means the name matched no view resource.
        int id = ResourcesUtils.getViewID(getContext(), idName);
        // Asking the window before its content exists would build the decor too early.
        if (id == 0 || getWindow() == null || getWindow().peekDecorView() == null) {
            return null;
        }
        return findViewById(id);
    }

    public void setText(String idName, CharSequence text) {
        View view = bindingView(idName);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void showProgressDialog(String msg) {
        if (mActivity == null) {
            // Without an Activity there is nothing to show the loading box over, so the call does
            // nothing.
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(mActivity);
        }
        mProgressDialog.showDialog(msg);
    }

    public void removeProgressDialog() {
        if (mProgressDialog != null) {
            // The back key is let through again before the box closes; dropping the reference
            // makes the next showProgressDialog create a new box.
            mProgressDialog.removeOnBackPressedListener();
            mProgressDialog.removeDiaog();
            mProgressDialog = null;
        }
    }
}
