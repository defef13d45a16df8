/*
 * Edits the user's avatar, nickname and gender, starting from the values in CacheData. A picked
 * avatar is uploaded as soon as it is chosen, but only its returned URL is kept. The profile
 * itself changes only when Commit sends the URL, name and gender together. Commit sends a request
 * only if at least one of the three differs from the cache. On success the cache is replaced with
 * the server's user info.
 */
package com.belrerix.ebook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerix.ebook.R;
import com.belrerix.ebook.bean.BaseEntity;
import com.belrerix.ebook.bean.LoginBean;
import com.belrerix.ebook.bean.UploadImgBean;
import com.belrerix.ebook.network.Api;
import com.belrerix.ebook.network.RxObserver;
import com.belrerix.ebook.utils.CacheData;
import com.belrerix.ebook.utils.ToastUtil;
import com.belrerix.ebook.utils.UploadImageUtil;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * description：用户信息
 */
public class UserInfoActivity extends BaseActivity {

    private CircleImageView ivAvatar;
    private EditText etUserName;
    private TextView tvPhoneNum;
    private RadioButton rbMale;
    private RadioButton rbFemale;

    private UploadImageUtil imageUtil;
    /**
     * Stays null until an avatar upload succeeds; a non-null value alone is enough to make commit
     * send a request.
     */
    private String imgUrl;
    private String userName;
    /**
     * Holds 1 for male and 2 for female. It stays 0 if the cache has neither value and no radio
     * button is chosen.
     */
    private int sex;

    @Override
    protected int getLayoutId() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return R.layout.activity_edit_info;
    }

    @Override
    protected void initData() {
        initTitle("个人信息");
        ivAvatar = findViewById(R.id.iv_avatar);
        imageUtil = new UploadImageUtil(this, ivAvatar);
        etUserName = findViewById(R.id.et_user_name);
        // The name field starts read-only and becomes editable only after it is clicked.
        etUserName.setFocusable(false);
        etUserName.setOnClickListener(clickListener);
        tvPhoneNum = findViewById(R.id.tv_phone_num);
        findViewById(R.id.ll_avatar).setOnClickListener(clickListener);
        findViewById(R.id.ll_user_name).setOnClickListener(clickListener);
        findViewById(R.id.btn_commit).setOnClickListener(clickListener);

        Glide.with(this).load(CacheData.getAvatar()).placeholder(R.mipmap.ic_launcher).dontAnimate().into(ivAvatar);

        RadioGroup rgGender = findViewById(R.id.rg_gender);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        // Reads the checked id from the group instead of using the lambda's i argument.
        rgGender.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.rb_male:
                    sex = 1;
                    break;
                case R.id.rb_female:
                    sex = 2;
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the cache on every resume, so an unsaved edit is replaced by the cached
        // value.
        etUserName.setText(CacheData.getNickname());
        tvPhoneNum.setText(CacheData.getPhoneNum());
        // Any cached gender other than 1 or 2 leaves sex and both radio buttons unchanged.
        switch (CacheData.getGender()) {
            case 1:
                sex = 1;
                rbMale.setChecked(true);
                break;
            case 2:
                sex = 2;
                rbFemale.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.et_user_name:
                // Both calls are needed: setFocusable alone does not let a touch give the field
                // focus.
                etUserName.setFocusable(true);
                etUserName.setFocusableInTouchMode(true);
                break;
            case R.id.ll_avatar:
                imageUtil.uploadHeadPhoto();
                break;
            case R.id.btn_commit:
                updateUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateImg(File file) {
        super.updateImg(file);
        // Wraps the file as a multipart part named "file" and uses the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        getData(Api.getDefaultService().uploadImg(body), new RxObserver<BaseEntity<UploadImgBean>>(this, true) {
            @Override
            public void onSuccess(BaseEntity<UploadImgBean> entity) {
                // Only stores the URL. The profile is unchanged until updateUserInfo sends it.
                imgUrl = entity.getData().getUrl();
            }
        });
    }

    private void updateUserInfo() {
        userName = etUserName.getText().toString().trim();
        // The request is skipped when nothing changed. For example, with imgUrl null, name "Ann"
        // cached and typed, and gender 2 cached and selected, no call is made.
        if (imgUrl != null || !CacheData.getNickname().equals(userName) || CacheData.getGender() != sex) {
            // Locks the name field again as soon as a save is sent.
            etUserName.setFocusable(false);
            getData(Api.getDefaultService().updateUserInfo(imgUrl, userName, sex),
                    new RxObserver<BaseEntity<LoginBean>>(this, true) {
                        @Override
                        public void onSuccess(BaseEntity<LoginBean> entity) {
                            // Replacing the cache here means the next onResume, and the user
                            // centre screen, show the saved values.
                            CacheData.setInfoBean(entity.getData().getUserinfo());
                            ToastUtil.showToast(entity.getMsg(), Toast.LENGTH_SHORT);
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the picker result on to the avatar's helper, which a screen made anew while the
        // picker was open has as well.
        imageUtil.onActivityResult(requestCode, resultCode, data);
    }
}
