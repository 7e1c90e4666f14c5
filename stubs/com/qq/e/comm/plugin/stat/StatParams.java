package com.qq.e.comm.plugin.stat;

import com.qq.e.comm.plugin.model.BaseAdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the GDT SDK's values sent with a stat; it serves the dispatch code, whose bodies are
 * hidden, so it does not run here.
 */
public class StatParams {

    private final Map<String, Object> mValues = new HashMap<>();

    public StatParams(StatParams params) {
        mValues.putAll(params.mValues);
    }

    private StatParams() {
    }

    public static StatParams from(BaseAdInfo adInfo) {
        StatParams params = new StatParams();
        params.put("pos_id", adInfo.getPosId());
        return params;
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
