/*
 * Payment reply data with a nested callback object of string parameters. Every value, timestamp
 * included, is a string, so each can be copied into a request without conversion.
 */
package com.belrerix.ebook.bean;

import com.google.gson.annotations.SerializedName;

public class WxpayBean {
    private CallbackBean callback;

    public CallbackBean getCallback() {
        return callback;
    }

    /**
     * 微信支付 PayReq 所需参数
     */
    public static class CallbackBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and this annotation maps it to
         * the JSON key; without the annotation the field would stay null.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
