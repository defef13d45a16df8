/*
 * Static holder for the logged-in user. getInfoBean lazily loads the record from JSON stored in
 * SpUtils under one key, and setInfoBean replaces both the memory copy and the stored JSON. Every
 * other getter reads through getInfoBean, so a cold start after login still sees the user. Logging
 * out stores an empty string, which the lazy load treats as no user.
 */
package com.belrerix.ebook.utils;

import android.text.TextUtils;

import com.belrerix.ebook.bean.LoginBean;
import com.google.gson.Gson;

/**
 * 登录用户信息：内存中保存一份，并以JSON存入SpUtils
 */
public class CacheData {
    private static final String KEY = "userInfo";
    private static LoginBean.UserinfoBean infoBean;

    public static LoginBean.UserinfoBean getInfoBean() {
        if (infoBean == null) {
            // Tried only while the cached object is null, so after a logout every call rereads
            // SpUtils and finds the empty string.
            String json = (String) SpUtils.get(KEY, "");
            if (!TextUtils.isEmpty(json)) {
                infoBean = new Gson().fromJson(json, LoginBean.UserinfoBean.class);
            }
        }
        return infoBean;
    }

    public static void setInfoBean(LoginBean.UserinfoBean bean) {
        infoBean = bean;
        SpUtils.set(KEY, bean == null ? "" : new Gson().toJson(bean));
    }

    public static boolean isLogin() {
        // Login state is just a non-empty token; a record without a token counts as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken() {
        LoginBean.UserinfoBean bean = getInfoBean();
        return bean == null || bean.getToken() == null ? "" : bean.getToken();
    }

    public static String getNickname() {
        return getInfoBean() == null ? "" : getInfoBean().getNickname();
    }

    public static String getAvatar() {
        return getInfoBean() == null ? "" : getInfoBean().getAvatar();
    }

    public static String getPhoneNum() {
        return getInfoBean() == null ? "" : getInfoBean().getMobile();
    }

    public static int getGender() {
        return getInfoBean() == null ? 0 : getInfoBean().getGender();
    }

    public static String getAmount() {
        return getInfoBean() == null ? "" : getInfoBean().getAmount();
    }

    public static void logout() {
        setInfoBean(null);
    }
}
