/*
 * Immutable record of one payment, built in steps through Builder. Each setter stores a value and
 * returns the same Builder so calls can chain, and build copies every builder field into a new
 * PayInfo. The only way to read a built value back is toString, which prints all seven fields.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * A payment's result as reported to PayListener. payType: 1 WeChat, 2 Alipay, 3 web cashier, 4
 * mini program.
 */
public class PayInfo {

    private final int payType;
    private final String orderId;
    private final double price;
    private final String productId;
    private final String productName;
    private final String extra;
    private final String notify_url;

    /**
     * Values are copied when build runs, so changing the Builder afterwards never alters a PayInfo
     * already built, and one Builder can build several.
     */
    private PayInfo(Builder builder) {
        payType = builder.payType;
        orderId = builder.orderId;
        price = builder.price;
        productId = builder.productId;
        productName = builder.productName;
        extra = builder.extra;
        notify_url = builder.notify_url;
    }

    @Override
    public String toString() {
        return "PayInfo{payType=" + payType + ", orderId='" + orderId + "', price=" + price
                + ", productId='" + productId + "', productName='" + productName + "', extra='" + extra
                + "', notify_url='" + notify_url + "'}";
    }

    public static class Builder {
        /**
         * Fields that are never set keep Java defaults: payType and price are 0 and the strings
         * are null, which toString prints as the text null.
         */
        private int payType;
        private String orderId;
        private double price;
        private String productId;
        private String productName;
        private String extra;
        private String notify_url;

        /**
         * Same as new Builder(); every call gives a separate, empty builder.
         */
        public static Builder create() {
            return new Builder();
        }

        public Builder setPayType(int payType) {
            this.payType = payType;
            return this;
        }

        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setPrice(double price) {
            this.price = price;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setNotify_url(String notify_url) {
            this.notify_url = notify_url;
            return this;
        }

        public PayInfo build() {
            return new PayInfo(this);
        }
    }
}
