/*
 * One entry in the book list, read-only except had_buy, whose setter lets a purchase be recorded
 * on the existing object. Because it is Serializable, it can travel in an Intent or Bundle.
 */
package com.belrerix.ebook.bean;

import java.io.Serializable;

public class BookListBean implements Serializable {
    private int id;
    private String title;
    private String thumb;
    private String zip;
    private String dir_name;
    private String download;
    private String click;
    private int had_buy;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getZip() {
        return zip;
    }

    public String getDir_name() {
        return dir_name;
    }

    public String getDownload() {
        return download;
    }

    public String getClick() {
        return click;
    }

    public int getHad_buy() {
        return had_buy;
    }

    public void setHad_buy(int had_buy) {
        this.had_buy = had_buy;
    }
}
