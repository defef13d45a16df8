/*
 * Reuses UserInfoActivity's setup, then sets its own page title.
 */
package com.belrerix.ebook.activity;

/**
 * description：注册后完善资料，与个人信息页相同
 */
public class CompleteBaseInfoActivity extends UserInfoActivity {

    @Override
    protected void initData() {
        super.initData();
        initTitle("完善资料");
    }
}
