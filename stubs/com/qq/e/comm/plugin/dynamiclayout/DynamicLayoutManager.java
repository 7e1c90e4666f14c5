package com.qq.e.comm.plugin.dynamiclayout;

import android.content.Context;

import com.qq.e.dl.layout.LayoutTemplate;
import com.qq.e.dl.ui.view.DynamicLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the GDT SDK's dynamic-layout entry: parses a template ({"name": root node}) and
 * builds its views.
 */
public class DynamicLayoutManager {

    private static volatile DynamicLayoutManager sInstance;

    public final TemplateParser templateParser = new TemplateParser();

    public static DynamicLayoutManager getInstance() {
        if (sInstance == null) {
            synchronized (DynamicLayoutManager.class) {
                if (sInstance == null) {
                    sInstance = new DynamicLayoutManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null without a template; data, when given, is bound at once.
     */
    public DynamicLayoutView createView(Context context, LayoutTemplate template, JSONObject data) {
        if (template == null) {
            return null;
        }
        DynamicLayoutView view = new DynamicLayoutView(context, template);
        if (data != null) {
            view.bindData(data);
        }
        return view;
    }

    public static class TemplateParser {

        /**
         * Null when the text is not a template.
         */
        public LayoutTemplate parse(String json) {
            try {
                JSONObject named = new JSONObject(json);
                return new LayoutTemplate(named.getJSONObject(named.keys().next()));
            } catch (JSONException | RuntimeException e) {
                return null;
            }
        }
    }
}
