/*
 * Hosts two tab fragments in fl_main_fragment. It switches between them with hide and show rather
 * than replace, so each fragment is added once and then kept. fragments and textViews are parallel
 * lists: index 0 is the main tab and 1 is the mine tab, while preIndex and currentFragment track
 * the tab on screen. initData builds the lists, shows tab 0, asks for storage and camera
 * permissions, and calls init to send the stored version name to the service. Exiting takes two
 * back presses within two seconds.
 */
package com.belrerix.ebook.activity;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerix.ebook.BaseApplication;
import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.InitBean;
import com.belrerix.ebook.fragment.MainFragment;
import com.belrerix.ebook.fragment.MineFragment;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.SpUtils;
import com.belrerix.ebook.utils.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shares its indexes with textViews: the fragment at position i belongs to the tab view at
     * position i.
     */
    private List<Fragment> fragments;
    private List<TextView> textViews;
    private Fragment currentFragment;
    private long mExitTime;//退出时间

    /**
     * -1 means no tab has been shown yet; switchFragment then skips deselecting a previous tab.
     */
    private int preIndex = -1;


    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        MainFragment mainFragment = new MainFragment();
        MineFragment mineFragment = new MineFragment();

        fragments.add(mainFragment);
        fragments.add(mineFragment);

        textViews = new ArrayList<>();
        TextView tabMain = findViewById(R.id.tv_main);
        TextView tabMine = findViewById(R.id.tv_mine);
        textViews.add(tabMain);
        textViews.add(tabMine);

        tabMain.setOnClickListener(this);
        tabMine.setOnClickListener(this);

        // Must run after both lists are filled, since switchFragment indexes into them.
        switchFragment(0);

        //申请存储和相机权限
        AndPermission.with(this)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .onGranted(permissions -> {

                })
                .onDenied(permissions -> {

                })
                .start();

        init();
    }

    /**
     * Re-selecting the shown tab returns early. Trace: at start preIndex is -1, so fragment 0 is
     * added and preIndex becomes 0. Tapping mine adds fragment 1, hiding fragment 0, and preIndex
     * becomes 1. Tapping main again finds fragment 0 already added, so it hides fragment 1 and
     * shows fragment 0. Only 0 and 1 are valid indexes.
     */
    public void switchFragment(int prefIndex) {
        if (prefIndex == preIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragments.get(prefIndex).isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            // The class name is used as the fragment tag.
            transaction.add(R.id.fl_main_fragment, fragments.get(prefIndex), fragments.get(prefIndex).getClass().getName());
        } else {
            // Reached only after an earlier switch has added a fragment, so preIndex is already 0
            // or 1 here.
            transaction.hide(fragments.get(preIndex)).show(fragments.get(prefIndex));
        }
        if (preIndex != -1) {
            textViews.get(preIndex).setSelected(false);
        }
        textViews.get(prefIndex).setSelected(true);
        currentFragment = fragments.get(prefIndex);
        preIndex = prefIndex;
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main:
                switchFragment(0);
                break;
            case R.id.tv_mine:
                switchFragment(1);
                break;
        }
    }

    private void init() {
        // Falls back to an empty string when no version name has been stored.
        String versionName = (String) SpUtils.get("versionName", "");
        getData(Api.getDefaultService().init(versionName, "0", "0"), new RxObserver<BaseEntity<InitBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<InitBean> response) {
                int enforce = response.getData().getVersiondata().getEnforce();
                switch (enforce) {
                    case 0:
                        break;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // mExitTime starts at 0, so the first press always shows the toast. A second press within
        // 2000 ms exits through exitApp; a later press shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.showToast("再按一次退出程序", Toast.LENGTH_SHORT);
            mExitTime = System.currentTimeMillis();
            return;
        } else {
            BaseApplication.getInstance().exitApp();
        }
    }
}
