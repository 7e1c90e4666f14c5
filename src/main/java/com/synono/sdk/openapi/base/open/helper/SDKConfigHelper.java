/*
 * Lazily built singleton that takes the "game" entry from the inherited jyConfigMap, parses it as
 * JSON into key/value pairs, and answers lookups from that copy. The copy is filled once in the
 * constructor, so values added to jyConfigMap later are not picked up by an existing instance.
 */
package com.synono.sdk.openapi.base.open.helper;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.union.JyConfigBase;

import java.util.Map;

public class SDKConfigHelper extends JyConfigBase {

    public volatile static SDKConfigHelper helper;

    public final Map<String, String> sdkConfigMap = new ArrayMap<>();

    public SDKConfigHelper() {
        // A missing or empty jyConfigMap, or a game entry that parses to null or to no pairs,
        // leaves the map empty.
        if (jyConfigMap != null && !jyConfigMap.isEmpty()) {
            String gameConfig = jyConfigMap.get("game");
            Map<String, String> map = JsonUtils.getKeyMap(gameConfig);
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (sdkConfigMap != null) {
                        sdkConfigMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    public static SDKConfigHelper getInstance() {
        if (helper == null) {
            synchronized (SDKConfigHelper.class) {
                if (helper == null) {
                    helper = new SDKConfigHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Returns "" when the map is empty or the key is empty, but null for a key that is not
     * present.
     */
    public final String getSDKConfigValue(String key) {
        if (sdkConfigMap != null && !sdkConfigMap.isEmpty() && !TextUtils.isEmpty(key)) {
            return sdkConfigMap.get(key);
        }
        return "";
    }

}
