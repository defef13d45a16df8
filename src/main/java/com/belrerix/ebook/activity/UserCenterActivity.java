/*
 * Shows the signed-in user's avatar and nickname from CacheData and links to the profile, feedback
 * and settings screens. Logging out asks for confirmation first, then calls the server. The local
 * session is cleared only when that call succeeds.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CacheData;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * description：用户中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView ivAvatar;
    private TextView tvUserName;

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_user_center;
    }

    @Override
    protected void initData() {
        initTitle("用户中心");
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        findViewById(R.id.ll_my_order).setOnClickListener(this);
        findViewById(R.id.ll_personal_info).setOnClickListener(this);
        findViewById(R.id.ll_advice).setOnClickListener(this);
        findViewById(R.id.ll_setting).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs in onResume rather than initData, so edits made in UserInfoActivity show up
        // when the user comes back. The launcher icon stands in while the image loads or when no
        // avatar is set.
        Glide.with(this).load(CacheData.getAvatar()).placeholder(R.mipmap.ic_launcher).dontAnimate().into(ivAvatar);
        tvUserName.setText(CacheData.getNickname());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_personal_info:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.ll_advice:
                startActivity(new Intent(this, AdviseActivity.class));
                break;
            case R.id.ll_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.btn_logout:
                // Cancel passes a null listener, so it just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否确认退出？")
                        .setPositiveButton("确认", (dialog, which) -> logout())
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
    }

    private void logout() {
        getData(Api.getDefaultService().logout(), new RxObserver<BaseEntity>(this, true) {
            @Override
            public void onSuccess(BaseEntity entity) {
                // Cached user data is cleared only after the server confirms; a failed request
                // leaves the user signed in.
                CacheData.logout();
                finish();
            }
        });
    }
}
