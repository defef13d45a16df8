/*
 * Upload reply data holding a single url string.
 */
package com.belrerix.ebook.bean;

public class UploadImgBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
