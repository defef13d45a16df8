/*
 * Thin wrapper over one private SharedPreferences file reached through BaseApplication.appContext,
 * so it works only after the application's onCreate. get chooses the typed getter from the default
 * value's class, and set chooses the putter from the value's class, writing asynchronously with
 * apply.
 */
package com.belrerix.ebook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrerix.ebook.BaseApplication;

/**
 * SharedPreferences读写，类型由默认值决定
 */
public class SpUtils {
    private static final String FILE_NAME = "ebook_sp";

    private static SharedPreferences sp() {
        return BaseApplication.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Every other default, null included, takes this branch, so the default must be a String
        // or null for the cast to succeed.
        return sp.getString(key, (String) defaultValue);
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored by their toString text, so they read back only as strings.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
