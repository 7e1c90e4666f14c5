package com.qq.e.dl.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.comm.plugin.image.XImageLoader;
import com.qq.e.comm.plugin.util.ScreenUtil;
import com.qq.e.dl.layout.LayoutTemplate;
import com.qq.e.dl.ui.EventListener;
import com.qq.e.dl.ui.event.ViewEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * STAND-IN for the GDT dynamic-layout engine's view: builds plain views from a template node (key
 * 1 view type, 2 children, 3/4 width/height in dp or -1 match / -2 wrap, 5-8 start/end/top/bottom
 * margins in dp, 13 gravity bits 1 top 2 bottom 4 start 8 end 16/32 centred across/down, 15
 * visibility 0 shown, 21 events, 91 image URL, 92 inline image data, which it does not decode and
 * shows as a plain dark block) and binds "${path}" values from the data. A view with a click event
 * (type 1) carries its id as its tag and reports the event.
 */
public class DynamicLayoutView {

    private final List<Consumer<JSONObject>> mBinders = new ArrayList<>();
    private final View mRoot;
    private EventListener mEventListener;

    public DynamicLayoutView(Context context, LayoutTemplate template) {
        mRoot = build(context, template.root);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void bindData(JSONObject data) {
        for (Consumer<JSONObject> binder : mBinders) {
            binder.accept(data);
        }
    }

    public View getRootView() {
        return mRoot;
    }

    private View build(Context context, JSONObject node) {
        final View view;
        String type = node.optString("1");
        if ("GDTDLFrameLayout".equals(type)) {
            FrameLayout frame = new FrameLayout(context);
            JSONArray children = node.optJSONArray("2");
            for (int i = 0; children != null && i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                frame.addView(build(context, child), params(context, child));
            }
            view = frame;
        } else if ("GDTDLSplashSkipView".equals(type)) {
            TextView skip = new TextView(context);
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(0x99000000);
            int across = ScreenUtil.dpToPx(context, 12);
            int down = ScreenUtil.dpToPx(context, 4);
            skip.setPadding(across, down, across, down);
            bind(node.optString("timeLeft"), ms -> skip.setText("跳过 " + (((Number) ms).longValue() + 999) / 1000));
            view = skip;
        } else {
            ImageView image = new ImageView(context);
            if (node.has("92")) {
                image.setBackgroundColor(0x99000000);
            }
            bind(node.optString("91"), url -> XImageLoader.getInstance().load(url.toString(), image));
            view = image;
        }
        bind(node.optString("15"),
                shown -> view.setVisibility(((Number) shown).intValue() == 0 ? View.VISIBLE : View.GONE));
        JSONArray events = node.optJSONArray("21");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event.optInt("22") == 1) {
                String id = event.optString("24");
                view.setTag(id);
                view.setOnClickListener(v -> {
                    if (mEventListener != null) {
                        mEventListener.onEvent(new ViewEvent(1, id));
                    }
                });
            }
        }
        return view;
    }

    private static FrameLayout.LayoutParams params(Context context, JSONObject node) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size(context, node.optInt("3", -2)),
                size(context, node.optInt("4", -2)));
        lp.setMarginStart(ScreenUtil.dpToPx(context, node.optInt("5")));
        lp.setMarginEnd(ScreenUtil.dpToPx(context, node.optInt("6")));
        lp.topMargin = ScreenUtil.dpToPx(context, node.optInt("7"));
        lp.bottomMargin = ScreenUtil.dpToPx(context, node.optInt("8"));
        int bits = node.optInt("13");
        int[] gravities = {Gravity.TOP, Gravity.BOTTOM, Gravity.START, Gravity.END,
                Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL};
        lp.gravity = 0;
        for (int i = 0; i < gravities.length; i++) {
            if ((bits & (1 << i)) != 0) {
                lp.gravity |= gravities[i];
            }
        }
        return lp;
    }

    private static int size(Context context, int value) {
        if (value < 0) {
            return value == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return ScreenUtil.dpToPx(context, value);
    }

    /**
     * A "${a.b}" value is looked up in the data at each bind; a missing one leaves the view as it
     * is.
     */
    private void bind(String expression, Consumer<Object> apply) {
        if (!expression.startsWith("${")) {
            return;
        }
        String[] path = expression.substring(2, expression.length() - 1).split("\\.");
        mBinders.add(data -> {
            Object value = data;
            for (String key : path) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
            }
            if (value != null) {
                apply.accept(value);
            }
        });
    }
}
