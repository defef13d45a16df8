/*
 * Callback that CheckDoubleClickListener invokes only for clicks it lets through.
 */
package com.belrerix.ebook.utils;

import android.view.View;

/**
 * 防抖点击回调
 */
public interface OnCheckDoubleClick {
    void onCheckDoubleClick(View v);
}
