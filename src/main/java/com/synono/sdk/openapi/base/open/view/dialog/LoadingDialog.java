/*
 * A floating dialog that shows one message. showDialog updates the text and shows the dialog only
 * when it is not already showing, so repeated calls just change the message; removeDiaog closes it
 * only when it is open.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Activity;
import android.view.KeyEvent;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * "Loading…" box over the game. The back key is swallowed while it shows, until
 * removeOnBackPressedListener().
 */
public class LoadingDialog extends XBaseDialog {

    public LoadingDialog(Activity activity) {
        super(activity, ResourcesUtils.getStyleId(activity, "jy_sdk_transparent_isfloating_dialog"));
        setContentView(ResourcesUtils.getLayoutId(activity, "jy_sdk_loading_dialog_layout"));
        setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so back does not cancel the dialog.
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    public void showDialog(String msg) {
        setText("jy_sdk_loading_dialog_msgTv", msg);
        if (!isShowing()) {
            show();
        }
    }

    public void removeOnBackPressedListener() {
        setOnKeyListener(null);
    }

    public void removeDiaog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
