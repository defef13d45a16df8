/*
 * Hashing helpers for request signing. getNonceStr makes a 32-character hex string from a UUID and
 * stores it for the current thread; getSign returns the MD5 of that stored nonce, so getNonceStr
 * must run first on the same thread.
 */
package com.belrerix.ebook.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5Tools {
    // Per thread: each request is signed on the thread that made its nonce.
    private static final ThreadLocal<String> lastNonce = new ThreadLocal<>();

    /**
     * 32位小写MD5
     */
    public static String getMD5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0–255 and %02x pads it, so -1 becomes "ff" and
                // 10 becomes "0a", giving 32 characters for the 16-byte digest.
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
    public static String getNonceStr() {
        lastNonce.set(UUID.randomUUID().toString().replace("-", ""));
        return lastNonce.get();
    }

    /**
     * 最近一次随机串的签名
     */
    public static String getSign() {
        return getMD5(lastNonce.get());
    }
}
