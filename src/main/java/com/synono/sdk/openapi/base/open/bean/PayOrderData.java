/*
 * Mutable order record that the game fills through setters before passing it on. Every getter
 * returns its field exactly as last set, with no checks; unset strings are null and the price is
 * 0.0.
 */
package com.synono.sdk.openapi.base.open.bean;

/**
 * The game's order, handed to JYSDK.pay.
 */
public class PayOrderData {

    private String orderId;
    private double price;
    private String productId;
    private String productName;
    private String extra;
    /**
     * Only stored and printed here; nothing in this class reads or checks it.
     */
    private String notify_url;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The price in yuan.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order with the strings quoted; a null field prints
        // inside the quotes, e.g. extra='null'.
        return "PayOrderData{orderId='" + orderId + "', price=" + price + ", productId='" + productId
                + "', productName='" + productName + "', extra='" + extra + "', notify_url='" + notify_url + "'}";
    }
}
