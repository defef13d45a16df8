/*
 * One selectable recharge amount for RechargeNumAdapter; num is the whole amount shown and check
 * marks the chosen row.
 */
package com.belrerix.ebook.bean;

public class RechargeBean {
    private int num;
    private boolean check;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
