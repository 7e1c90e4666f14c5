package com.synono.sdk.stub;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the SDK's purchase server, part of {@link StubServer}. Each pre_orders request makes
 * a new order and answers what its way of paying needs: WeChat's prepay fields (type 1), Alipay's
 * order info (2), an Alipay QR code (6) or a WeChat H5 page (7). The request carries no token, so
 * the player is judged by the age it carries, which the account server gives at login: 0 while it
 * holds no ID number for the player (1104, real-name needed), and a minor may pay only within the
 * per-payment limits (1105).
 */
class Orders {

    static final String PATH = "/api/v1/purchase/pre_orders";

    private final AtomicLong mNextNo = new AtomicLong(System.currentTimeMillis());

    void register(StubServer server) {
        server.route(PATH, this::preOrder);
    }

    private Map<String, Object> preOrder(Map<String, String> p, Map<String, String> h) throws StubServer.Refusal {
        double amount = toNumber(p.get("amount"));
        if (!(amount > 0)) {
            throw new StubServer.Refusal(1001, "订单金额错误");
        }
        int age = (int) toNumber(p.get("user_age"));
        if (age <= 0) {
            throw new StubServer.Refusal(1104, "根据国家规定，充值前请先完成实名认证");
        }
        if (age < 8 || age < 16 && amount > 50 || age < 18 && amount > 100) {
            throw new StubServer.Refusal(1105, "根据国家防沉迷规定，您本次充值的金额超出了未成年人的限额");
        }
        String tradeNo = "JY" + mNextNo.incrementAndGet();
        Map<String, Object> data = new HashMap<>();
        switch (String.valueOf(p.get("type"))) {
            case "1":
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                data.put("partnerid", "1900000109");
                data.put("prepayid", "wx" + tradeNo);
                data.put("noncestr", nonce);
                data.put("timestamp", timestamp);
                data.put("package", "Sign=WXPay");
                data.put("sign", sign("wx" + tradeNo + nonce + timestamp));
                break;
            case "2":
                Map<String, Object> order = new HashMap<>();
                order.put("out_trade_no", tradeNo);
                order.put("total_amount", p.get("amount"));
                order.put("subject", p.get("body"));
                String bizContent = new JSONObject(order).toString();
                data.put("orderInfo", "app_id=2021000000000001&method=alipay.trade.app.pay&biz_content="
                        + URLEncoder.encode(bizContent, StandardCharsets.UTF_8) + "&sign=" + sign(bizContent));
                break;
            case "6":
                Map<String, Object> precreate = new HashMap<>();
                precreate.put("code", "10000");
                precreate.put("out_trade_no", tradeNo);
                precreate.put("qr_code", "https://qr.alipay.com/" + tradeNo);
                data.put("alipay_trade_precreate_response", precreate);
                break;
            case "7":
                data.put("h5_url", "http://" + h.get("host") + "/pay/wx/h5?prepay_id=wx" + tradeNo);
                break;
            default:
                throw new StubServer.Refusal(1001, "不支持的支付方式");
        }
        return data;
    }

    private static double toNumber(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The server's signature of the fields: an MD5-based digest, as hex.
     */
    private static String sign(String fields) {
        return UUID.nameUUIDFromBytes(fields.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
