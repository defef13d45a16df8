/*
 * Wraps an OnCheckDoubleClick callback as a View click listener that keeps its own throttle state.
 */
package com.belrerix.ebook.utils;

import android.view.View;

/**
 * 防抖点击：距上次放行不足1秒的点击被忽略
 */
public class CheckDoubleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 1000;
    private final OnCheckDoubleClick checkDoubleClick;
    private long lastTime;

    public CheckDoubleClickListener(OnCheckDoubleClick checkDoubleClick) {
        this.checkDoubleClick = checkDoubleClick;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastTime starts at 0, so the first click passes, and dropped clicks do not move
        // lastTime; of clicks at 0, 600 and 1100 ms after the first, the first and third pass.
        if (now - lastTime >= INTERVAL) {
            lastTime = now;
            checkDoubleClick.onCheckDoubleClick(v);
        }
    }
}
