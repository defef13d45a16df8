/*
 * Response data holding only the callback string, exposed read-only.
 */
package com.belrerix.ebook.bean;

public class AlpayBean {
    // 支付宝订单信息
    private String callback;

    public String getCallback() {
        return callback;
    }
}
