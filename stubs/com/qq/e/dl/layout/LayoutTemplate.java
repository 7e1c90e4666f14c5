package com.qq.e.dl.layout;

import org.json.JSONObject;

/**
 * STAND-IN for the GDT dynamic-layout engine's parsed template: its root node.
 */
public class LayoutTemplate {

    public final JSONObject root;

    public LayoutTemplate(JSONObject root) {
        this.root = root;
    }
}
