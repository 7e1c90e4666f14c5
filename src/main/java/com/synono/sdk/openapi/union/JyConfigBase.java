/*
 * Loads jy_sdk_config.json from the app's assets on each construction, using the context kept by
 * ContextInitializer, and parses it with JsonUtils.getKeyMap. Without a kept context it only logs
 * and leaves the map null.
 */
package com.synono.sdk.openapi.union;

import android.content.Context;

import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads the SDK's config file from assets. Its top-level entries ("game", "channel") are kept as
 * JSON text in jyConfigMap; a missing file leaves the map null, a bad one empty.
 */
public class JyConfigBase {

    public static final String CONFIG_FILE = "jy_sdk_config.json";

    public Map<String, String> jyConfigMap;

    public JyConfigBase() {
        Context context = ContextInitializer.getContext();
        if (context == null) {
            LogUtils.e("读取配置失败：SDK 尚未启动");
            return;
        }
        // try-with-resources closes the asset stream on both the success and the failure path.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1, so the whole file is buffered
            // before it is decoded as UTF-8.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            jyConfigMap = JsonUtils.getKeyMap(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtils.e("读取配置文件 " + CONFIG_FILE + " 失败：" + e.getMessage());
        }
    }
}
