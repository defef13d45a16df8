/*
 * Post it once to start. Each run decrements seconds and reposts itself on the view, so a count of
 * 3 shows 3s, 2s and 1s, then restores the text and re-enables the view.
 */
package com.belrerix.ebook.utils;

import android.widget.TextView;

/**
 * 验证码倒计时：每秒更新一次剩余秒数，结束后恢复原文字
 */
public class CountDownRunnable implements Runnable {
    private int seconds;
    private final TextView view;
    private final CharSequence originText;

    public CountDownRunnable(int seconds, TextView view) {
        this.seconds = seconds;
        this.view = view;
        // Captured in the constructor, so the instance must be made before the view shows any
        // countdown text.
        this.originText = view.getText();
    }

    @Override
    public void run() {
        if (seconds > 0) {
            view.setEnabled(false);
            view.setText(seconds + "s");
            seconds--;
            view.postDelayed(this, 1000);
        } else {
            view.setText(originText);
            view.setEnabled(true);
        }
    }
}
