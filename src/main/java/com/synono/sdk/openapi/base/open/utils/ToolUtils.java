/*
 * Builds a URL query string from a map, URL-encoding every key and value as UTF-8.
 */
package com.synono.sdk.openapi.base.open.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ToolUtils {

    /**
     * key=value pairs joined by "&" in the map's order, each part URL-encoded; a null value is
     * sent empty.
     */
    public static String buildQuery(Map<String, ?> params) {
        // A null map gives "", as does an empty one because the loop never runs.
        if (params == null) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                Object value = entry.getValue();
                // URLEncoder turns spaces into + and reserved characters into %XX, so {"a b":
                // "x&y", "c": null} gives a+b=x%26y&c=; a null key is sent as the text null.
                query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this rethrow is not reached
            // in practice.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
