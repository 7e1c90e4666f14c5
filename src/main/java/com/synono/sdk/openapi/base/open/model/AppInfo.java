/*
 * Turns the flat string map of the config's game entry into typed, immutable app switches. Flags
 * accept "1" or any casing of "true". Numbers are parsed leniently, with 0 for anything
 * unreadable, and plain strings are kept as given, with missing keys left null.
 */
package com.synono.sdk.openapi.base.open.model;

import java.util.Map;

/**
 * The app's switches, read from the "game" entry of the SDK's config file.
 */
public class AppInfo {

    private final boolean openVisitorLogin;
    private final boolean openWXLogin;
    private final boolean openQQLogin;
    private final int realnameSubmitRule;
    private final int payType;
    private final String kefuQQ;
    private final String payPlatform;
    private final String userAgreementUrl;
    private final String privacyPolicyUrl;
    private final String relatedCompany;
    private final String relatedCompanyName;

    /**
     * The map itself must be non-null; a missing key gives false, 0 or null depending on the
     * field.
     */
    public AppInfo(Map<String, String> config) {
        openVisitorLogin = isOn(config.get("open_visitor_login"));
        openWXLogin = isOn(config.get("open_wx_login"));
        openQQLogin = isOn(config.get("open_qq_login"));
        realnameSubmitRule = toInt(config.get("realname_submit_rule"));
        payType = toInt(config.get("pay_type"));
        kefuQQ = config.get("kefu_qq");
        payPlatform = config.get("pay_platform");
        userAgreementUrl = config.get("user_agreement_url");
        privacyPolicyUrl = config.get("privacy_policy_url");
        relatedCompany = config.get("related_company");
        relatedCompanyName = config.get("related_company_name");
    }

    private static boolean isOn(String value) {
        // "1" and "TRUE" are on; "0", "yes" and null are off.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private static int toInt(String value) {
        try {
            // trim accepts padded values, so " 3 " gives 3. A null value throws and is caught, as
            // does "abc", both giving 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isOpenVisitorLogin() {
        return openVisitorLogin;
    }

    public boolean isOpenWXLogin() {
        return openWXLogin;
    }

    public boolean isOpenQQLogin() {
        return openQQLogin;
    }

    /**
     * 0 no real-name check after login; otherwise the check is asked for, and with 1 it may be
     * closed.
     */
    public int getRealnameSubmitRule() {
        return realnameSubmitRule;
    }

    /**
     * 1 the payment apps' own SDKs, 3 the WeChat mini program, anything else their H5 pages.
     */
    public int getPayType() {
        return payType;
    }

    public String getKefuQQ() {
        return kefuQQ;
    }

    /**
     * The cashier's rows, comma-separated: 1 WeChat, 2 Alipay.
     */
    public String getPayPlatform() {
        return payPlatform;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getRelatedCompany() {
        return relatedCompany;
    }

    public String getRelatedCompanyName() {
        return relatedCompanyName;
    }
}
