/*
 * Shows a tip that real-name auth was not approved, and restarts auth when the tip closes.
 * getInstance lazily builds one shared dialog. Its constructor loads the layout, highlights the
 * not-approved phrase inside the message, and wires the confirm button and the dismiss listener.
 * Confirm, back or any other dismissal clears the shared instance and then, through the dismiss
 * listener, passes mUserInfo to JYBridge to start auth again.
 */
package com.synono.sdk.core.account.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;

import com.synono.sdk.core.base.bridge.JYBridge;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.view.dialog.XBaseDialog;

public class RealNameAuthFailureTipDialog extends XBaseDialog implements View.OnClickListener {

    /**
     * Shared instance, reset to null in dismiss so the next getInstance builds a new dialog. It is
     * volatile for the unlocked first check.
     */
    public volatile static RealNameAuthFailureTipDialog mInstance;
    public Button jy_sdk_real_name_auth_failure_tip_confirmBtn;
    public UserInfo mUserInfo;

    public RealNameAuthFailureTipDialog(Context context) {
        super(context);
        initView(context);
        initListener();
    }

    /**
     * Restarts real-name auth once the tip dialog is dismissed.
     */
    private void startRealNameAuth(DialogInterface dialog) {
        // Runs on every dismissal, so closing the tip always starts auth again, using the user set
        // at that moment.
        JYBridge.getInstance().realNameAuth(mUserInfo);
    }

    public static RealNameAuthFailureTipDialog getInstance(Context context) {
        if (mInstance == null) {
            synchronized (RealNameAuthFailureTipDialog.class) {
                if (mInstance == null) {
                    mInstance = new RealNameAuthFailureTipDialog(context);
                }
            }
        }
        return mInstance;
    }

    private void initListener() {
        // Guarded because findViewById returns null if the layout has no view with that id.
        if (jy_sdk_real_name_auth_failure_tip_confirmBtn != null) {
            jy_sdk_real_name_auth_failure_tip_confirmBtn.setOnClickListener(this);
        }
        // Registered after initView, so the button lookup above has already run.
        this.setOnDismissListener((dialog) -> startRealNameAuth(dialog));
    }

    private void initView(Context context) {
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_real_name_auth_failure_tip_dialog_layout"));
        jy_sdk_real_name_auth_failure_tip_confirmBtn = (Button) findViewById(ResourcesUtils.getViewID(context, "jy_sdk_real_name_auth_failure_tip_confirmBtn"));
        String key = ResourcesUtils.getStringFromResources(context, "jy_sdk_real_name_auth_not_approved");
        String format = ResourcesUtils.getStringFromResources(context, "jy_sdk_real_name_auth_audit_failure");
        // The not-approved text is inserted into the audit-failure template, and the spans below
        // find it again inside the result.
        String msg = String.format(format, key);
        // Highlight the "not approved" part of the message
        int start = msg.indexOf(key);
        // The span covers the first occurrence of key: a key of 3 characters found at index 5
        // gives start 5 and end 8.
        int end = start + key.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
        int colorId = context.getResources().getColor(ResourcesUtils.getColorId(context, "jy_sdk_color_da8000"));
        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The highlighted part is both recolored and drawn at 1.2 times the surrounding text size.
        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText("jy_sdk_real_name_auth_failure_tip_msgTv", spannableStringBuilder);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The instance is cleared after the base dismiss, so a getInstance call made while auth
        // restarts builds a fresh tip.
        mInstance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view wired to this handler, so any click closes the tip
        // and restarts auth.
        dismiss();
    }

    /**
     * Call before the tip closes, since the dismiss listener reads this field; returns this for
     * chaining.
     */
    public RealNameAuthFailureTipDialog setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
        return this;
    }
}
