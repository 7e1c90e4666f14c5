/*
 * Lazily built singleton that takes the "channel" entry from the inherited jyConfigMap, parses it
 * as JSON into key/value pairs, and answers lookups from its own copy. The copy is filled once in
 * the constructor, so later changes to jyConfigMap are not seen by an instance that already
 * exists.
 */
package com.synono.sdk.openapi.base.open.helper;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.union.JyConfigBase;

import java.util.Map;

public class SDKChannelConfigHelper extends JyConfigBase {

    public volatile static SDKChannelConfigHelper helper;

    public final Map<String, String> sdkChannelConfigMap = new ArrayMap<>();

    public SDKChannelConfigHelper() {
        // A missing or empty jyConfigMap, or a channel entry that parses to null or to no pairs,
        // leaves the map empty.
        if (jyConfigMap != null && !jyConfigMap.isEmpty()) {
            String channelConfig = jyConfigMap.get("channel");
            Map<String, String> map = JsonUtils.getKeyMap(channelConfig);
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (sdkChannelConfigMap != null) {
                        sdkChannelConfigMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    public static SDKChannelConfigHelper getInstance() {
        if (helper == null) {
            synchronized (SDKChannelConfigHelper.class) {
                if (helper == null) {
                    helper = new SDKChannelConfigHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Returns "" when the map is empty or the key is empty, but null for a non-empty key the map
     * lacks.
     */
    public final String getSDKChannelConfigValue(String key) {
        if (sdkChannelConfigMap != null && !sdkChannelConfigMap.isEmpty() && !TextUtils.isEmpty(key)) {
            return sdkChannelConfigMap.get(key);
        }
        return "";
    }

}
