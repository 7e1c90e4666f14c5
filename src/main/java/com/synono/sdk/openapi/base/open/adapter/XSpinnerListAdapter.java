/*
 * Backs a drop-down list with a list of strings. getView inflates a row or reuses one, fills in
 * its text, and sets two click handlers that capture the row's position and text. setDatas and
 * setShowDelete both refresh the list at once. The listeners may be set at any time, because each
 * click reads the current field.
 */
package com.synono.sdk.openapi.base.open.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an XSpinnerView's drop-down list: a text and, when shown, a delete icon. Deleting
 * removes the row from the list handed to setDatas itself.
 */
public class XSpinnerListAdapter extends BaseAdapter {

    public interface OnSpinnerItemSelectedListener {
        void onSpinnerItemSelected(View view, int position, String content);
    }

    public interface OnDeleteItemClickListener {
        /**
         * dataSize is the count left after the row was removed, so 0 means the list is now empty.
         */
        void onSpinnerDeleteClick(int position, String content, int dataSize);
    }

    private final Context mContext;
    private List<String> mDatas = new ArrayList<>();
    private boolean mShowDelete;
    private OnSpinnerItemSelectedListener mSelectedListener;
    private OnDeleteItemClickListener mDeleteListener;

    public XSpinnerListAdapter(Context context) {
        mContext = context;
    }

    public void setDatas(List<String> datas) {
        // A null list becomes a fresh empty one, so getCount and getView never have to check for
        // null; a non-null list is kept as passed.
        mDatas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    public void setShowDelete(boolean showDelete) {
        mShowDelete = showDelete;
        notifyDataSetChanged();
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the listeners and delete visibility of its old position, so
        // every step below overwrites them for the new position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutId(mContext, "jy_sdk_xspinner_item_layout"), parent, false);
        String content = mDatas.get(position);
        ((TextView) view.findViewById(ResourcesUtils.getViewID(mContext, "jy_sdk_xspinner_item_contentTv"))).setText(content);
        view.setOnClickListener(v -> {
            if (mSelectedListener != null) {
                mSelectedListener.onSpinnerItemSelected(v, position, content);
            }
        });
        View deleteIv = view.findViewById(ResourcesUtils.getViewID(mContext, "jy_sdk_xspinner_item_deleteIv"));
        deleteIv.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
        deleteIv.setOnClickListener(v -> {
            // The row leaves the caller's list before the listener runs. For example, deleting
            // position 1 of three rows leaves two and reports dataSize 2.
            mDatas.remove(position);
            notifyDataSetChanged();
            if (mDeleteListener != null) {
                mDeleteListener.onSpinnerDeleteClick(position, content, mDatas.size());
            }
        });
        return view;
    }
}
