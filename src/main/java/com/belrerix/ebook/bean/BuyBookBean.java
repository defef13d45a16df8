/*
 * Reply data holding only an amount string, kept as sent rather than parsed as a number.
 */
package com.belrerix.ebook.bean;

public class BuyBookBean {
    private String amount;

    public String getAmount() {
        return amount;
    }
}
