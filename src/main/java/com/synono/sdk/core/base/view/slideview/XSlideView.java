/*
 * Builds the slide menu's views: a full-screen frame with a translucent background and one white
 * panel inside it, which the menu's fragment is placed into through the panel's resource id. The
 * frame's click listener is the caller's outside-tap handler. The panel takes its own taps, so
 * only taps on the dimmed area reach onOutsideClick.
 */
package com.synono.sdk.core.base.view.slideview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * The slide menu: a dimmed full-screen layer with a panel on the left that holds the menu's
 * fragment (container id jy_sdk_slide_menu_container). A tap on the dimmed part closes it.
 */
public class XSlideView extends FrameLayout {

    public interface OnSlideViewStatusListener {
        void onSlideViewOpen();

        void onSlideViewClose();
    }

    public final FrameLayout mPanel;

    public XSlideView(Context context, OnClickListener onOutsideClick) {
        super(context);
        // ARGB with alpha 0x80 and black RGB, so the game behind shows through about half-dimmed.
        setBackgroundColor(0x80000000);
        setOnClickListener(onOutsideClick);
        mPanel = new FrameLayout(context);
        mPanel.setId(ResourcesUtils.getViewID(context, "jy_sdk_slide_menu_container"));
        mPanel.setBackgroundColor(Color.WHITE);
        // Without this, taps on the panel would fall through to the parent frame and run the
        // outside-tap handler.
        mPanel.setClickable(true);
        // The panel is 320dp wide and full height, pinned to the start edge, which is the left
        // side in left-to-right layouts.
        addView(mPanel, new LayoutParams(ConvertUtils.dp2px(context, 320), LayoutParams.MATCH_PARENT, Gravity.START));
    }
}
