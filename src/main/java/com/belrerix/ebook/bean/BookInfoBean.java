/*
 * Reply data holding only pay_status, named after its JSON key.
 */
package com.belrerix.ebook.bean;

public class BookInfoBean {
    private int pay_status;

    public int getPay_status() {
        return pay_status;
    }
}
