/*
 * A drop-down view whose head shows the selected entry and whose ListView, under the head, opens
 * and closes on a tap. mSelectedPosition is kept in step with selections and deletes, which are
 * reported back from XSpinnerListAdapter. showList redraws the head text, sizes the list to its
 * row count (capped by setMaxFixItemCount) and sets the open state. addDatas should come after
 * setMaxFixItemCount, since it is the call that sizes the list.
 */
package com.synono.sdk.core.base.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.adapter.XSpinnerListAdapter;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down: the selected entry with an arrow; a tap opens the list of entries below it.
 * The list works on the caller's own List, so a delete removes the entry there too.
 */
public class XSpinnerView extends LinearLayout {

    // Height of one row of jy_sdk_xspinner_item_layout.
    private static final float ITEM_HEIGHT_DP = 40;

    private final TextView mContentTv;
    private final ListView mListView;
    private final XSpinnerListAdapter mAdapter;
    /**
     * The same List object is given to the adapter, so both always see the same entries.
     */
    private List<String> mDatas = new ArrayList<>();
    /**
     * Index into mDatas of the entry shown in the head.
     */
    private int mSelectedPosition;
    /**
     * Zero or less means no cap, so the list grows with every entry.
     */
    private float mMaxFixItemCount;
    private XSpinnerListAdapter.OnSpinnerItemSelectedListener mSelectedListener;
    private XSpinnerListAdapter.OnDeleteItemClickListener mDeleteListener;

    public XSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(ResourcesUtils.getLayoutId(context, "jy_sdk_xspinner_view_layout"), this, true);
        mContentTv = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_xspinner_view_contentTv"));
        mListView = findViewById(ResourcesUtils.getViewID(context, "jy_sdk_xspinner_view_listView"));
        mAdapter = new XSpinnerListAdapter(context);
        mListView.setAdapter(mAdapter);

        findViewById(ResourcesUtils.getViewID(context, "jy_sdk_xspinner_view_headRl"))
                .setOnClickListener(v -> showList(mListView.getVisibility() != VISIBLE));
        mAdapter.setOnSpinnerItemSelectedListener((view, position, content) -> {
            mSelectedPosition = position;
            // Closing the list also puts the new selection's text in the head before the caller is
            // told.
            showList(false);
            if (mSelectedListener != null) {
                mSelectedListener.onSpinnerItemSelected(view, position, content);
            }
        });
        mAdapter.setOnDeleteItemClickListener((position, content, dataSize) -> {
            // Like LoginByRecordsDialog: deleting the selected entry selects the first one,
            // a delete above it moves its index up with it.
            if (position == mSelectedPosition) {
                mSelectedPosition = 0;
            } else if (position < mSelectedPosition) {
                mSelectedPosition--;
            }
            // The list stays open after a delete only if it was open and entries remain. For
            // example, with entry 3 selected, deleting entry 1 makes the index 2, which is the
            // same entry.
            showList(dataSize > 0 && mListView.getVisibility() == VISIBLE);
            if (mDeleteListener != null) {
                mDeleteListener.onSpinnerDeleteClick(position, content, dataSize);
            }
        });
    }

    private void showList(boolean show) {
        int size = mDatas.size();
        // The index is clamped to the last entry, so a stale index never throws, and the head is
        // empty when there are no entries.
        mContentTv.setText(size == 0 ? "" : mDatas.get(Math.min(mSelectedPosition, size - 1)));
        // With a cap of 3.5 and six entries, 3.5 rows of 40dp give a 140dp list. With two entries,
        // two rows are used.
        float rows = mMaxFixItemCount > 0 ? Math.min(size, mMaxFixItemCount) : size;
        mListView.getLayoutParams().height = (int) (rows * ConvertUtils.dp2px(getContext(), ITEM_HEIGHT_DP));
        mListView.setVisibility(show ? VISIBLE : GONE);
        mListView.requestLayout();
        // Marks the view and its children selected while the list is open, so selector drawables
        // in the layout can show that state.
        setSelected(show);
    }

    /**
     * The list's height stops at this many rows (a fraction shows that it scrolls).
     */
    public XSpinnerView setMaxFixItemCount(float count) {
        mMaxFixItemCount = count;
        return this;
    }

    public XSpinnerView addDatas(List<String> datas) {
        // A null list becomes a new empty list, so showList and the adapter never get null.
        mDatas = datas == null ? new ArrayList<>() : datas;
        mAdapter.setDatas(mDatas);
        // A selection past the end of the new list falls back to the first entry.
        if (mSelectedPosition >= mDatas.size()) {
            mSelectedPosition = 0;
        }
        // Starts closed, with the head showing the selected entry's text.
        showList(false);
        return this;
    }

    public XSpinnerView showItemDeleteView(boolean show) {
        // Only the adapter's delete setting is changed; the list is not redrawn here.
        mAdapter.setShowDelete(show);
        return this;
    }

    public XSpinnerView addSpinnerItemSelectedListener(XSpinnerListAdapter.OnSpinnerItemSelectedListener listener) {
        mSelectedListener = listener;
        return this;
    }

    public XSpinnerView addDeleteItemClickListener(XSpinnerListAdapter.OnDeleteItemClickListener listener) {
        mDeleteListener = listener;
        return this;
    }
}
