/*
 * Flattens one level of a JSON object into a HashMap of strings, catching every parse failure so
 * callers always get a map back.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * The top-level keys of a JSON object, each value as text: nested objects and arrays come back
     * as their JSON, numbers and booleans as their string form, null as null. Null or bad input
     * gives an empty map, never null.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> getKeyMap(String json) {
        Map<String, V> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            // Malformed text throws here before any entry is added, so bad input leaves the map
            // empty rather than partly filled.
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                // Every value stored is a String or null, so V works only as String or a
                // supertype; any other V compiles but fails with a ClassCastException where the
                // caller reads it.
                map.put(key, (V) (value == null || value == JSONObject.NULL ? null : value.toString()));
            }
        } catch (Exception e) {
            LogUtils.e("JSON 解析失败：" + e.getMessage());
        }
        return map;
    }
}
