package com.synono.sdk.core.pay.config;

/**
 * 支付错误码
 */

public class PayResponseCode {

    /** 支付未实名 */
    public static final int PAY_NEED_REAL_NAME = 1104;
    /** 受限支付 */
    public static final int PAY_LIMIT = 1105;

}
