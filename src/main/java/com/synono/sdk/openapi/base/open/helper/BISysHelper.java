/*
 * Keeps the app's activation count and first activation time in SPUtils storage. On demand it
 * gathers them, together with app, device and game facts, into a fresh map. active should run
 * before getBIAppInfo, or create_time reads as "0".
 */
package com.synono.sdk.openapi.base.open.helper;

import android.content.Context;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;
import com.synono.sdk.openapi.union.ContextInitializer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's statistics (BI) side: the app's activations, and the app, device and game facts that
 * orders carry.
 */
public class BISysHelper {

    public volatile static BISysHelper helper;

    /**
     * A random UUID made once per instance. Since getInstance keeps a single instance, every call
     * in a process returns the same id, and a new process gets a new one.
     */
    private final String mTraceId = UUID.randomUUID().toString();

    public static BISysHelper getInstance() {
        if (helper == null) {
            synchronized (BISysHelper.class) {
                if (helper == null) {
                    helper = new BISysHelper();
                }
            }
        }
        return helper;
    }

    /**
     * Counts one activation per app start; the first one's time is the activation time.
     */
    public void active(Context context) {
        SPUtils sp = SPUtils.getInstance(context);
        // Reads the stored count and writes it back plus one; e.g. a stored 4 becomes 5, and a
        // missing entry reads as 0 and becomes 1.
        sp.putInt("jy_sdk_bi_active_num", sp.getInt("jy_sdk_bi_active_num", 0) + 1);
        // 0 doubles as "not yet set", so the time is written only on the first activation and
        // never moved later.
        if (sp.getLong("jy_sdk_bi_active_create_time", 0) == 0) {
            sp.putLong("jy_sdk_bi_active_create_time", TimeUtils.getTimeStamp());
        }
    }

    /**
     * This run's id, which ties its statistics together.
     */
    public String getTraceId() {
        return mTraceId;
    }

    /**
     * The facts as text, read now; never null. The game's fields are absent before its first
     * event.
     */
    public Map<String, Object> getBIAppInfo() {
        Context context = ContextInitializer.getContext();
        Map<String, Object> info = new HashMap<>();
        info.put("pid", SDKConfigHelper.getInstance().getSDKConfigValue("pid"));
        info.put("uuid", UUIDUtils.getUUID(context));
        // Before any active call, the stored default 0 is reported as "0".
        info.put("create_time", String.valueOf(SPUtils.getInstance(context).getLong("jy_sdk_bi_active_create_time", 0)));
        info.put("package_name", context.getPackageName());
        info.put("channel_code", JYSDK.getInstance().getChannel(context));
        info.put("system", "android");
        // Copies fields from the game info held at this moment, so a later update is seen only by
        // the next call. User and role numbers become text; e.g. level 12 becomes "12".
        JYGameInfo game = GameInfoHelper.getInstance().getGameInfo();
        if (game != null) {
            info.put("user_id", game.getUser_id());
            info.put("user_name", game.getUser_name());
            info.put("user_level", String.valueOf(game.getUser_level()));
            info.put("user_create_time", String.valueOf(game.getUser_create_time()));
            info.put("server_id", game.getServer_id());
            info.put("server_name", game.getServer_name());
            info.put("role_id", game.getRole_id());
            info.put("role_name", game.getRole_name());
            info.put("role_level", String.valueOf(game.getRole_level()));
            info.put("role_create_time", String.valueOf(game.getRole_create_time()));
            info.put("vip_level", String.valueOf(game.getVip_level()));
        }
        return info;
    }

    /**
     * Records one step of a payment (step 1 is the order; code 2001 made, 2002 refused).
     */
    public void sendPayLog(int payType, String orderId, String productName, double price, int step, int code, String msg) {
        // Only writes one info log line; nothing is stored or sent from here.
        LogUtils.i("[BI] pay type " + payType + " order " + orderId + " (" + productName + ", " + price
                + ") step " + step + ": " + code + " " + msg);
    }
}
