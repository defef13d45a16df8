/*
 * Uses the application context, so code can show a toast without holding an Activity.
 */
package com.belrerix.ebook.utils;

import android.widget.Toast;

import com.belrerix.ebook.BaseApplication;

public class ToastUtil {
    public static void showToast(String msg, int duration) {
        Toast.makeText(BaseApplication.appContext, msg, duration).show();
    }
}
