/*
 * Login reply data wrapping the user record. CacheData keeps a UserinfoBean in memory and as JSON
 * in SpUtils, so every field here is written to that JSON and read back from it. amount is the
 * only field with a setter, so a balance can be changed in place.
 */
package com.belrerix.ebook.bean;

public class LoginBean {
    private UserinfoBean userinfo;

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public static class UserinfoBean {
        private String token;
        private String nickname;
        private String avatar;
        private String mobile;
        private int gender;
        private String amount;

        public String getToken() {
            return token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public int getGender() {
            return gender;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
