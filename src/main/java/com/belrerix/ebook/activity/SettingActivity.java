/*
 * Settings screen that only supplies its layout and sets its page title.
 */
package com.belrerix.ebook.activity;

import com.belrerix.ebook.R;

/**
 * description：设置
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        initTitle("设置");
    }
}
