/*
 * Builds a message dialog from a Builder's settings in one go, at construction, so build() returns
 * a dialog whose title, message and buttons are already filled. The title view is hidden when no
 * title was given, and the message takes the chosen gravity and line spacing. Each of the two
 * buttons gets its text, its visibility and a click handler that closes the dialog before calling
 * the caller's listener.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * A message with up to two buttons; a button closes the dialog, then runs its click. Not
 * cancelable unless the caller makes it so after show().
 */
public class ConfirmDialog extends XBaseDialog {

    private ConfirmDialog(Builder builder) {
        super(builder.mContext, builder.mThemeResId);
        // Content is set before any lookup, since bindingView finds nothing until the window has
        // content.
        setContentView(ResourcesUtils.getLayoutId(builder.mContext, "jy_sdk_confirm_dialog_layout"));
        setCancelable(false);
        setText("jy_sdk_confirm_dialog_titleTv", builder.mTitle);
        View title = bindingView("jy_sdk_confirm_dialog_titleTv");
        if (title != null && TextUtils.isEmpty(builder.mTitle)) {
            title.setVisibility(View.GONE);
        }
        setText("jy_sdk_confirm_dialog_msgTv", builder.mMsg);
        View msg = bindingView("jy_sdk_confirm_dialog_msgTv");
        if (msg instanceof TextView) {
            ((TextView) msg).setGravity(builder.mMsgGravity);
            ((TextView) msg).setLineSpacing(builder.mLineSpacingAdd, builder.mLineSpacingMult);
        }
        initButton("jy_sdk_confirm_dialog_cancelBtn", builder.mCancelText, builder.mCancelVisible, builder.mCancelClick);
        initButton("jy_sdk_confirm_dialog_confirmBtn", builder.mConfirmText, builder.mConfirmVisible, builder.mConfirmClick);
    }

    private void initButton(String idName, String text, int visibility, View.OnClickListener click) {
        View button = bindingView(idName);
        // When the layout has no such button, its text, visibility and listener are dropped.
        if (button == null) {
            return;
        }
        setText(idName, text);
        button.setVisibility(visibility);
        button.setOnClickListener(v -> {
            // Dismissing first lets the listener open another dialog without this one still
            // showing; with a null listener the click only closes.
            dismiss();
            if (click != null) {
                click.onClick(v);
            }
        });
    }

    public static class Builder {

        private final Context mContext;
        private final int mThemeResId;
        private String mTitle, mMsg, mConfirmText, mCancelText;
        private float mLineSpacingAdd = 0f, mLineSpacingMult = 1f;
        /**
         * The message is centered unless setMsgGravity says otherwise, and both buttons start
         * visible.
         */
        private int mMsgGravity = Gravity.CENTER;
        private int mCancelVisible = View.VISIBLE, mConfirmVisible = View.VISIBLE;
        private View.OnClickListener mConfirmClick, mCancelClick;

        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * @param themeResId a dialog style, 0 for the default one
         */
        public Builder(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMsg(String msg) {
            mMsg = msg;
            return this;
        }

        public Builder setMsgLineSpacing(float add, float mult) {
            mLineSpacingAdd = add;
            mLineSpacingMult = mult;
            return this;
        }

        public Builder setMsgGravity(int gravity) {
            mMsgGravity = gravity;
            return this;
        }

        public Builder setConfirmText(String text) {
            mConfirmText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            mCancelText = text;
            return this;
        }

        public Builder setConfirmButtonVisible(int visibility) {
            mConfirmVisible = visibility;
            return this;
        }

        public Builder setCancelButtonVisible(int visibility) {
            mCancelVisible = visibility;
            return this;
        }

        public Builder setConfirmClick(View.OnClickListener listener) {
            mConfirmClick = listener;
            return this;
        }

        public Builder setCancelCilck(View.OnClickListener listener) {
            mCancelClick = listener;
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }
    }
}
