package com.synono.sdk.stub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * STAND-IN for the SDK's account server, part of {@link StubServer}: accounts with passwords,
 * temporary ids, one-time SMS codes (each printed, so a person can type it), tokens, and the
 * real-name records that answer 1069 for a player under 18.
 */
class Accounts {

    static final String PATH = "/api/v2/";

    static class Account {
        String userId;
        String password;
        String mobile;
        String avatar;
        String nickname;
        boolean visitor;
        String idNumber;
        int realNameAuthStatus;
        String wxOpenId;
        String wxUnionId;
        String qqOpenId;
        String qqUnionId;
    }

    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mVisitors = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String> mTempIds = new HashMap<>();
    private final Map<String, Boolean> mVerifiedForReset = new HashMap<>();
    private final Random mRandom = new Random();
    private int mNextId = 10000001;

    void register(StubServer server) {
        server.route(PATH + "account/temp_account", (p, h) -> tempAccount())
                .route(PATH + "account/info", (p, h) -> info(h))
                .route(PATH + "verification_codes", (p, h) -> sendCode(p))
                .route(PATH + "verification_codes/check_code", (p, h) -> checkCode(p))
                .route(PATH + "account/edit_password", (p, h) -> editPassword(p))
                .route(PATH + "account/account_login", (p, h) -> accountLogin(p))
                .route(PATH + "account/mobile_login", (p, h) -> mobileLogin(p))
                .route(PATH + "account/mobile_register", (p, h) -> mobileRegister(p));
    }

    private synchronized Map<String, Object> tempAccount() {
        String userId = String.valueOf(mNextId++);
        mTempIds.put(userId, userId);
        Map<String, Object> data = new HashMap<>();
        data.put("user_id", userId);
        return data;
    }

    /**
     * The user behind the request's bearer token; 1003 when the token is unknown.
     */
    synchronized Account byToken(Map<String, String> headers) throws StubServer.Refusal {
        String auth = headers.get("authorization");
        String userId = auth == null ? null : mTokens.get(auth.replaceFirst("^Bearer ", ""));
        if (userId == null) {
            throw new StubServer.Refusal(1003, "登录已失效，请重新登录");
        }
        return mAccounts.get(userId);
    }

    private synchronized Map<String, Object> info(Map<String, String> headers) throws StubServer.Refusal {
        return login(byToken(headers));
    }

    private synchronized Map<String, Object> sendCode(Map<String, String> p) throws StubServer.Refusal {
        String mobile = p.get("mobile");
        String purpose = p.get("purpose");
        if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
            throw new StubServer.Refusal(1010, "手机号格式错误");
        }
        boolean registered = byMobile(mobile) != null;
        if (registered && ("1".equals(purpose) || "3".equals(purpose))) {
            throw new StubServer.Refusal(1011, "该手机号已被注册");
        }
        if (!registered && "4".equals(purpose)) {
            throw new StubServer.Refusal(1012, "该手机号未注册");
        }
        String code = String.format(Locale.US, "%04d", mRandom.nextInt(10000));
        mCodes.put(purpose + ":" + mobile, code);
        System.out.println("[server] SMS code for " + mobile + " (purpose " + purpose + "): " + code);
        return new HashMap<>();
    }

    /**
     * Uses up the code sent to the mobile for that purpose; 1013 when it does not match.
     */
    synchronized void useCode(String purpose, String mobile, String code) throws StubServer.Refusal {
        String sent = mCodes.get(purpose + ":" + mobile);
        if (sent == null || !sent.equals(code)) {
            throw new StubServer.Refusal(1013, "验证码错误");
        }
        mCodes.remove(purpose + ":" + mobile);
    }

    private synchronized Map<String, Object> checkCode(Map<String, String> p) throws StubServer.Refusal {
        useCode(p.get("purpose"), p.get("mobile"), p.get("code"));
        mVerifiedForReset.put(p.get("mobile"), true);
        return new HashMap<>();
    }

    private synchronized Map<String, Object> editPassword(Map<String, String> p) throws StubServer.Refusal {
        Account account = byMobile(p.get("mobile"));
        if (account == null || mVerifiedForReset.remove(p.get("mobile")) == null) {
            throw new StubServer.Refusal(1014, "请先验证手机号");
        }
        account.password = required(p, "password", "请输入密码");
        return new HashMap<>();
    }

    private synchronized Map<String, Object> accountLogin(Map<String, String> p) throws StubServer.Refusal {
        String type = String.valueOf(p.get("type"));
        switch (type) {
            case "2":
            case "3":
                return login(third("2".equals(type), required(p, "open_id", "授权信息缺失"), p));
            case "4":
                return login(checkPassword(mAccounts.get(p.get("user_id")), p.get("password")));
            case "5":
                return login(checkPassword(byMobile(p.get("mobile")), p.get("password")));
            case "6":
                return login(visitor(p));
            default:
                throw new StubServer.Refusal(1001, "不支持的登录方式");
        }
    }

    private synchronized Map<String, Object> mobileLogin(Map<String, String> p) throws StubServer.Refusal {
        useCode("2", p.get("mobile"), p.get("code"));
        Account account = byMobile(p.get("mobile"));
        if (account == null) {
            account = create(false);
            account.mobile = p.get("mobile");
        }
        return login(account);
    }

    private synchronized Map<String, Object> mobileRegister(Map<String, String> p) throws StubServer.Refusal {
        if (byMobile(p.get("mobile")) != null) {
            throw new StubServer.Refusal(1011, "该手机号已被注册");
        }
        useCode("3", p.get("mobile"), p.get("code"));
        Account account = create(false);
        account.mobile = p.get("mobile");
        account.password = required(p, "password", "请输入密码");
        return login(account);
    }

    private Account checkPassword(Account account, String password) throws StubServer.Refusal {
        if (account == null || account.password == null || !account.password.equals(password)) {
            throw new StubServer.Refusal(1004, "账号或密码错误");
        }
        return account;
    }

    /**
     * Quick register with an issued temporary id and a password, or the device's visitor account.
     */
    private Account visitor(Map<String, String> p) throws StubServer.Refusal {
        String userId = p.get("user_id");
        if (userId == null || userId.isEmpty()) {
            String uuid = required(p, "uuid", "设备标识缺失");
            Account account = mAccounts.get(mVisitors.get(uuid));
            if (account == null) {
                account = create(true);
                mVisitors.put(uuid, account.userId);
            }
            return account;
        }
        if (mAccounts.containsKey(userId)) {
            return checkPassword(mAccounts.get(userId), p.get("password"));
        }
        if (mTempIds.remove(userId) == null) {
            throw new StubServer.Refusal(1015, "临时账号无效，请重新获取");
        }
        Account account = new Account();
        account.userId = userId;
        account.visitor = true;
        account.password = required(p, "password", "请输入密码");
        mAccounts.put(userId, account);
        return account;
    }

    Account byThird(boolean wx, String openId) {
        for (Account a : mAccounts.values()) {
            if (openId.equals(wx ? a.wxOpenId : a.qqOpenId)) {
                return a;
            }
        }
        return null;
    }

    private Account third(boolean wx, String openId, Map<String, String> p) {
        if (byThird(wx, openId) != null) {
            return byThird(wx, openId);
        }
        Account account = create(false);
        bindThird(account, wx, openId, p);
        return account;
    }

    void bindThird(Account account, boolean wx, String openId, Map<String, String> p) {
        if (wx) {
            account.wxOpenId = openId;
            account.wxUnionId = p.get("union_id");
        } else {
            account.qqOpenId = openId;
            account.qqUnionId = p.get("union_id");
        }
        account.nickname = p.get("nickname");
        account.avatar = p.get("avatar");
    }

    Account byMobile(String mobile) {
        for (Account a : mAccounts.values()) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account create(boolean visitor) {
        Account account = new Account();
        account.userId = String.valueOf(mNextId++);
        account.visitor = visitor;
        mAccounts.put(account.userId, account);
        return account;
    }

    private static String required(Map<String, String> p, String key, String msg) throws StubServer.Refusal {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new StubServer.Refusal(1001, msg);
        }
        return value;
    }

    /**
     * A new token for the account and its data; 1069 for a player whose ID number says under 18.
     */
    private Map<String, Object> login(Account account) throws StubServer.Refusal {
        if (ageOf(account.idNumber) >= 0 && ageOf(account.idNumber) < 18) {
            throw new StubServer.Refusal(1069, "根据国家防沉迷规定，未成年人当前时段无法进入游戏");
        }
        String token = UUID.randomUUID().toString();
        mTokens.values().remove(account.userId);
        mTokens.put(token, account.userId);
        return data(account, token);
    }

    static Map<String, Object> data(Account account, String token) {
        Map<String, Object> data = new HashMap<>();
        data.put("user_id", account.userId);
        data.put("token", token);
        data.put("mobile", account.mobile);
        data.put("avatar", account.avatar);
        data.put("is_visitor", account.visitor ? 1 : 0);
        data.put("real_name_auth_status", account.realNameAuthStatus);
        data.put("age", Math.max(ageOf(account.idNumber), 0));
        data.put("wx_open_id", account.wxOpenId);
        data.put("wx_union_id", account.wxUnionId);
        data.put("qq_open_id", account.qqOpenId);
        data.put("qq_union_id", account.qqUnionId);
        return data;
    }

    /**
     * The age the 15- or 18-digit ID number gives today, or -1 without a readable one.
     */
    static int ageOf(String idNumber) {
        try {
            String birth = idNumber.length() == 18 ? idNumber.substring(6, 14) : "19" + idNumber.substring(6, 12);
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(birth));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
        } catch (Exception e) {
            return -1;
        }
    }
}
