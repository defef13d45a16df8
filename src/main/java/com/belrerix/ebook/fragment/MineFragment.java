/*
 * Profile tab fragment. init sets up the title bar, user name, avatar, balance and history list
 * once per view, and onResume repaints them from cached login data each time the tab becomes
 * active. Click targets change with login state: when logged out, the name opens login; when
 * logged in, the avatar opens the user center. The message icon and the wallet row open their
 * screens only for a logged-in user.
 */
package com.belrerix.ebook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerix.ebook.R;
import com.belrerix.ebook.activity.LoginActivity;
import com.belrerix.ebook.activity.MessageCenterActivity;
import com.belrerix.ebook.activity.MyWalletActivity;
import com.belrerix.ebook.activity.UserCenterActivity;
import com.belrerix.ebook.utils.CacheData;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * @Description: 我的
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private CircleImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvBalance;
    private RecyclerView rlvHistory;

    public MineFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mine, null);

        init(v);
        return v;
    }

    /**
     * Stores the views that onResume updates, so it must run before onResume; the history list
     * gets a vertical layout manager but no adapter here.
     */
    private void init(View v) {

        v.findViewById(R.id.iv_back).setVisibility(View.GONE);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        ImageView ivMsg = v.findViewById(R.id.iv_right);
        ivMsg.setImageResource(R.drawable.img_no_message);
        ivMsg.setVisibility(View.VISIBLE);
        ivMsg.setOnClickListener(this);
        tvTitle.setText("我的");

        tvUserName = v.findViewById(R.id.tv_user_name);
        ivAvatar = v.findViewById(R.id.iv_avatar);
        tvBalance = v.findViewById(R.id.tv_balance);

        v.findViewById(R.id.ll_my_wallet).setOnClickListener(this);

        rlvHistory = v.findViewById(R.id.rlv_read_history);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rlvHistory.setLayoutManager(llm);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (CacheData.isLogin()) {
            tvUserName.setText(CacheData.getNickname());
            // Clearing the listener stops a logged-in user from reaching login by tapping the
            // name.
            tvUserName.setOnClickListener(null);
            Glide.with(MineFragment.this).load(CacheData.getAvatar()).placeholder(R.mipmap.ic_launcher).dontAnimate().into(ivAvatar);
            ivAvatar.setOnClickListener(this);
            // The cached amount is shown as given after the currency prefix, with no formatting.
            tvBalance.setText("余额：￥" + CacheData.getAmount());
        } else {
            tvUserName.setText(R.string.loginOrRegister);
            tvUserName.setOnClickListener(this);
            ivAvatar.setImageResource(R.mipmap.ic_launcher);
            // When logged out the avatar does nothing on tap, which reverses the listener set in
            // the logged-in branch.
            ivAvatar.setOnClickListener(null);
            tvBalance.setText("余额：￥0.00");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                startActivity(new Intent(getContext(), UserCenterActivity.class));
                break;
            case R.id.tv_user_name:
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.iv_right:
                // A tap on the message icon by a logged-out user does nothing.
                if (CacheData.isLogin()) {
                    startActivity(new Intent(getContext(), MessageCenterActivity.class));
                }
                break;
            case R.id.ll_my_wallet:
                if (CacheData.isLogin()) {
                    startActivity(new Intent(getContext(), MyWalletActivity.class));
                }
                break;
        }
    }
}
