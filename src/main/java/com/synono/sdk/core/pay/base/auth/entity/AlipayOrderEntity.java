/*
 * Holds one order-info string, which can be read through the public field or through its getter
 * and setter.
 */
package com.synono.sdk.core.pay.base.auth.entity;

public class AlipayOrderEntity {

    public String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
