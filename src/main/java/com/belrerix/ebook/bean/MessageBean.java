/*
 * Account history reply data: amout_list holds entries with type, amount, memo, time and pay_type.
 * All are kept as strings exactly as sent, so any formatting or number parsing is left to the
 * caller.
 */
package com.belrerix.ebook.bean;

import java.util.List;

public class MessageBean {
    private List<AmoutListBean> amout_list;

    public List<AmoutListBean> getAmout_list() {
        return amout_list;
    }

    public static class AmoutListBean {
        private String type;
        private String amount;
        private String memo;
        private String time;
        private String pay_type;

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getMemo() {
            return memo;
        }

        public String getTime() {
            return time;
        }

        public String getPay_type() {
            return pay_type;
        }
    }
}
