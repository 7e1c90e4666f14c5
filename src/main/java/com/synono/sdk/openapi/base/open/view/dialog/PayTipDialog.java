/*
 * Keeps one pay-tip dialog at a time in mInstance, created lazily for the game Activity held by
 * JYSDK. Both buttons and the back key go through select, which closes the dialog and calls the
 * listener. dismiss clears mInstance, so the next getInstance builds a new dialog for whatever
 * Activity is current then.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.content.Context;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * Asks whether to give up an unfinished payment. Either button (or the back key, which means
 * "continue") closes it and tells the listener.
 */
public class PayTipDialog extends XBaseDialog {

    public static volatile PayTipDialog mInstance;
    /**
     * One listener per dialog; addPayTipSelectListener replaces the previous one and returns the
     * dialog for chaining.
     */
    private PayTipSelectListener mListener;

    public static PayTipDialog getInstance() {
        if (mInstance == null) {
            synchronized (PayTipDialog.class) {
                if (mInstance == null) {
                    mInstance = new PayTipDialog(JYSDK.getInstance().getContextActivity());
                }
            }
        }
        return mInstance;
    }

    private PayTipDialog(Context context) {
        super(context, ResourcesUtils.getStyleId(context, "jy_sdk_isfloating_dialog"));
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_pay_tip_dialog_layout"));
        setCanceledOnTouchOutside(false);
        bindingView("jy_sdk_pay_tip_dialog_continueBtn").setOnClickListener(v -> select(false));
        bindingView("jy_sdk_pay_tip_dialog_cancelBtn").setOnClickListener(v -> select(true));
    }

    public PayTipDialog addPayTipSelectListener(PayTipSelectListener listener) {
        mListener = listener;
        return this;
    }

    private void select(boolean cancelPay) {
        PayTipSelectListener listener = mListener;
        // The dialog is closed and mInstance cleared before the listener runs, so a listener that
        // calls getInstance gets a fresh dialog.
        dismiss();
        if (listener == null) {
            return;
        }
        if (cancelPay) {
            listener.onCancelPay();
        } else {
            listener.onContinuePay();
        }
    }

    @Override
    public void onBackPressed() {
        select(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the instance here means every way of closing, not only select, makes the next
        // getInstance build anew.
        mInstance = null;
    }

    public interface PayTipSelectListener {

        void onContinuePay();

        void onCancelPay();
    }
}
