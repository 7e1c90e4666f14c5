/*
 * Builds one input row from an inflated layout and keeps its clear icon, password toggle and
 * right-hand text button in step with the EditText. A private TextWatcher calls updateClearIv
 * after every edit, and setClearIvIsActive runs the same check. The result is that the clear icon
 * shows only when it is active and the field holds text. Character and length limits are stored in
 * mDigits and mMaxLength, and applyFilters rebuilds them into one filter array whenever either
 * setter runs. Callers attach one TextWatcher of their own at a time through
 * setTextWatcherListener, alongside the private one.
 */
package com.synono.sdk.openapi.base.open.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An input row: the EditText, a clear icon (shown while there is text), a show/hide-password
 * icon and a text button on the right (hidden until setRightTvVisibility).
 */
public class InputEditView extends LinearLayout {

    private final EditText mEditText;
    private final ImageView mClearIv;
    private final ImageView mTransformationIv;
    private final TextView mRightTv;

    private String mDigits;
    /**
     * -1 means no length limit; applyFilters adds a LengthFilter only for a value of 0 or more.
     */
    private int mMaxLength = -1;
    private boolean mClearIvIsActive = true;
    /**
     * The caller's watcher, kept so that the next setTextWatcherListener call can remove it before
     * adding the new one.
     */
    private TextWatcher mTextWatcher;

    public InputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with this as parent and attach set to true puts the layout's views directly
        // under this LinearLayout, so the findViewById calls below search this row.
        LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "jy_sdk_input_edit_view_layout"), this, true);
        mEditText = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_input_edit_view_editEt"));
        mClearIv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_input_edit_view_clearIv"));
        mTransformationIv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_input_edit_view_transformationIv"));
        mRightTv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_input_edit_view_rightTv"));

        // Clearing the text fires afterTextChanged, which hides the icon again through
        // updateClearIv.
        mClearIv.setOnClickListener(v -> mEditText.setText(""));
        // Selected = the password is shown in plain text.
        mTransformationIv.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            mEditText.setTransformationMethod(v.isSelected()
                    ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Moves the cursor to the end after the transformation changes, so typing continues
            // after the existing text.
            mEditText.setSelection(mEditText.length());
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIv();
            }
        });
        // Sets the icon for the starting text, which is empty unless the layout gives the EditText
        // some, so the icon normally starts hidden.
        updateClearIv();
    }

    private void updateClearIv() {
        mClearIv.setVisibility(mClearIvIsActive && mEditText.length() > 0 ? VISIBLE : GONE);
    }

    // Digits and max length are input filters, so a later setEditTextInputType keeps them.
    private void applyFilters() {
        List<InputFilter> filters = new ArrayList<>();
        if (mDigits != null) {
            // Keeps only the characters found in mDigits; with digits "0123", a paste of "1a2"
            // keeps "12", length 2 against 3, so "12" replaces the paste.
            filters.add((source, start, end, dest, dstart, dend) -> {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (mDigits.indexOf(source.charAt(i)) >= 0) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null accepts the source unchanged, so text is replaced only when some
                // character was dropped.
                return kept.length() == end - start ? null : kept;
            });
        }
        if (mMaxLength >= 0) {
            filters.add(new InputFilter.LengthFilter(mMaxLength));
        }
        // setFilters replaces the whole array, so both limits are rebuilt together here and
        // neither setter drops the other's filter.
        mEditText.setFilters(filters.toArray(new InputFilter[0]));
    }

    public void setEditTextDigits(String digits) {
        mDigits = digits;
        applyFilters();
    }

    public void setEditTextMaxLength(int maxLength) {
        mMaxLength = maxLength;
        applyFilters();
    }

    public void setEditTextHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setEditTextTextSize(float size) {
        mEditText.setTextSize(size);
    }

    public void setEditTextInputType(int type) {
        mEditText.setInputType(type);
        // Resets the toggle to unselected, the state the click handler pairs with hidden text.
        mTransformationIv.setSelected(false);
    }

    public void setEditTextTextColor(int color) {
        mEditText.setTextColor(color);
    }

    public void setRightTvText(String text) {
        mRightTv.setText(text);
    }

    public void setRightTvTextColor(int color) {
        mRightTv.setTextColor(color);
    }

    public void setRightTvTextSize(float size) {
        mRightTv.setTextSize(size);
    }

    public void setRightTvVisibility(int visibility) {
        mRightTv.setVisibility(visibility);
    }

    public void setRightTvOnClickListener(View.OnClickListener listener) {
        mRightTv.setOnClickListener(listener);
    }

    public void setTextWatcherListener(TextWatcher watcher) {
        if (mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = watcher;
        // The private watcher that drives the clear icon stays attached; only the caller's
        // previous watcher is swapped out.
        mEditText.addTextChangedListener(watcher);
    }

    public void setClearIvIsActive(boolean isActive) {
        mClearIvIsActive = isActive;
        updateClearIv();
    }

    public void setTransformationIvIsActive(boolean isActive) {
        mTransformationIv.setVisibility(isActive ? VISIBLE : GONE);
    }

    public void requestEditTextFocus() {
        mEditText.requestFocus();
    }

    public void clearEditTextFocus() {
        mEditText.clearFocus();
    }

    public String getEditTextString() {
        return mEditText.getText().toString();
    }

    public void setEditTextString(String text) {
        mEditText.setText(text);
        // Puts the cursor after the new text.
        mEditText.setSelection(mEditText.length());
    }

    public EditText getEditTextView() {
        return mEditText;
    }

    public TextView getRightTvView() {
        return mRightTv;
    }
}
