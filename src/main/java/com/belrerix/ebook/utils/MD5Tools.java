package com.belrerix.ebook.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Tools {
    private static String lastNonce = "";

    /**
     * 32位小写MD5
     */
    public static String getMD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 每次返回新的随机串，并记住它用于签名
     */
    public static synchronized String getNonceStr() {
        lastNonce = UUID.randomUUID().toString().replace("-", "");
        return lastNonce;
    }

    /**
     * 最近一次随机串的签名
     */
    public static synchronized String getSign() {
        return getMD5(lastNonce);
    }
}
