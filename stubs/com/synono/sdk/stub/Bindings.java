/*
 * Serves mobile, WeChat and QQ binding, real-name submission and a WeChat code exchange, each
 * added to a StubServer by path. The three account handlers lock the shared Accounts object, find
 * the caller from the request headers, refuse on conflicts, change the account, and answer its
 * data with the bearer token. wxLogin locks this object instead and refuses any code it has
 * already seen.
 */
package com.synono.sdk.stub;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the SDK's binding, real-name and WeChat code exchange endpoints, part of
 * {@link StubServer}, on the accounts of {@link Accounts}.
 */
class Bindings {

    private final Accounts mAccounts;
    private final Map<String, String> mUsedWXCodes = new HashMap<>();

    Bindings(Accounts accounts) {
        mAccounts = accounts;
    }

    void register(StubServer server) {
        server.route(Accounts.PATH + "account/mobile_binding", this::bindMobile)
                .route(Accounts.PATH + "account/wechat_binding", (p, h) -> bindThird(true, p, h))
                .route(Accounts.PATH + "account/qq_binding", (p, h) -> bindThird(false, p, h))
                .route(Accounts.PATH + "fcm/commit", this::realName)
                .route("/api/v1/android/users/wxlogin", (p, h) -> wxLogin(p));
    }

    private Map<String, Object> bindMobile(Map<String, String> p, Map<String, String> h) throws StubServer.Refusal {
        synchronized (mAccounts) {
            Accounts.Account account = mAccounts.byToken(h);
            Accounts.Account owner = mAccounts.byMobile(p.get("mobile"));
            if (owner != null && owner != account) {
                throw new StubServer.Refusal(1011, "该手机号已被注册");
            }
            mAccounts.useCode(p.get("purpose"), p.get("mobile"), p.get("code"));
            account.mobile = p.get("mobile");
            return Accounts.data(account, token(h));
        }
    }

    private Map<String, Object> bindThird(boolean wx, Map<String, String> p, Map<String, String> h) throws StubServer.Refusal {
        synchronized (mAccounts) {
            Accounts.Account account = mAccounts.byToken(h);
            String openId = p.get("open_id");
            if (openId == null || openId.isEmpty()) {
                throw new StubServer.Refusal(1001, "授权信息缺失");
            }
            if (mAccounts.byThird(wx, openId) != null && mAccounts.byThird(wx, openId) != account) {
                throw new StubServer.Refusal(1016, wx ? "该微信已绑定其他账号" : "该QQ已绑定其他账号");
            }
            mAccounts.bindThird(account, wx, openId, p);
            return Accounts.data(account, token(h));
        }
    }

    /**
     * Records the name and ID number: a valid one passes (3), a bad one fails (2) and is refused;
     * a player under 18 is recorded and answered with 1069.
     */
    private Map<String, Object> realName(Map<String, String> p, Map<String, String> h) throws StubServer.Refusal {
        synchronized (mAccounts) {
            Accounts.Account account = mAccounts.byToken(h);
            String name = p.get("name");
            String idNumber = p.get("id_number");
            int age = Accounts.ageOf(idNumber);
            if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}") || idNumber == null
                    || !idNumber.matches("\\d{15}|\\d{17}[\\dXx]") || age < 0) {
                account.realNameAuthStatus = 2;
                throw new StubServer.Refusal(1070, "实名认证失败，请核对姓名和身份证号");
            }
            account.idNumber = idNumber;
            account.realNameAuthStatus = 3;
            if (age < 18) {
                throw new StubServer.Refusal(1069, "根据国家防沉迷规定，未成年人当前时段无法进入游戏");
            }
            return Accounts.data(account, token(h));
        }
    }

    /**
     * The WeChat user behind a login code; each code works once.
     */
    private synchronized Map<String, Object> wxLogin(Map<String, String> p) throws StubServer.Refusal {
        String code = p.get("token");
        if (p.get("appid") == null || p.get("appid").isEmpty()) {
            throw new StubServer.Refusal(1001, "appid 缺失");
        }
        if (code == null || code.isEmpty() || mUsedWXCodes.put(code, code) != null) {
            throw new StubServer.Refusal(1017, "微信授权码无效");
        }
        Map<String, Object> data = new HashMap<>();
        data.put("openid", "wx-open-" + code);
        data.put("unionid", "wx-union-" + code);
        data.put("nickname", "微信用户" + code);
        data.put("headimgurl", "");
        data.put("sex", "0");
        data.put("country", "CN");
        data.put("province", "");
        data.put("city", "");
        return data;
    }

    private static String token(Map<String, String> h) {
        return h.get("authorization").replaceFirst("^Bearer ", "");
    }
}
