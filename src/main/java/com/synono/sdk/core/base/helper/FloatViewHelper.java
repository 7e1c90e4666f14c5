/*
 * Keeps one float button, a 48dp square TextView, at the left edge and vertical centre of the game
 * Activity's decor view. A tap asks ResultCallback to open the slide menu. The listener passed
 * along removes the button when the menu opens and asks ResultCallback to show it again when the
 * menu closes. isDestroyed decides whether a new button may be made, so repeated showFloat calls
 * never stack buttons.
 */
package com.synono.sdk.core.base.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synono.sdk.core.base.call.ResultCallback;
import com.synono.sdk.core.base.view.slideview.XSlideView;
import com.synono.sdk.openapi.base.open.utils.ConvertUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * The float button shown over the game after login; a tap opens the account center's slide
 * menu, which hides the button while it is open.
 */
public class FloatViewHelper {

    private static volatile FloatViewHelper instance;

    private TextView mFloatView;

    public static FloatViewHelper getInstance() {
        if (instance == null) {
            synchronized (FloatViewHelper.class) {
                if (instance == null) {
                    instance = new FloatViewHelper();
                }
            }
        }
        return instance;
    }

    /**
     * True when no float button is on screen (none shown, or its Activity is gone).
     */
    public boolean isDestroyed() {
        // The cast holds because showFloat always builds the view with an Activity. A button whose
        // Activity has been destroyed counts as gone.
        return mFloatView == null || ((Activity) mFloatView.getContext()).isDestroyed();
    }

    public void showFloat(final Activity activity) {
        // Returns early when a live button is already shown. A button left behind by a destroyed
        // Activity is simply replaced.
        if (activity == null || activity.isFinishing() || !isDestroyed()) {
            return;
        }
        // 48dp is turned into pixels for this screen; it is used as both the width and the height.
        int size = ConvertUtils.dp2px(activity, 48);
        mFloatView = new TextView(activity);
        mFloatView.setId(ResourcesUtils.getViewID(activity, "jy_sdk_float_view"));
        mFloatView.setBackgroundResource(ResourcesUtils.getDrawableId(activity, "jy_sdk_float_view_bg"));
        mFloatView.setText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_float_view_text"));
        mFloatView.setTextColor(Color.WHITE);
        mFloatView.setGravity(Gravity.CENTER);
        // The open and close callbacks keep the button and the menu from being on screen together.
        mFloatView.setOnClickListener(v -> ResultCallback.getInstance().showSlideView(activity, new XSlideView.OnSlideViewStatusListener() {
            @Override
            public void onSlideViewOpen() {
                closeFloat(activity);
            }

            @Override
            public void onSlideViewClose() {
                ResultCallback.getInstance().showFloatView();
            }
        }));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mFloatView,
                new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void closeFloat(Activity activity) {
        // The parent check makes this a no-op when the button was never added or is already
        // removed.
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
        // Clearing the field makes isDestroyed true, which lets the next showFloat build a new
        // button.
        mFloatView = null;
    }
}
