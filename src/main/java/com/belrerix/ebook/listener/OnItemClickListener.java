package com.belrerix.ebook.listener;

import android.view.View;

/**
 * @Description: recyclerview item点击事件
 */

public interface OnItemClickListener {
    /**
     * @param view item视图,用于获取内部控件
     * @param position item位置
     */
    void onItemClick(View view, int position);
}
